/*
 * Lets the user submit an email address: the trimmed input is checked against the same email
 * pattern used at sign-up, and a mismatch shows an error toast. Otherwise UserSaveMaleEmailTask
 * sends the address, and the screen closes when the task completes.
 */
package com.jalvovik.weimi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.task.user.UserSaveMaleEmailTask;
import com.jalvovik.weimi.util.ToastUtil;

public final class RegFailActivity extends AbsActivity {

	private EditText emailEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reg_fail);
		init();
		initListeners();
	}

	protected void init() {
		emailEditText = (EditText) findViewById(R.id.email);
	}

	protected void initListeners() {
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming keeps leading or trailing spaces from failing the pattern.
				String email = emailEditText.getText().toString().trim();
				if (!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
					ToastUtil.showToast("邮箱地址错误", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
				} else {
					new UserSaveMaleEmailTask(RegFailActivity.this, new UserSaveMaleEmailTask.UserSaveMaleEmailRequest(email), new AbsTask.OnTaskCompleteListener<Integer>() {

						@Override
						public void onComplete(Integer result) {
							// The integer result is not inspected; any completion closes the
							// screen.
							finish();
						}
					}).start();
				}
			}
		});
	}
}
