/*
 * Shows one feed's detail page on top of the comment screen from AbsCommentActivity: initViews
 * fills in the author's avatar, name and post time, and setHeadView builds the list header with
 * the first attached picture, the parsed content text, a delete button shown only to the owner,
 * and a voice clip button. One shared click listener routes taps by view id to the image viewer, a
 * delete confirmation dialog, or audio play/stop. While a clip plays, a Timer advances the second
 * field once per second, and the field resets to zero when playback ends. After a delete, the
 * activity's own launch intent is handed back as the result, flagged with isDeleted.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.task.feed.FeedDeleteTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.LoadingImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户feed详细
 */
public final class UserFeedDetailActivity extends AbsCommentActivity {

	/**
	 * Assigned only when the feed has audio; the playback callbacks that touch it can only be
	 * reached by tapping this view.
	 */
	private TextView record_sec;
	
	private SimpleDateFormat monthFormat = new SimpleDateFormat("M");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("d");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Seconds shown while playing; it starts at 0 and stops growing at the clip's audioSecond
	 * value.
	 */
	private int second = 0;

	@Override
	protected int getLayout() {
		return R.layout.activity_user_feed_detail;
	}

	@Override
	protected View getHeadView() {
		return LayoutInflater.from(this).inflate(R.layout.user_feed_head, null);
	}

	@Override
	protected void setHeadView() {
		listView.setSelector(R.drawable.selector_color_man_item);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			private AudioPlayManager.AudioPlayListener audioPlayListener;
			// Posted to the UI thread through record_sec on each Timer tick. It shows the current
			// count, then increments it up to the clip length, so a 3-second clip shows 0'', 1'',
			// 2'', 3'' and then holds 3'' until playback completes.
			private Runnable audioPlayRunnable = new Runnable() {
				@Override
				public void run() {
					record_sec.setText(second + "''");
					if (second < Integer.valueOf(feed.audioSecond)) {
						second++;
					}
				}
			};
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.feed_photo:// 图片
					Intent intent = new Intent(v.getContext(), ImageActivity.class);
					// Only the first attachment is opened; this listener is attached to the photo
					// only when attachments is non-empty.
					intent.putExtra("image", feed.attachments.get(0).thumbnail);
					intent.putExtra("image_big", feed.attachments.get(0).picture);
					startActivity(intent);
					break;
				case R.id.delete:// 删除
					Dialog dialog = new AlertDialog.Builder(UserFeedDetailActivity.this).setTitle("确认要删除？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							FeedDeleteTask task = new FeedDeleteTask(UserFeedDetailActivity.this, new FeedDeleteTask.FeedDeleteRequest(feed.id), new AbsTask.OnTaskCompleteListener<Boolean>() {

								@Override
								public void onComplete(Boolean result) {
									if (result) {
										ToastUtil.showOkToast("删除成功");
										// Reusing getIntent() returns the extras the list screen
										// put in, including position, so the caller can find the
										// row to remove.
										getIntent().putExtra("isDeleted", true);
										setResult(RESULT_OK,
												getIntent());
										finish();
									} else {
										ToastUtil.showErrorToast("删除失败，请重试");
									}
								}
							});
							task.start();
						}
					}).setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				case R.id.record_sec:// 语音播放
					// Built once and reused on every tap, so its timer field holds the Timer from
					// the most recent playback start.
					if (audioPlayListener == null) {
						audioPlayListener = new AudioPlayManager.AudioPlayListener() {
							Timer timer;
							
							@Override
							public void onPlayStart() {
								record_sec.setSelected(true);
								// A new Timer is made for each start because a cancelled Timer
								// cannot be scheduled again; ticks begin at once and repeat every
								// 1000 ms.
								timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										record_sec.postDelayed(audioPlayRunnable, 0);
									}
								},0,1000);
							}
							
							@Override
							public void onPlayComplete() {
								// Resetting here makes the next playback count from 0 again, and
								// the label goes back to the full clip length.
								second = 0;
								if (timer != null) {
									timer.cancel();
								}
								record_sec.setText(feed.audioSecond + "''");
								record_sec.setSelected(false);
							}
						};
					}
					audioPlayManager.playOrStop(feed.audio, audioPlayListener);
					break;
				default:
					break;
				}
			}
		};
		// 内容图片
		if(feed.attachments.size() > 0) {
			LoadingImageView photo = (LoadingImageView) headView.findViewById(R.id.feed_photo);
			photo.setVisibility(View.VISIBLE);
			AsyncImageManager.downloadAsync(photo.getImageView(), feed.attachments.get(0).picture, 0, DipUtil.getIntDip(200));
			photo.setOnClickListener(onClickListener);
		}
		// 内容
		((TextView)headView.findViewById(R.id.content)).setText(FaceManager.parse(feed.content));
		// 删除按钮
		if(SessionUtil.getPreferencesUser().id.equals(feed.user.id)) {
			ImageView delete = (ImageView) headView.findViewById(R.id.delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(onClickListener);
		}
		// 语音
		// 语音播放
		if(feed.audio != null) {
			record_sec = (TextView) headView.findViewById(R.id.record_sec);
			record_sec.setText(feed.audioSecond + "''");
			record_sec.setVisibility(View.VISIBLE);
			AudioLoaderManager.download(feed.audio);
			record_sec.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 头像
		AsyncImageManager.downloadAsync((ImageView)findViewById(R.id.avatar),feed.user.avatar);
		// 名字
		((TextView)findViewById(R.id.name)).setText(feed.user.name);
		// 日期
		Date date = new Date(feed.createdAt*1000L);
		((TextView)findViewById(R.id.month)).setText(monthFormat.format(date) + "月");
		((TextView)findViewById(R.id.day)).setText(dayFormat.format(date));
		((TextView)findViewById(R.id.time)).setText(timeFormat.format(date));
		faceInputView.setNeedNiming(false);
	}
	
	private AudioPlayManager audioPlayManager = new AudioPlayManager();

	@Override
	protected void onDestroy() {
		// Playback is stopped before the activity is torn down.
		audioPlayManager.stop();
		super.onDestroy();
	}
}
