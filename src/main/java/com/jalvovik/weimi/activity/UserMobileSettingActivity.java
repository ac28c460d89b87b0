/*
 * Edits the logged-in user's mobile number. The field is filled from the stored session user, the
 * right-hand button checks the trimmed input, and a UserUpdateMobileTask sends it. On success the
 * returned user is saved to preferences and the screen closes; on failure the error is shown as a
 * toast.
 */
package com.jalvovik.weimi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.update.UserUpdateMobileTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 设置手机号码
 */
public final class UserMobileSettingActivity extends AbsActivity {
	private EditText editText;
	private UserUpdateMobileTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mobile_setting);
		init();
		initListeners();
	}

	private void init() {
		editText = (EditText) findViewById(android.R.id.edit);
		User session = SessionUtil.getPreferencesUser();
		editText.setText(session.mobile);
	}
	
	private void startUserUpdateMobileTask(String mobile) {
		if(task == null) {
			task = new UserUpdateMobileTask(this, new UserUpdateMobileTask.UserUpdateMobileRequest(mobile), new AbsTask.OnTaskCompleteListener<User>() {
				
				@Override
				public void onComplete(User result) {
					SessionUtil.writePreferencesUser(result);
					ToastUtil.showToast("修改成功", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_OK);
					finish();
				}
				
				@Override
				public void onFailed(String error) {
					ToastUtil.showToast(error, Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
				}
			});
		} else {
			// Later attempts reuse the task and only swap the number in its request, so a retry
			// after a failure sends the newest input.
			UserUpdateMobileTask.UserUpdateMobileRequest request = (UserUpdateMobileTask.UserUpdateMobileRequest) task.request;
			request.mobile = mobile;
		}
		task.start();
	}
	
	private void initListeners() {
		// 完成
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = editText.getText().toString().trim();
				// Accepts only 8 to 11 digits: 12345678 passes, while 1234567, or any input with a
				// space, dash or plus sign, fails.
				if(mobile.matches("\\d{8,11}")) {
					startUserUpdateMobileTask(mobile);
				} else {
					ToastUtil.showToast("手机号错误", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
				}
			}
		});
	}
}
