/*
 * Shows one feed item on top of the comment screen from AbsCommentActivity, filling a header with
 * the feed's text, first photo, voice clip, like count and comment count. setHeadView wires one
 * click listener to the photo, voice label, delete and share views. The session user read in
 * initViews decides whether delete appears. Voice playback goes through the shared
 * audioPlayManager, whose listener drives a once-a-second label counter kept in the second field.
 * Sharing uses a context menu built in onCreateContextMenu and handled in onContextItemSelected,
 * which sends a web-page share to WeChat friends or Moments.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.task.feed.FeedDeleteTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.LoadingImageView;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class FeedDetailActivity extends AbsCommentActivity {
	private User session;
	private TextView record_sec;
	/**
	 * Elapsed seconds shown on the voice label during playback; reset to 0 when playback
	 * completes.
	 */
	private int second = 0;
	/**
	 * One player serves the whole screen, so the single stop in onDestroy covers every clip
	 * started here.
	 */
	private AudioPlayManager audioPlayManager = new AudioPlayManager();

	@Override
	protected void onDestroy() {
		// Stops playback before teardown so the audio and its label timer do not outlive the
		// screen.
		audioPlayManager.stop();
		super.onDestroy();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_feed_detail;
	}

	@Override
	protected View getHeadView() {
		return LayoutInflater.from(this).inflate(R.layout.detail_list_head,
				null);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// This logged-in user is compared with the feed author in setHeadView to decide whether
		// the delete button is shown.
		session = SessionUtil.getPreferencesUser();
		TextView timeTextView = (TextView) findViewById(R.id.time);
		timeTextView.setText(DateUtil.getChatTime(feed.createdAt));
	}

	@Override
	protected void setHeadView() {
		btnLike = (TextView) headView.findViewById(R.id.btnLike);
		TextView content = (TextView) headView.findViewById(R.id.content);
		comment_count = (TextView) headView.findViewById(R.id.comment_count);
		View shareView = headView.findViewById(R.id.btn_share);
		// Registering the view lets showContextMenu open the share menu, and the click handler
		// calls it so a plain tap opens the menu, not only a long press.
		registerForContextMenu(shareView);

		btnLike.setText(String.valueOf(feed.praise));
		comment_count.setText(String.valueOf(feed.commentCount));
		if (feed.praised) {
			btnLike.setSelected(true);
		} else {
			btnLike.setSelected(false);
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			// Created on the first voice tap and then reused, so every later tap goes through the
			// same listener and its timer field.
			private AudioPlayManager.AudioPlayListener audioPlayListener;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.photo:
					Intent i = new Intent(v.getContext(), ImageActivity.class);
					// Only the photo view gets this listener, and only when attachments is
					// non-empty, so index 0 exists here; the viewer receives both the thumbnail
					// and the full picture.
					i.putExtra("image", feed.attachments.get(0).thumbnail);
					i.putExtra("image_big", feed.attachments.get(0).picture);
					startActivity(i);
					break;
				case R.id.record_sec:
					if (audioPlayListener == null) {
						audioPlayListener = new AudioPlayManager.AudioPlayListener() {

							private Timer timer;

							@Override
							public void onPlayStart() {
								record_sec.setSelected(true);
								// A new Timer for each start; it fires at once and then every 1000
								// ms on its own background thread.
								timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										// Posting through the label moves each update onto the UI
										// thread, since the Timer thread must not touch views.
										record_sec.postDelayed(
												audioPlayRunnable, 0);
									}
								}, 0, 1000);
							}

							@Override
							public void onPlayComplete() {
								second = 0;
								// The timer is null only if completion comes before any start;
								// cancelling it stops further label updates.
								if (timer != null)
									timer.cancel();
								record_sec.setText(feed.audioSecond + "''");
								record_sec.setSelected(false);
							}

							private Runnable audioPlayRunnable = new Runnable() {

								@Override
								public void run() {
									// Shows the current count, then increments only while below
									// the clip length, so the label stops at the total; with
									// audioSecond 3, ticks at 0, 1, 2 and 3 s show 0'', 1'', 2'',
									// 3'', and later ticks keep 3''.
									record_sec.setText(second + "''");
									if (second < Integer
											.valueOf(feed.audioSecond))
										second++;
								}
							};
						};
					}

					// Hands the clip and the shared listener to the player; the listener's start
					// and complete callbacks drive the label.
					audioPlayManager.playOrStop(feed.audio, audioPlayListener);
					break;
				case R.id.delete:
					Dialog dialog = new AlertDialog.Builder(
							FeedDetailActivity.this)
							.setTitle("确认要删除？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											FeedDeleteTask task = new FeedDeleteTask(
													FeedDetailActivity.this,
													new FeedDeleteTask.FeedDeleteRequest(
															feed.id),
													new AbsTask.OnTaskCompleteListener<Boolean>() {

														@Override
														public void onComplete(
																Boolean result) {
															if (result) {
																// On success the isDeleted flag travels back on the
																// launching intent as the result.
																getIntent()
																		.putExtra(
																				"isDeleted",
																				true);
																setResult(
																		RESULT_OK,
																		getIntent());
																finish();
																// If the feed list screen is still alive, it drops
																// the item at the position the caller passed in, or
																// -1 when no position extra was given.
																ManFeedListActivity activity = WeimiApplication
																		.getActivity(ManFeedListActivity.class);
																if (activity != null)
																	activity.feed_deleted(getIntent()
																			.getIntExtra(
																					"position",
																					-1));
															} else
																ToastUtil
																		.showErrorToast("删除失败，请重试");
														}

														@Override
														public void onFailed(
																String error) {
															ToastUtil
																	.showErrorToast(error);
														}
													});
											task.start();
										}
									}).setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				case R.id.btn_share:
					v.showContextMenu();//点击显示菜单
					break;
				}
			}
		};

		// Only the author gets a visible delete button with this listener; for anyone else it
		// keeps its layout visibility and stays unwired.
		if (feed.user.id.equals(session.id)) {
			View delete = headView.findViewById(R.id.delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(clickListener);
		}

		// Null or empty text hides the text view instead of leaving a blank line.
		if (feed.content != null && feed.content.length() > 0)
			content.setText(feed.content);
		else
			content.setVisibility(View.GONE);

		if (feed.attachments != null && feed.attachments.size() > 0) {
			LoadingImageView photo = (LoadingImageView) headView
					.findViewById(R.id.photo);
			photo.setVisibility(View.VISIBLE);
			// Loads the first attachment's full picture into the header, using 200 dp converted to
			// pixels.
			AsyncImageManager.downloadAsync(photo.getImageView(),
					feed.attachments.get(0).picture, 0, DipUtil.getIntDip(200));
			photo.setOnClickListener(clickListener);
		}

		if (feed.audio != null) {
			record_sec = (TextView) headView.findViewById(R.id.record_sec);
			record_sec.setText(feed.audioSecond + "''");
			record_sec.setVisibility(View.VISIBLE);
			// Starts fetching the clip as soon as the header is built, before any tap.
			AudioLoaderManager.download(feed.audio);
			record_sec.setOnClickListener(clickListener);
		}
		
		shareView.setOnClickListener(clickListener);
		
	}

	/**
	 * Builds the share menu for btn_share only: group 0 with item ids 0 and 1, which
	 * onContextItemSelected maps to WeChat friends and Moments; nothing is added when feed or
	 * feed.man is null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		//分享到菜单
		if (feed==null || feed.man==null) return;
		
		switch (v.getId()) {
		case R.id.btn_share:
			menu.setHeaderTitle("分享到");//标题
			menu.add(0, 0, 0, "微信好友");
			menu.add(0, 1, 0, "微信朋友圈");
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only group 0 is handled, and its item ids match those added in onCreateContextMenu.
		switch (item.getGroupId()) {
		case 0:
			//点击分享列表
			HashMap<String, String> content = feed.getShareDocument(this);
			// The title, text, image and url keys come from the feed's share document; each
			// channel appends its own from value to the url so the two kinds of visit differ.
			switch (item.getItemId()) {
			case 0:
				//分享到微信好友
				Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.title = content.get("title");
				sp.text = content.get("text");
				sp.imagePath = content.get("image");
				sp.url = content.get("url") + "?from=weixinmsg";
				sp.shareType = Platform.SHARE_WEBPAGE;
				weixin.setPlatformActionListener(new WmWeiboActionListener());
				weixin.share(sp);
				break;
			case 1:
				//分享到微信朋友圈
				Platform wechatMoments = ShareSDK.getPlatform(this,
						WechatMoments.NAME);
				WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
				wmsp.title = content.get("title");
				wmsp.text = content.get("text");
				wmsp.imagePath = content.get("image");
				wmsp.url = content.get("url") + "?from=moment";
				wmsp.shareType = Platform.SHARE_WEBPAGE;
				wechatMoments
						.setPlatformActionListener(new WmWeiboActionListener());
				wechatMoments.share(wmsp);
				break;
			}
			break;
		}
		// Returns true for every item, so the selection counts as handled even when no case
		// matched.
		return true;
	}
}
