/*
 * Edits the logged-in user's nickname. The field starts with the stored name, the right-hand
 * button checks the trimmed text, and a UserUpdateNickTask sends it. The returned user then
 * replaces the stored session and is passed back to the caller in the "user" extra with RESULT_OK.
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
import com.jalvovik.weimi.task.user.update.UserUpdateNickTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 修改昵称
 */
public final class UserNameSettingActivity extends AbsActivity {
	private UserUpdateNickTask task;
	
	private EditText nameEditText;
	private User session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name_setting);
		init();
		initListeners();
	}

	private void init() {
		nameEditText = (EditText) findViewById(R.id.name);
		session = SessionUtil.getPreferencesUser();
		nameEditText.setText(session.name);
	}
	
	private void startUserUpdateNickTask(String name) {
		if(task == null) {
			task = new UserUpdateNickTask(this, new UserUpdateNickTask.UserUpdateNickRequest(name), new AbsTask.OnTaskCompleteListener<User>() {
				
				@Override
				public void onComplete(User result) {
					session = result;
					SessionUtil.writePreferencesUser(session);
					ToastUtil.showToast("修改成功", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_OK);
					setResult(RESULT_OK, new Intent().putExtra("user", result));
					finish();
				}
				
				@Override
				public void onFailed(String error) {
					ToastUtil.showToast(error, ToastUtil.TOAST_TYPE_ERROR);
				}
			});
		} else {
			// Repeat attempts reuse the task and only change the nickname in its existing request.
			UserUpdateNickTask.UserUpdateNickRequest request = (UserUpdateNickTask.UserUpdateNickRequest) task.request;
			request.nickname = name;
		}
		task.start();
	}
	
	private void initListeners() {
		// 完成
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEditText.getText().toString().trim();
				if(name.length() == 0) {
					ToastUtil.showToast("请填写名字", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
					return;
				}
				// The limit counts bytes in the platform charset, which is UTF-8 on Android, so
				// seven Chinese characters (21 bytes) pass and eight (24 bytes) are rejected.
				if(name.getBytes().length > 21) {
					ToastUtil.showToast("名字太长", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
					return;
				}
				// An unchanged name closes the screen without a request and without setting a
				// result.
				if(name.equals(session.name))
					finish();
				else
					startUserUpdateNickTask(name);
			}
		});
	}
}
