/*
 * Builds the rows of a feed list in two layouts: a post row with text, one picture and an optional
 * voice clip, and a score row that lists score/name pairs. getItemViewType picks the layout from
 * feed.type, and getView inflates a row or reuses a recycled one with its holder.
 * setBiaoliaoHolder or setScoreHolder then fills the row, and both first call setMan to fill the
 * person block that the two layouts share. One click listener serves every row: it reads the row
 * position from view tags to open screens, start or stop audio through the adapter's single
 * AudioPlayManager, or send a like request through one reused task. That task's reply updates the
 * matching feed and refreshes the list.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.activity.ImageActivity;
import com.jalvovik.weimi.activity.ManFeedListActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.task.feed.FeedPraiseTask.FeedPraiseRequest;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.LoadingImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public final class FeedNearAdapter extends AbsAdapter<Feed> {
	/* 图片最大高度 */
	private final int MAX_HEIGHT;
	/* 缓存的记分样式的ScoreView */
	private LinkedList<SoftReference<LinearLayout>> scoreView;

	/**
	 * Each new score layout uses this one params object: 50dp wide, wrap-content height, and a 5dp
	 * right margin.
	 */
	private LayoutParams params;
	private Drawable round_white;
	private int item_red, item_content;
	/**
	 * One player per adapter, so at most this adapter's playingAudio is marked as playing;
	 * setBiaoliaoHolder compares each row's audio with it to keep the selected state across
	 * rebinds.
	 */
	private AudioPlayManager audioPlayManager;

	public FeedNearAdapter() {
		// 150dp converted to pixels, then passed to loadImage as the height limit for post
		// pictures.
		MAX_HEIGHT = DipUtil.getIntDip(150);
		scoreView = new LinkedList<SoftReference<LinearLayout>>();
		audioPlayManager = new AudioPlayManager();
		init();
	}

	/**
	 * Does the same setup as the no-argument constructor, but hands the initial list to the base
	 * adapter.
	 */
	public FeedNearAdapter(ArrayList<Feed> list) {
		super(list);
		MAX_HEIGHT = DipUtil.getIntDip(150);
		scoreView = new LinkedList<SoftReference<LinearLayout>>();
		audioPlayManager = new AudioPlayManager();
		init();
	}

	/**
	 * Loads the resources from the application instance once, so binding rows does not look up
	 * these drawables and colours again.
	 */
	private void init() {
		params = new LayoutParams(DipUtil.getIntDip(50), LayoutParams.WRAP_CONTENT);
		params.rightMargin = DipUtil.getIntDip(5);

		final Resources res = WeimiApplication.getInstance().getResources();
		round_white = res.getDrawable(R.drawable.round_white);

		item_red = res.getColor(R.color.item_red);
		item_content = res.getColor(R.color.item_content);
	}

	/**
	 * Every clickable row view shares this listener, which dispatches on the view id. It finds the
	 * row by the position stored in the view's tag during binding, so it reads the list as it is
	 * at click time.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		// Created on the first like click and reused after that; its completion listener is bound
		// to the activity of that first click.
		private FeedPraiseTask task;

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			// The share button works only because getView registered it for a context menu on the
			// hosting activity.
			case R.id.btn_share:
				v.showContextMenu();
				break;
			case R.id.manLay:
				final Feed feed = list.get((Integer) v.getTag());
				final Intent intent = new Intent(v.getContext(), ManFeedListActivity.class);
				intent.putExtra("man", feed.man);
				v.getContext().startActivity(intent);
				break;
			// 播放或暂停录音
			case R.id.record_sec:
				// The position is captured at click time. The timer and completion callbacks
				// compare it with the view's current tag, because the recycled view may be showing
				// another row by the time they run.
				final int position = (Integer) v.getTag();
				final Feed f = list.get(position);
				audioPlayManager.playOrStop(f.audio, new AudioPlayManager.AudioPlayListener() {
					private TextView secondView;
					private Timer timer;
					private int second = 0;
					// Shows the elapsed seconds and counts up to audioSecond, then holds there.
					// For audioSecond 3, the ticks show 0'', 1'', 2'', 3'', 3''...
					private Runnable audioPlayRunnable = new Runnable() {
						@Override
						public void run() {
							secondView.setText(second + "''");
							if (second < Integer.valueOf(f.audioSecond)) second++;
						}
					};

					@Override
					public void onPlayStart() {
						secondView = (TextView) v;
						v.setSelected(true);

						// The Timer runs on a background thread, starting at once and then every
						// 1000 ms. Each tick posts the runnable to the view so that the text
						// changes on the UI thread.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (position == (Integer) v.getTag()) secondView.postDelayed(audioPlayRunnable, 0);
							}
						}, 0, 1000);
					}

					@Override
					public void onPlayComplete() {
						// Resets the counter and, while the view still shows this row, restores
						// the full duration label once playback ends or is stopped.
						second = 0;

						// The timer is null when completion comes before onPlayStart was ever
						// called.
						if (timer != null) timer.cancel();
						// If the view was recycled for another row, its label and selection now
						// belong to that row and must not be reset.
						if (position != (Integer) v.getTag()) return;
						secondView.setText(f.audioSecond + "''");

						v.setSelected(false);
					}
				});
				break;
			case R.id.feed_like:
				final Feed feed2 = list.get((Integer) v.getTag());

				if (task == null) {
					task = new FeedPraiseTask((Activity) v.getContext(), new FeedPraiseRequest(), new OnTaskCompleteListener<Feed>() {
						@Override
						public void onComplete(final Feed data) {
							// Only a 200 status changes anything. The feed is found again by id,
							// not by the position at click time, because the list may have changed
							// during the request. Refreshing the list rebinds the like count and
							// the selected state.
							if (data.praiseStatusCode == 200) {
								Feed f = null;
								for (final Feed candidateFeed : list) {
									if (candidateFeed.id.equals(data.id)) {
										f = candidateFeed;
										break;
									}
								}
								if (f == null) {
									return;
								}

								f.praised = data.praised;
								f.praise = data.praise;

								notifyDataSetChanged();
							}
						}
					});
				}
				// Taps that come while a request is in flight are ignored, because the one request
				// object is shared.
				if (task.isSending) break;

				final FeedPraiseRequest request = (FeedPraiseRequest) task.request;
				request.id = feed2.id;

				// The request toggles the current state: an already liked feed sends "remove", and
				// otherwise the request sends "add".
				if (feed2.praised) request.type = "remove";
				else request.type = "add";

				task.start();
				break;
			case R.id.feed_pic:
				// Reads the keyed tag that setBiaoliaoHolder stores under the picture view's own
				// id, not the plain tag that the other cases use.
				final Feed feed3 = list.get((Integer) v.getTag(v.getId()));

				if (feed3.attachments == null || feed3.attachments.size() <= 0) break;
				final Intent picIntent = new Intent(v.getContext(), ImageActivity.class);
				// Only the first attachment opens, with its thumbnail and full picture passed as
				// extras.
				picIntent.putExtra("image", feed3.attachments.get(0).thumbnail);
				picIntent.putExtra("image_big", feed3.attachments.get(0).picture);
				v.getContext().startActivity(picIntent);
				break;
			}
		}
	};

	/**
	 * Type 0 gives post rows and type 1 gives score rows. After filling the row, the bottom
	 * padding is adjusted because a recycled view may move between the last position and the
	 * others.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			boolean isNew = false;
			final BaoliaoHolder holder;
			// A recycled view without a holder tag is treated like a missing one, and a new row is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				isNew = true;
				holder = new BaoliaoHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_near_baoliao_item, null);

				initManViews(convertView, holder);

				holder.userAvatar = (ImageView) convertView.findViewById(R.id.feed_user_avatar);
				holder.userRelation = (TextView) convertView.findViewById(R.id.feed_user_relationship);
				holder.userName = (TextView) convertView.findViewById(R.id.feed_user_name);
				holder.time = (TextView) convertView.findViewById(R.id.feed_time);
				holder.content = (TextView) convertView.findViewById(R.id.feed_content);
				holder.feedPicture = (LoadingImageView) convertView.findViewById(R.id.feed_pic);
				holder.like = (TextView) convertView.findViewById(R.id.feed_like);
				holder.comment = (TextView) convertView.findViewById(R.id.feed_comment_count);
				holder.showContent = convertView.findViewById(R.id.feed_show_content);
				holder.hideContent = convertView.findViewById(R.id.feed_hide_content);
				holder.applyingContent = (TextView) convertView.findViewById(R.id.feed_applying);
				holder.btnShare = convertView.findViewById(R.id.btn_share);
				holder.record_sec = (TextView) convertView.findViewById(R.id.record_sec);

				holder.record_sec.setOnClickListener(onClickListener);
				holder.feedPicture.setOnClickListener(onClickListener);
				holder.like.setOnClickListener(onClickListener);
				holder.manLay.setOnClickListener(onClickListener);
				holder.btnShare.setOnClickListener(onClickListener);

				convertView.setTag(holder);

				((Activity) parent.getContext()).registerForContextMenu(holder.btnShare);
			} else holder = (BaoliaoHolder) convertView.getTag();

			// isNew is passed on to the picture loader, so a freshly inflated row can be told
			// apart from a reused one.
			setBiaoliaoHolder(holder, position, parent.getContext(), isNew);
			break;
		case 1:
			final ScoreHolder holder2;
			// Here any non-null convertView is reused. This relies on the list handing back only
			// views of the same type, as getViewTypeCount and getItemViewType declare.
			if (convertView == null) {
				holder2 = new ScoreHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_near_score_item, null);

				initManViews(convertView, holder2);

				holder2.userAvatar = (ImageView) convertView.findViewById(R.id.feed_user_avatar);
				holder2.userRelation = (TextView) convertView.findViewById(R.id.feed_user_relationship);
				holder2.userName = (TextView) convertView.findViewById(R.id.feed_user_name);
				holder2.time = (TextView) convertView.findViewById(R.id.feed_time);
				holder2.like = (TextView) convertView.findViewById(R.id.feed_like);
				holder2.btnShare = convertView.findViewById(R.id.btn_share);
				holder2.comment = (TextView) convertView.findViewById(R.id.feed_comment_count);
				holder2.showContent = (ViewGroup) convertView.findViewById(R.id.feed_show_content);
				holder2.hideContent = (TextView) convertView.findViewById(R.id.feed_hide_content);
				holder2.applyingContent = (TextView) convertView.findViewById(R.id.feed_applying);
				holder2.like.setOnClickListener(onClickListener);
				holder2.btnShare.setOnClickListener(onClickListener);
				holder2.manLay.setOnClickListener(onClickListener);

				convertView.setTag(holder2);

				((Activity) parent.getContext()).registerForContextMenu(holder2.btnShare);
			} else holder2 = (ScoreHolder) convertView.getTag();

			setScoreHolder(holder2, position, parent.getContext());
			break;
		}

		// The last row gets bottom padding equal to its top padding, and every other row gets
		// zero. For example, with a top padding of 10 px, the last row ends with 10 px, and the
		// same view reused higher up is set back to 0.
		if (position == getCount() - 1) {
			if (convertView.getPaddingBottom() != convertView.getPaddingTop()) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingTop());
			}
		} else if (convertView.getPaddingBottom() != 0) {
			convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
		}

		return convertView;
	}

	/**
	 * Fills the shared Holder fields. The label and star arrays have fixed sizes, so the layouts
	 * must provide exactly label1 to label4 and star_1 to star_5.
	 */
	private void initManViews(View convertView, Holder holder) {
		holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);

		holder.labelsTextView[0] = (TextView) convertView.findViewById(R.id.label1);
		holder.labelsTextView[1] = (TextView) convertView.findViewById(R.id.label2);
		holder.labelsTextView[2] = (TextView) convertView.findViewById(R.id.label3);
		holder.labelsTextView[3] = (TextView) convertView.findViewById(R.id.label4);

		holder.stars[0] = (ImageView) convertView.findViewById(R.id.star_1);
		holder.stars[1] = (ImageView) convertView.findViewById(R.id.star_2);
		holder.stars[2] = (ImageView) convertView.findViewById(R.id.star_3);
		holder.stars[3] = (ImageView) convertView.findViewById(R.id.star_4);
		holder.stars[4] = (ImageView) convertView.findViewById(R.id.star_5);

		holder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
		holder.manAvatar = (ImageView) convertView.findViewById(R.id.imageView);
		holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
		holder.manLay = convertView.findViewById(R.id.manLay);
		holder.labelLay = convertView.findViewById(R.id.labelLay);
	}

	private void setBiaoliaoHolder(final BaoliaoHolder holder, final int position, final Context context, final boolean isNew) {
		final Feed feed = list.get(position);

		setMan(holder, feed, position, context);

		loadImage(holder.userAvatar, position, feed.user.avatar);
		holder.userName.setText(feed.user.name);

		// Relationship values 0 to 7 show a badge: 0 to 4 use the coffer background and 5 to 7 the
		// red one. Any other value hides the badge.
		if (feed.relationship >= 0 && feed.relationship <= 7) {
			if (holder.userRelation.getVisibility() != View.VISIBLE) holder.userRelation.setVisibility(View.VISIBLE);

			if (feed.relationship < 5) holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_coffer);
			else holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_red);

			holder.userRelation.setText(feed.relationship_label);
		} else if (holder.userRelation.getVisibility() == View.VISIBLE) holder.userRelation.setVisibility(View.GONE);

		// There are three exclusive states: hidden (when feedPurview is not_open, or it is open
		// while purview is not_open), applying, and shown. All four panels are set together only
		// when the target panel is not yet visible, so they must never be changed one by one
		// elsewhere.
		if (feed.feedPurview.equals("not_open") || (feed.feedPurview.equals("open") && feed.purview.equals("not_open"))) {
			if (holder.hideContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.VISIBLE);
				holder.applyingContent.setVisibility(View.GONE);
			}

			// Clears any picture left from the feed this recycled row showed before.
			if (holder.feedPicture.getImageView().getDrawable() != null) holder.feedPicture.setImageDrawable(null);
		} else if (feed.feedPurview.equals("applying")) {
			if (holder.applyingContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.VISIBLE);
			}

			if (holder.feedPicture.getImageView().getDrawable() != null) holder.feedPicture.setImageDrawable(null);
		} else {
			if (holder.showContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.VISIBLE);
				holder.showContent.setVisibility(View.VISIBLE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.GONE);
			}

			if (feed.content != null && feed.content.length() > 0) {
				holder.content.setText(feed.content);

				if (holder.content.getVisibility() != View.VISIBLE) holder.content.setVisibility(View.VISIBLE);
			} else if (holder.content.getVisibility() == View.VISIBLE) holder.content.setVisibility(View.GONE);

			if (feed.attachments != null && feed.attachments.size() > 0) {
				if (holder.feedPicture.getVisibility() != View.VISIBLE) holder.feedPicture.setVisibility(View.VISIBLE);

				// The keyed tag lets the click listener find which feed's picture was tapped.
				holder.feedPicture.setTag(holder.feedPicture.getId(), position);

				// Passes 0 for the width and MAX_HEIGHT as the height limit.
				loadImage(holder.feedPicture.getImageView(), position, feed.attachments.get(0).thumbnail, 0, MAX_HEIGHT, isNew);
			} else {
				if (holder.feedPicture.getVisibility() == View.VISIBLE) {
					holder.feedPicture.setVisibility(View.GONE);
					if (holder.feedPicture.getImageView().getDrawable() != null) holder.feedPicture.setImageDrawable(null);
				}
			}
		}

		// While this clip is playing, the label is left alone because the running timer writes it;
		// otherwise the full duration is shown. The position tag serves both the click handler and
		// the timer's check for a recycled view, and each bind asks the loader to download the
		// clip.
		if (feed.audio != null) {
			holder.record_sec.setVisibility(View.VISIBLE);

			// 音频正在播放
			if (feed.audio.equals(audioPlayManager.playingAudio)) holder.record_sec.setSelected(true);
			else {
				holder.record_sec.setSelected(false);
				holder.record_sec.setText(feed.audioSecond + "''");
			}

			holder.record_sec.setTag(position);
			AudioLoaderManager.download(feed.audio);
		} else holder.record_sec.setVisibility(View.GONE);

		// Post rows format the time with getCreateTime, while score rows use getChatTime.
		holder.time.setText(DateUtil.getCreateTime(feed.updated_at));
		holder.like.setText(String.valueOf(feed.praise));
		holder.like.setTag(position);
		holder.btnShare.setTag(position);

		if (feed.praised) holder.like.setSelected(true);
		else holder.like.setSelected(false);

		holder.comment.setText(String.valueOf(feed.commentCount));
	}

	private void setScoreHolder(final ScoreHolder holder, final int position, final Context context) {
		final Feed feed = list.get(position);

		setMan(holder, feed, position, context);

		loadImage(holder.userAvatar, position, feed.user.avatar);
		holder.userName.setText(feed.user.name);

		if (feed.relationship >= 0 && feed.relationship <= 7) {
			if (holder.userRelation.getVisibility() != View.VISIBLE) holder.userRelation.setVisibility(View.VISIBLE);

			if (feed.relationship < 5) holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_coffer);
			else holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_red);

			holder.userRelation.setText(feed.relationship_label);
		} else if (holder.userRelation.getVisibility() == View.VISIBLE) holder.userRelation.setVisibility(View.GONE);

		if (feed.feedPurview.equals("not_open") || (feed.feedPurview.equals("open") && feed.purview.equals("not_open"))) {
			if (holder.hideContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.VISIBLE);
				holder.applyingContent.setVisibility(View.GONE);
			}
		} else if (feed.feedPurview.equals("applying")) {
			if (holder.applyingContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.VISIBLE);
			}
		} else {
			if (holder.showContent.getVisibility() != View.VISIBLE) {
				holder.btnShare.setVisibility(View.VISIBLE);
				holder.showContent.setVisibility(View.VISIBLE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.GONE);
			}

			// Before the row is rebuilt, the score layouts it already holds go back into the pool,
			// so a recycled row reuses its own children too.
			final int scoreViewCount = holder.showContent.getChildCount();
			for (int i = 0; i < scoreViewCount; i++)
				scoreView.add(new SoftReference<LinearLayout>((LinearLayout) holder.showContent.getChildAt(i)));
			holder.showContent.removeAllViews();

			LinearLayout ll;
			TextView txtScore, txtName;

			final int padding = DipUtil.getIntDip(3);
			for (final Score score : feed.scores) {
				boolean recycled;
				ll = null;

				// Polls the pool until a live layout is found or the pool is empty. For a pool of
				// [cleared, live], the first entry is dropped and the second is used.
				do {
					recycled = false;

					if (!scoreView.isEmpty()) {
						final SoftReference<LinearLayout> softReference = scoreView.pollFirst();

						if (softReference != null && softReference.get() != null) {
							ll = softReference.get();
							recycled = true;
						}
					}
				} while (!recycled && !scoreView.isEmpty());

				// A new layout stacks a 24sp bold score on the round white background above a
				// single-line bold name. Reused layouts must keep that child order.
				if (ll == null) {
					ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(params);

					txtScore = new TextView(context);
					txtScore.setBackgroundDrawable(round_white);
					txtScore.setGravity(Gravity.CENTER);
					txtScore.setTextColor(item_red);
					txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					txtScore.setTypeface(Typeface.DEFAULT_BOLD);
					ll.addView(txtScore);

					txtName = new TextView(context);
					txtName.setGravity(Gravity.CENTER);
					txtName.setSingleLine();
					txtName.setTextColor(item_content);
					txtName.setPadding(0, padding, 0, padding);
					txtName.setTypeface(Typeface.DEFAULT_BOLD);
					ll.addView(txtName);
				} else {
					txtScore = (TextView) ll.getChildAt(0);
					txtName = (TextView) ll.getChildAt(1);
				}

				// A negative number shows as "负". A non-numeric score makes Integer.valueOf throw,
				// and the raw text is shown instead. For example, "-3" shows 负 and "8" shows 8.
				try {
					if (Integer.valueOf(score.score) < 0) txtScore.setText("负");
					else txtScore.setText(score.score);
				} catch (final Exception e) {
					txtScore.setText(score.score);
				}
				txtName.setText(score.name);
				txtName.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				holder.showContent.addView(ll);
			}
		}

		holder.time.setText(DateUtil.getChatTime(feed.updated_at));
		holder.like.setText(String.valueOf(feed.praise));
		holder.like.setTag(position);
		holder.btnShare.setTag(position);

		if (feed.praised) holder.like.setSelected(true);
		else holder.like.setSelected(false);

		holder.comment.setText(String.valueOf(feed.commentCount));
	}

	/**
	 * Fills the person block that both layouts share and sets its tag to the position for the
	 * manLay click.
	 */
	private void setMan(final Holder holder, final Feed feed, final int position, final Context context) {
		final Man man = feed.man;
		holder.manLay.setTag(position);

		loadImage(holder.manAvatar, position, man.avatar);
		holder.txtName.setText(man.name);

		StringBuilder appendString;
		final int size = man.tags.size();
		// At most four tags are shown, each as name(count). A tag "x" with supportCount 12 shows
		// x(12), label slots without a tag are hidden, and any tags after the fourth are ignored.
		// With no tags at all, a summary line replaces the labels.
		if (size > 0) {
			if (holder.txtContent.getVisibility() == View.VISIBLE) {
				holder.txtContent.setVisibility(View.GONE);
				holder.labelLay.setVisibility(View.VISIBLE);
			}

			int i = 0;
			for (; i < 4; i++) {
				if (i < size) {
					final Tag tag = man.tags.get(i);

					if (holder.labelsTextView[i].getVisibility() != View.VISIBLE) holder.labelsTextView[i].setVisibility(View.VISIBLE);

					appendString = new StringBuilder(16);
					appendString.append(tag.name);
					appendString.append("(");
					appendString.append(tag.supportCount);
					appendString.append(")");
					holder.labelsTextView[i].setText(appendString.toString());
				} else if (holder.labelsTextView[i].getVisibility() == View.VISIBLE) holder.labelsTextView[i].setVisibility(View.GONE);
			}
		} else {
			if (holder.txtContent.getVisibility() != View.VISIBLE) {
				holder.txtContent.setVisibility(View.VISIBLE);
				holder.labelLay.setVisibility(View.GONE);
			}

			appendString = new StringBuilder(32);
			appendString.append("交往过");
			appendString.append(man.gf_count);
			appendString.append("人 | ");
			// Score and post counts are added into a single review count.
			appendString.append(man.scoreCount + man.baoliaoCount);
			appendString.append("条点评，浏览");
			appendString.append(man.viewCount);
			appendString.append("次");
			holder.txtContent.setText(appendString.toString());
		}

		// A negative score is shown as "负分" instead of a number.
		if (man.score >= 0) holder.txtScore.setText(String.valueOf(man.score));
		else holder.txtScore.setText("负分");

		// The star value picks one colour and heart set by band. For example, 3.5 falls in the
		// ">3" band and uses heart_4 and score4.
		final float score = man.getStar();

		int half;
		int full;
		int color;
		if (score > 4) {
			half = R.drawable.heart_5_half;
			full = R.drawable.heart_5;
			color = R.color.score5;
		} else if (score > 3) {
			half = R.drawable.heart_4_half;
			full = R.drawable.heart_4;
			color = R.color.score4;
		} else if (score > 2) {
			half = R.drawable.heart_3_half;
			full = R.drawable.heart_3;
			color = R.color.score3;
		} else if (score > 1) {
			half = R.drawable.heart_2_half;
			full = R.drawable.heart_2;
			color = R.color.score2;
		} else {
			half = R.drawable.heart_1_half;
			full = R.drawable.heart_1;
			color = R.color.score1;
		}

		final Resources res = context.getResources();

		holder.txtScore.setTextColor(res.getColor(color));

		final Drawable drawable_half = res.getDrawable(half);
		final Drawable drawable_full = res.getDrawable(full);

		// Full hearts fill the indexes below the whole part. A half heart appears only when the
		// fractional part is exactly 0.5. For example, 3.5 gives three full hearts, one half heart
		// and one empty slot; 3.7 gives three full hearts and no half heart.
		for (int i = 0; i < 5; i++) {
			if (i < (int) score) holder.stars[i].setImageDrawable(drawable_full);
			else if (i == (int) score && score % 1 == 0.5f) holder.stars[i].setImageDrawable(drawable_half);
			else holder.stars[i].setImageDrawable(null);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// A missing feed or type falls back to the post layout, and only the type "score" selects
		// layout 1.
		final Feed feed = getItem(position);

		if (feed == null || feed.type == null) return 0;
		else if (feed.type.equals("score")) return 1;
		else return 0;
	}

	/**
	 * 爆料的容器
	 */
	private static final class BaoliaoHolder extends Holder {
		ImageView userAvatar;
		TextView userRelation;
		TextView userName;
		TextView time;
		TextView content;
		LoadingImageView feedPicture;
		TextView like;
		TextView comment;
		View showContent;
		View hideContent;
		TextView applyingContent;
		View btnShare;
		/**
		 * Its tag holds the row position, which the click handler and the timer callbacks both
		 * compare against.
		 */
		TextView record_sec;
	}

	/**
	 * 记分的容器
	 */
	private static final class ScoreHolder extends Holder {
		ImageView userAvatar;
		TextView userRelation;
		TextView userName;
		TextView time;
		TextView like;
		View btnShare;
		TextView comment;
		/**
		 * A ViewGroup here because setScoreHolder adds and removes the score layouts as its
		 * children.
		 */
		ViewGroup showContent;
		TextView hideContent;
		TextView applyingContent;
	}

	/**
	 * Views of the person block that both row layouts share, filled by initManViews.
	 */
	private static class Holder {
		TextView txtContent;

		View manLay;
		TextView txtName;
		TextView txtScore;
		ImageView manAvatar;
		View labelLay;
		/**
		 * Sizes match setMan's loops: four tag labels and five heart slots.
		 */
		final TextView[] labelsTextView = new TextView[4];
		final ImageView[] stars = new ImageView[5];
	}
}
