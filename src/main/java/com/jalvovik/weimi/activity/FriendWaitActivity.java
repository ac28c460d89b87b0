/*
 * Shows a pending friend invite for the User in the "user" extra and lets the viewer nudge them by
 * SMS or withdraw the invite. Virtual users, known only by mobile or email, are withdrawn with
 * UserCancelInviteFriendTask, and others by id with UserDelFriendTask. Both paths finish with
 * RESULT_OK and the original intent.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.UserCancelInviteFriendTask;
import com.jalvovik.weimi.task.user.UserDelFriendTask;
import com.jalvovik.weimi.util.ToastUtil;

public final class FriendWaitActivity extends AbsActivity {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_wait);
		init();
		initListensrs();
	}

	private void init() {
		user = (User) getIntent().getSerializableExtra("user");
		// Virtual users show their mobile, falling back to email; other users show their name.
		String account = user.virtual ? (user.mobile != null ? user.mobile
				: user.email) : user.name;
		((TextView) findViewById(R.id.friend_account)).setText(account);
	}

	private void initListensrs() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.sms:
					// Without a mobile, the SMS app opens with no recipient and the user fills in
					// the address.
					Uri smsToUri = Uri.parse(user.mobile != null ? "smsto:"
							+ user.mobile : "smsto:");
					Intent i = new Intent(android.content.Intent.ACTION_SENDTO,
							smsToUri);
					i.putExtra("sms_body",
							"薇蜜这个手机APP只能和女生闺蜜一起玩，所以一定要发给你 >> http://www.app.example/?f=smsinv");
					startActivity(i);
					break;
				case R.id.invite_cancel:
					AlertDialog dialog = new AlertDialog.Builder(
							FriendWaitActivity.this)
							.setTitle("确认取消？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// One listener serves both tasks and returns the
											// launching intent unchanged as the result.
											AbsTask.OnTaskCompleteListener<Boolean> tcl = new AbsTask.OnTaskCompleteListener<Boolean>() {

												@Override
												public void onComplete(
														Boolean result) {
													ToastUtil.showOkToast("取消成功");
													setResult(RESULT_OK,
															getIntent());
													finish();
												}
											};
											if (user.virtual) {
												// Email is chosen first here, the reverse of the
												// label in init, so a virtual user with both sees
												// the mobile shown but is cancelled by email.
												String account = user.email == null ? user.mobile
														: user.email;
												new UserCancelInviteFriendTask(
														FriendWaitActivity.this,
														new UserCancelInviteFriendTask.UserCancelInviteFriendRequest(
																account), tcl)
														.start();
											} else {
												new UserDelFriendTask(
														FriendWaitActivity.this,
														new UserDelFriendTask.UserDelFriendRequest(
																user.id), tcl)
														.start();
											}
										}
									}).setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				}
			}
		};

		findViewById(R.id.invite_cancel).setOnClickListener(onClickListener);

		// With nosms set, the SMS button is hidden and never gets a listener.
		if (user.nosms)
			findViewById(R.id.sms).setVisibility(View.GONE);
		else
			findViewById(R.id.sms).setOnClickListener(onClickListener);
	}
}
