/*
 * Invites a friend by the account typed into the edit field, or opens UserNearActivity to find
 * people nearby. Submit trims the input, checks its length and runs UserInviteFriendTask. Result
 * 10000 returns the invited user with RESULT_OK. Result 12003 offers a WeChat share; when the
 * share completes, the code records it, starts GoodsShareTask and repeats the invite for the same
 * account.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.UserInviteResult;
import com.jalvovik.weimi.task.GoodsShareTask;
import com.jalvovik.weimi.task.user.UserInviteFriendTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.ShareUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class FriendInviteActivity extends AbsActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_invite);
		init();
		initListeners();
	}

	private void init() {

		editText = (EditText) findViewById(android.R.id.edit);

	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.submit:
					final String account = editText.getText().toString()
							.trim();
					int length = account.length();
					// Only the trimmed length is checked, 3 to 11 characters inclusive: "12" and
					// any 12-character string are rejected with a toast, while an 11-digit number
					// passes; the break skips the task.
					if (length < 3 || length > 11) {
						ToastUtil.showErrorToast("手机号码格式错误");
						break;
					}
					startUserInviteFriendTask(account);
					break;
				case R.id.user_near:
					startActivity(new Intent(FriendInviteActivity.this,
							UserNearActivity.class));
					break;
				}
			}
		};

		findViewById(R.id.user_near).setOnClickListener(onClickListener);
		findViewById(R.id.submit).setOnClickListener(onClickListener);
	}

	/**
	 * account is final so the share callback can retry with exactly the value first sent.
	 */
	private void startUserInviteFriendTask(final String account) {
		new UserInviteFriendTask(this, new UserInviteFriendTask.UserInviteFriendRequest(
				account),
		new AbsTask.OnTaskCompleteListener<UserInviteResult>() {

			@Override
			public void onComplete(UserInviteResult result ) {
				// Only 10000 and 12003 are handled; any other value leaves the screen as it is.
				switch (result.error) {
				
					case 10000:
						ToastUtil.showOkToast("邀请成功");
						setResult(RESULT_OK, new Intent()
								.putExtra("user", result.user));
						finish();
						break;
					case 12003:
						// friend limit reached; sharing raises it
						Dialog dialog = new AlertDialog.Builder(
								FriendInviteActivity.this)
								.setMessage(
										"目前最多可以拥有4位闺蜜，分享薇蜜到微信朋友圈后可增加上限到8位")
								.setPositiveButton(
										"分享",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ShareUtil.shareToWeixinFriends(new WmWeiboActionListener(){
													@Override
													public void onComplete(
															Platform platform,
															int action,
															HashMap<String, Object> data) {
														// The base listener runs first, then the flag,
														// GoodsShareTask and a fresh invite; a second 12003
														// opens this dialog again.
														super.onComplete(platform, action, data);
														PreferencesUtil
																.writeBooleanPreferences(
																		"weixin_shared",
																		true);
														new GoodsShareTask(
																FriendInviteActivity.this).start();
														startUserInviteFriendTask(account);
													}
												});
											}
										})
								.setNegativeButton("取消", null)
								.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						break;
				}
			}
		}).start();
	}
}
