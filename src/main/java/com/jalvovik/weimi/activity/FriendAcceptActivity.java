/*
 * Shows an incoming friend request from the User passed as the "user" extra and lets the viewer
 * accept or refuse it. Accepting runs UserAddFriendTask; refusing asks for confirmation and then
 * runs UserCancelFriendTask. Both paths finish with RESULT_OK and the user in a new result intent.
 * When the add returns 12003, a dialog offers a WeChat share, and when the share completes the
 * code records it, starts GoodsShareTask and retries the add.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.task.GoodsShareTask;
import com.jalvovik.weimi.task.user.UserAddFriendTask;
import com.jalvovik.weimi.task.user.UserCancelFriendTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.ShareUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class FriendAcceptActivity extends AbsActivity {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_accept);
		init();
		initListeners();
	}

	private void init() {
		// The user extra must be present, since its name and avatar are read right away.
		user = (User) getIntent().getSerializableExtra("user");
		((TextView) findViewById(R.id.follower_name)).setText(user.name);
		AsyncImageManager.downloadAsync(
				(ImageView) findViewById(R.id.follower_avatar), user.avatar);
	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			// Built on the first refuse tap and reused, so repeated taps reopen the same dialog.
			private Dialog dialog;

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.permit:
							startUserAddFriendTask();
							break;
						case R.id.refuse:
							if (dialog == null) {
								dialog = new AlertDialog.Builder(
										FriendAcceptActivity.this)
										.setTitle("确认取消？")
										.setPositiveButton("确认",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														new UserCancelFriendTask(
																FriendAcceptActivity.this,
																new UserAddFriendTask.UserFriendRequest(
																		user.id),
																new AbsTask.OnTaskCompleteListener<Boolean>() {

																	@Override
																	public void onComplete(
																			Boolean result) {
																		ToastUtil.showOkToast("取消成功");
																		// Completion hands the same user object back in a
																		// new result intent before closing.
																		setResult(
																				RESULT_OK,
																				new Intent().putExtra(
																						"user",
																						user));
																		finish();
																	}
																}).start();
													}
												}).setNegativeButton("取消", null)
										.create();
								dialog.setCanceledOnTouchOutside(true);
							}
							dialog.show();
							break;
						}
			}
		};

		findViewById(R.id.permit).setOnClickListener(onClickListener);
		findViewById(R.id.refuse).setOnClickListener(onClickListener);
	}

	/**
	 * Sends the add request for user.id and branches on the Integer result: 10000 marks the local
	 * user as a friend and returns it, 12003 opens the share offer, and any other value leaves the
	 * screen open with no message.
	 */
	private void startUserAddFriendTask() {
		new UserAddFriendTask(this, new UserAddFriendTask.UserFriendRequest(
				user.id),
		new AbsTask.OnTaskCompleteListener<Integer>() {

			@Override
			public void onComplete(Integer result) {
				switch (result) {
				case 10000:
					ToastUtil.showOkToast("接受成功");
					// Set locally so the returned user already carries the new relationship.
					user.relationship = "friend";
					setResult(
							RESULT_OK,
							new Intent().putExtra(
									"user",
									user));
					finish();
					break;
				case 12003:
					// friend limit reached; sharing raises it
					Dialog dialog = new AlertDialog.Builder(
							FriendAcceptActivity.this)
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
													// Keeps the base listener's handling before the
													// extra steps.
													super.onComplete(platform, action, data);
													// The weixin_shared flag and GoodsShareTask record
													// the share, then the add is retried; another 12003
													// would open this dialog again.
													PreferencesUtil
															.writeBooleanPreferences(
																	"weixin_shared",
																	true);
													new GoodsShareTask(
															FriendAcceptActivity.this).start();
													startUserAddFriendTask();
												}
											});
										}
									}).setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				}
			}
		}).start();
	}
}
