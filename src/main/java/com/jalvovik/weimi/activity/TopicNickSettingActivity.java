/*
 * Lets the logged-in user set the nickname shown in the topic section. The stored session user
 * pre-fills the field, and the trimmed input is checked and written into a request object shared
 * with the task. On success the new topicnick is saved back into the stored session before the
 * screen closes.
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
import com.jalvovik.weimi.task.user.update.UserUpdateNickTask;
import com.jalvovik.weimi.task.user.update.UserUpdateTopicNickTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 话题模块各用户区别昵称
 * 
 * */
public final class TopicNickSettingActivity extends AbsActivity implements
		View.OnClickListener {

	// 提交任务
	private UserUpdateNickTask.UserUpdateNickRequest request;
	private UserUpdateTopicNickTask task;

	// 视图组件
	private View submit;
	private EditText nick;

	// 当前登录用户
	private User session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_nick_setting);
		init();
		initListeners();
	}

	protected void init() {
		session = SessionUtil.getPreferencesUser();
		request = new UserUpdateNickTask.UserUpdateNickRequest(null);
		// The task keeps this request, so onClick only has to fill in nickname before starting it.
		task = new UserUpdateTopicNickTask(this, request,
				new AbsTask.OnTaskCompleteListener<User>() {

					@Override
					public void onComplete(User result) {
						// 成功后，更新session
						session.topicnick = result.topicnick;
						// Only topicnick is copied from the server result; the rest of the cached
						// session user is kept and written back.
						SessionUtil.writePreferencesUser(session);
						ToastUtil.showToast("修改成功", ToastUtil.TOAST_TYPE_OK);
						TopicNickSettingActivity.this.finish();
					}

					@Override
					public void onFailed(String errorInfo) {
						// 失败有提示，不过多处理
						ToastUtil.showToast(errorInfo, ToastUtil.TOAST_TYPE_ERROR);
					}
				});
		// 提交按钮
		submit = this.findViewById(R.id.btn_right);
		// 昵称
		nick = (EditText) this.findViewById(R.id.name);
		nick.setText(session.topicnick);
	}

	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			String nickname = nick.getText().toString().trim();
			if (nickname.length() == 0) {
				ToastUtil.showToast("请填写昵称", ToastUtil.TOAST_TYPE_ERROR);
			} else if (nickname.getBytes().length > 21) {
				ToastUtil.showToast("昵称太长", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
			} else {
				request.nickname = nickname;
				task.start();
			}
			break;
		}
	}

}
