/*
 * Edits the signed-in user's sign text and sends it to the server with a reused
 * UserUpdateSignTask. The field is pre-filled from the stored session user. The right button trims
 * and checks the text, and it closes without a request if nothing changed. On success the updated
 * user is stored in the session and returned as the "user" extra with RESULT_OK, which
 * UserNearActivity reads for request code 10000.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.update.UserUpdateSignTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

public final class UserSignSettingActivity extends AbsActivity {

	private UserUpdateSignTask task;

	private EditText nameEditText;
	private User session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_setting);
		init();
		initListeners();
	}

	private void init() {
		nameEditText = (EditText) findViewById(R.id.name);
		session = SessionUtil.getPreferencesUser();
		// Assumes a session user is stored; the field starts with its current sign.
		nameEditText.setText(session.sign);
	}

	private void startUserUpdateSignTask(String name) {
		// The task is created once; later calls, such as a retry after a failure, only replace the
		// sign on its request before starting it again.
		if (task == null) {
			task = new UserUpdateSignTask(this, new UserUpdateSignTask.UserUpdateSignRequest(name),
					new AbsTask.OnTaskCompleteListener<User>() {

						@Override
						public void onComplete(User result) {
							session = result;
							SessionUtil.writePreferencesUser(result);
							ToastUtil.showToast("修改成功", Toast.LENGTH_SHORT,
									2);
							// Hands the updated user back to the caller, and finish() closes this
							// screen only after the save has succeeded.
							setResult(RESULT_OK,
									new Intent().putExtra("user", result));
							finish();
						}

						@Override
						public void onFailed(String error) {
							ToastUtil.showToast(error, ToastUtil.TOAST_TYPE_ERROR);
						}
					});
		} else {
			UserUpdateSignTask.UserUpdateSignRequest request = (UserUpdateSignTask.UserUpdateSignRequest) task.request;
			request.sign = name;
		}
		task.start();
	}

	private void initListeners() {
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString().trim();
				// Text that is empty after trimming, or longer than 200 characters, only shows a
				// toast. Unchanged text finishes without setting a result, so the caller gets no
				// RESULT_OK.
				if (name.length() == 0)
					ToastUtil.showToast("请填写名字", Toast.LENGTH_SHORT,
							1);
				else if (name.length() > 200)
					ToastUtil.showToast("名字太长", Toast.LENGTH_SHORT,
							1);
				else if (name.equals(session.sign))
					finish();
				else
					startUserUpdateSignTask(name);
			}
		});
	}
}
