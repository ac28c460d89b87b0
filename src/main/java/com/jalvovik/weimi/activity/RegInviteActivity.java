/*
 * Collects the user's own mobile number and one friend's number and sends them, with the uid from
 * the intent, through UserReginviteTask. It then opens RegAvatarActivity with the returned user as
 * "result" and the incoming "user" extra if present. Four friend fields exist, and the add button
 * reveals them one at a time, but submit reads only the first.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.UserReginviteTask;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 注册邀请朋友
 * 
 */
public final class RegInviteActivity extends AbsActivity {

	private EditText myMobileEditText;
	private EditText[] mobilesEditTexts = new EditText[4];
	private TextView addMobileTextView;
	private View btnRight;
	private String uid;
	/**
	 * Index of the last revealed friend field; it starts at 0 and never exceeds 3.
	 */
	private int mobile_index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_invite);
		init();
		initListeners();
		MobclickAgent.onEvent(getApplicationContext(), "registerphoneno");
	}

	protected void init() {
		myMobileEditText = (EditText) findViewById(R.id.my_mobile);
		mobilesEditTexts[0] = (EditText) findViewById(R.id.mobile1);
		mobilesEditTexts[1] = (EditText) findViewById(R.id.mobile2);
		mobilesEditTexts[2] = (EditText) findViewById(R.id.mobile3);
		mobilesEditTexts[3] = (EditText) findViewById(R.id.mobile4);
		addMobileTextView = (TextView) findViewById(R.id.add_mobile);
		btnRight = findViewById(R.id.btn_right);
		uid = getIntent().getStringExtra("uid");
	}

	protected void initListeners() {
		addMobileTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting from 0, clicks reveal slots 1, 2 and 3; at 3 the test 3 < 3 fails and
				// further clicks do nothing.
				if (mobile_index < mobilesEditTexts.length - 1) {
					mobilesEditTexts[++mobile_index].setVisibility(View.VISIBLE);
				}
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String myMobile = myMobileEditText.getText().toString().trim();
				String friendMobile = mobilesEditTexts[0].getText().toString().trim();
				// The empty check comes first so a missing number gets its own message, not the
				// format error.
				if (myMobile.equals("")) {
					ToastUtil.showErrorToast("我的手机号是必填哦~");
				} else if (!myMobile.matches("\\d{8,11}") || !(friendMobile.equals("") || friendMobile.matches("\\d{8,11}"))) {
					ToastUtil.showErrorToast("手机号格式错误");
				} else {
					new UserReginviteTask(RegInviteActivity.this, new UserReginviteTask.UserReginviteRequest(uid, myMobile, friendMobile), new AbsTask.OnTaskCompleteListener<User>() {

						@Override
						public void onComplete(User result) {
							Intent intent = new Intent(RegInviteActivity.this, RegAvatarActivity.class);
							// RegAvatarActivity completes with this user when it skips the upload.
							intent.putExtra("result", result);
							if (getIntent().hasExtra("user")) {
								intent.putExtra("user", getIntent().getSerializableExtra("user"));
							}
							startActivity(intent);
						}
					}).start();
				}
			}
		});
	}

}
