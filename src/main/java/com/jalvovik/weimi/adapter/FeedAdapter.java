/*
 * Binds a list of Feed items into feed rows, and shows a single placeholder row when the list is
 * empty. Each row's views are cached in a Holder, and the row is filled with the avatar, a
 * relationship label and one of three panels picked from the feed's visibility fields. The shown
 * panel carries the text, the first attachment's thumbnail, praise and comment counts, and the
 * audio length. A single shared click listener reads the row position back from view tags to do
 * one of four things: open the image viewer, add or remove praise through one reused
 * FeedPraiseTask, play or stop audio through the adapter's own AudioPlayManager, or open the share
 * context menu. Praise results are merged back into the matching feed, and the list is then
 * refreshed.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.ImageActivity;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.LoadingImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class FeedAdapter extends AbsAdapter<Feed> {

	public FeedAdapter() {

	}

	public FeedAdapter(ArrayList<Feed> list) {
		super(list);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// When the base count is 0 the adapter still reports one row, so getView can return the
		// placeholder at position 0.
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (list == null || list.size() == 0) {
			if (position == 0) {
				// The placeholder gets no tag, so if it is later recycled, the tag check below
				// inflates a real item instead of casting it to Holder.
				return View.inflate(parent.getContext(), R.layout.no_baoliao, null);
			}
		}
		boolean isNew = false;
		Holder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			isNew = true;
			convertView = View.inflate(parent.getContext(), R.layout.feed_baoliao_item, null);
			holder = new Holder();
			holder.userAvatar = (ImageView) convertView.findViewById(R.id.feed_user_avatar);
			holder.userRelation = (TextView) convertView.findViewById(R.id.feed_user_relationship);
			holder.userName = (TextView) convertView.findViewById(R.id.feed_user_name);
			holder.time = (TextView) convertView.findViewById(R.id.feed_time);
			holder.content = (TextView) convertView.findViewById(R.id.feed_content);
			holder.feedPicture = (LoadingImageView) convertView.findViewById(R.id.feed_pic);
			holder.like = (TextView) convertView.findViewById(R.id.feed_like);
			holder.comment = (TextView) convertView.findViewById(R.id.feed_comment_count);
			holder.showContent = convertView.findViewById(R.id.feed_show_content);
			holder.hideContent = (TextView) convertView.findViewById(R.id.feed_hide_content);
			holder.applyingContent = (TextView) convertView.findViewById(R.id.feed_applying);
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.record_sec = (TextView) convertView.findViewById(R.id.record_sec);

			// Listeners are attached only once per inflated view. The row they act on comes from
			// tags that are reset on every bind.
			holder.feedPicture.setOnClickListener(onClickListener);
			holder.like.setOnClickListener(onClickListener);
			holder.btnShare.setOnClickListener(onClickListener);
			holder.record_sec.setOnClickListener(onClickListener);
			
			((Activity) parent.getContext()).registerForContextMenu(holder.btnShare);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Feed feed = list.get(position);
		loadImage(holder.userAvatar, position, feed.user.avatar);
		holder.userName.setText(feed.user.name);
		// Relationships 0 to 7 show the label: 0 to 4 get the coffee background and 5 to 7 the red
		// one. For example, 3 is coffee, 6 is red, and 8 or -1 hides the label.
		if (feed.relationship >= 0 && feed.relationship <= 7) {
			if (holder.userRelation.getVisibility() != View.VISIBLE) {
				holder.userRelation.setVisibility(View.VISIBLE);
			}
			if (feed.relationship < 5) {
				holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_coffer);
			} else {
				holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_red);
			}
			holder.userRelation.setText(feed.relationship_label);
		} else if (holder.userRelation.getVisibility() == View.VISIBLE) {
			holder.userRelation.setVisibility(View.GONE);
		}
		// feedPurview must be non-null here. The hidden panel is used for "not_open", or for
		// "open" when purview is "not_open"; "open" together with an open purview falls through to
		// the shown panel.
		if (feed.feedPurview.equals("not_open")
				|| (feed.feedPurview.equals("open") && feed.purview.equals("not_open"))) {
			// The four panel views are only switched when the target panel is not yet visible,
			// which relies on them always changing together as one group.
			if (holder.hideContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.VISIBLE);
				holder.applyingContent.setVisibility(View.GONE);
			}
			// The picture is cleared so that a recycled row does not keep showing another feed's
			// image.
			if (holder.feedPicture.getImageView().getDrawable() != null) {
				holder.feedPicture.setImageDrawable(null);
			}
		} else if (feed.feedPurview.equals("applying")) {// 申请审核中
			if (holder.applyingContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.VISIBLE);
			}
			if (holder.feedPicture.getImageView().getDrawable() != null) {
				holder.feedPicture.setImageDrawable(null);
			}
		} else {
			if (holder.showContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.VISIBLE);
				holder.showContent.setVisibility(View.VISIBLE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.GONE);
			}
			if (feed.content != null && feed.content.length() > 0) {
				holder.content.setText(feed.content);
				if (holder.content.getVisibility() != View.VISIBLE) {
					holder.content.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.content.getVisibility() == View.VISIBLE) {
					holder.content.setVisibility(View.GONE);
				}
			}
			if (feed.attachments != null && feed.attachments.size() > 0) {
				if (holder.feedPicture.getVisibility() != View.VISIBLE) {
					holder.feedPicture.setVisibility(View.VISIBLE);
				}
				// The position is stored under the view's own id as key, apart from the plain tag,
				// and the feed_pic click reads it back the same way.
				holder.feedPicture.setTag(holder.feedPicture.getId(), position);
				// The thumbnail load is capped at MAX_HEIGHT and is told whether this row was just
				// inflated.
				loadImage(holder.feedPicture.getImageView(), position, feed.attachments.get(0).thumbnail, 0, MAX_HEIGHT,
						isNew);
			} else {
				if (holder.feedPicture.getVisibility() == View.VISIBLE) {
					holder.feedPicture.setVisibility(View.GONE);
					if (holder.feedPicture.getImageView().getDrawable() != null) {
						holder.feedPicture.setImageDrawable(null);
					}
				}
			}
		}
		holder.time.setText(DateUtil.getChatTime(feed.updated_at));
		holder.like.setText(String.valueOf(feed.praise));
		holder.like.setTag(position);
		holder.btnShare.setTag(position);
		if (feed.praised) {
			holder.like.setSelected(true);
		} else {
			holder.like.setSelected(false);
		}
		if (feed.audio != null) {
			if (holder.record_sec.getVisibility() != View.VISIBLE) {
				holder.record_sec.setVisibility(View.VISIBLE);
			}
			// Only rows that are not playing get their seconds text reset, so the playing row
			// keeps the running counter written by its timer.
			if (!feed.audio.equals(audioPlayManager.playingAudio)) {
				holder.record_sec.setSelected(false);
				holder.record_sec.setText(feed.audioSecond + "''");
			} else {
				holder.record_sec.setSelected(true);
			}
			// This tag is also what the audio listener checks to tell whether the view has been
			// recycled to another row.
			holder.record_sec.setTag(position);
			AudioLoaderManager.download(feed.audio);
		} else {
			if (holder.record_sec.getVisibility() == View.VISIBLE) {
				holder.record_sec.setVisibility(View.GONE);
			}
		}
		holder.comment.setText(String.valueOf(feed.commentCount));
		// The last row's bottom padding is made equal to its top padding, and every other row's is
		// zeroed. For example, a top of 10px gives the last row a bottom of 10px.
		if (position == getCount() - 1) {
			if (convertView.getPaddingBottom() != convertView.getPaddingTop()) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
						convertView.getPaddingRight(), convertView.getPaddingTop());
			}
		} else {
			if (convertView.getPaddingBottom() != 0) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
						convertView.getPaddingRight(), 0);
			}
		}
		return convertView;
	}

	/**
	 * The field initializers run before any constructor body; 150dp is converted to pixels.
	 */
	private int MAX_HEIGHT = DipUtil.getIntDip(150);
	/**
	 * One player is shared by all rows, so its playingAudio identifies the single row that is
	 * currently playing.
	 */
	private AudioPlayManager audioPlayManager = new AudioPlayManager();
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// The task is created on the first like click and reused afterward, so its activity is the
		// one from that first click.
		private FeedPraiseTask task;

		@Override
		public void onClick(final View v) {
			final Feed f;
			final int position;
			switch (v.getId()) {
			case R.id.feed_pic:
				Feed feed = list.get((Integer) v.getTag(v.getId()));
				if (feed.attachments != null && feed.attachments.size() > 0) {
					Intent intent = new Intent(v.getContext(), ImageActivity.class);
					intent.putExtra("image", feed.attachments.get(0).thumbnail);
					intent.putExtra("image_big", feed.attachments.get(0).picture);
					v.getContext().startActivity(intent);
				}
				break;
			case R.id.feed_like:
				Feed feed1 = list.get((Integer) v.getTag());
				if (task == null) {
					task = new FeedPraiseTask((Activity) v.getContext(), new FeedPraiseTask.FeedPraiseRequest(),
							new AbsTask.OnTaskCompleteListener<Feed>() {
								@Override
								public void onComplete(Feed result) {
									// Only a status code of 200 updates the stored feed.
									if (result.praiseStatusCode == 200) {
										Feed feed = null;
										// the list may have changed since the click, so look the feed up by id
										if (feed == null) {
											for (Feed f : list) {
												if (f.id.equals(result.id)) {
													feed = f;
													break;
												}
											}
										}
										if (feed != null) {
											feed.praised = result.praised;
											feed.praise = result.praise;
											notifyDataSetChanged();
										}
									}
								}
							});
				}
				// Clicks that arrive while a request is still sending are ignored. The shared
				// request object is overwritten before each start.
				if (!task.isSending) {
					FeedPraiseTask.FeedPraiseRequest request = (FeedPraiseTask.FeedPraiseRequest) task.request;
					request.id = feed1.id;
					// The action depends on the current state: an already praised feed sends
					// "remove", and otherwise "add".
					if (feed1.praised) {
						request.type = "remove";
					} else {
						request.type = "add";
					}
					task.start();
				}
				break;
			case R.id.record_sec:
				// The position is captured here so that later callbacks can compare it with the
				// view's current tag and leave a recycled view alone.
				position = (Integer) v.getTag();
				f = list.get((Integer) v.getTag());
				audioPlayManager.playOrStop(f.audio, new AudioPlayManager.AudioPlayListener() {
					private int second = 0;
					private TextView secondView;
					private Timer timer;
					private Runnable audioPlayRunnable = new Runnable() {
						@Override
						public void run() {
							secondView.setText(second + "''");
							// The counter goes up by one each tick but stops at the feed's
							// audioSecond.
							if (second < Integer.valueOf(f.audioSecond)) {
								second++;
							}
						}
					};

					@Override
					public void onPlayStart() {
						v.setSelected(true);
						secondView = (TextView) v;
						// The Timer ticks every 1000ms starting at once on its own thread, and
						// postDelayed hands each text update to the view's thread.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (position == (Integer) v.getTag()) {
									secondView.postDelayed(audioPlayRunnable, 0);
								}
							}
						}, 0, 1000);
					}

					@Override
					public void onPlayComplete() {
						// The counter is reset and the timer stopped, and the text and selection
						// are restored only if the view still shows this row.
						second = 0;
						if (timer != null) {
							timer.cancel();
						}
						if (position == (Integer) v.getTag()) {
							secondView.setText(f.audioSecond + "''");
							v.setSelected(false);
						}
					}
				});
				break;
			case R.id.btn_share:
				v.showContextMenu();
				break;
			}
		}
	};

	/**
	 * Holds the row's child views, which are looked up once when the row is inflated and then kept
	 * in the view's tag.
	 */
	private static final class Holder {
		ImageView userAvatar;
		TextView userRelation;
		TextView userName;
		TextView time;
		TextView content;
		LoadingImageView feedPicture;
		TextView like;
		TextView comment;
		View showContent;
		TextView hideContent;
		TextView applyingContent;
		View btnShare;
		TextView record_sec;
	}
}
