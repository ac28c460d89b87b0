/*
 * Shows one topic as a header view (title, author, mixed text and picture content, an optional
 * audio clip, a like count and an optional linked man card) above a pull-to-refresh list of its
 * comments. onCreate builds the views, then startTopicShowTask starts the topic fetch and the
 * first comments fetch one after the other without waiting. Each task's completion callback
 * updates the header or the adapter. The topic field is shared state that the praise, favourite,
 * delete, reply and share paths read or replace, and changes are reported to the caller through
 * setResult with the incoming "position" extra. Context menus on the more button and on list rows
 * are told apart in onContextItemSelected by group id.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.adapter.TopicCommentAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.bean.TopicContent;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.AudioPlayManager.AudioPlayListener;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.result.CommentsResult;
import com.jalvovik.weimi.task.CommentDeleteTask;
import com.jalvovik.weimi.task.GoodsShareTask;
import com.jalvovik.weimi.task.ReportSubmitTask;
import com.jalvovik.weimi.task.ReportSubmitTask.ReportSubmitRequest;
import com.jalvovik.weimi.task.feed.FeedPraiseTask.FeedPraiseRequest;
import com.jalvovik.weimi.task.topic.TopicDeleteTask;
import com.jalvovik.weimi.task.topic.TopicDeleteTask.TopicDeleteRequest;
import com.jalvovik.weimi.task.topic.TopicFavAddTask;
import com.jalvovik.weimi.task.topic.TopicFavDelTask;
import com.jalvovik.weimi.task.topic.TopicGetCommentsTask;
import com.jalvovik.weimi.task.topic.TopicGetCommentsTask.TopicGetCommentsRequest;
import com.jalvovik.weimi.task.topic.TopicPraiseTask;
import com.jalvovik.weimi.task.topic.TopicReportTask;
import com.jalvovik.weimi.task.topic.TopicShowTask;
import com.jalvovik.weimi.task.topic.TopicShowTask.TopicShowRequest;
import com.jalvovik.weimi.task.user.UserAddFriendTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ShareUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;
import com.jalvovik.weimi.widget.LoadingImageView;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class TopicDetailActivity extends AbsActivity {

	/**
	 * Container inside the header that holds one view per content item; setHeadView empties it
	 * before refilling, so repeated calls do not duplicate views.
	 */
	private ViewGroup contentLayout;
	private FreshListView listView;
	private View headView, btnLike, btn_more;
	private TextView likeView, record_sec;
	private Topic topic;
	/**
	 * Last non-empty description seen by setHeadView; after a reply returns with request code
	 * 10000 it is written back into topic.description.
	 */
	private String description;
	private TopicCommentAdapter adapter;
	/**
	 * Comment index (header rows already subtracted) saved when a row menu is built; the group 4
	 * report handler reads it.
	 */
	private int selectedPosition;
	private User session;
	/**
	 * Created once in startTopicGetCommentsTask and then reused; refresh, load-more and the sort
	 * menu items change its request's offset and order_by before each start. None of those
	 * handlers checks it for null, so it must exist before they run.
	 */
	private TopicGetCommentsTask topicGetCommentsTask;
	private UserAddFriendTask addFriendTask;
	/**
	 * One request object shared by every add-friend action; friendid and from are overwritten
	 * before each start.
	 */
	private UserAddFriendTask.UserFriendRequest addFriendRequest = new UserAddFriendTask.UserFriendRequest(null);
	/**
	 * Passed to the comment adapter as well, so header and rows use one player; finish and
	 * onDestroy both stop it.
	 */
	private AudioPlayManager audioPlayManager = new AudioPlayManager();
	/**
	 * Seconds shown on record_sec during playback; onPlayComplete resets it to 0.
	 */
	private int second = 0;
	/**
	 * Posted once a second while audio plays. It shows the current count and then increments it
	 * until it reaches the Integer.valueOf of topic.audioSeconds. If that value is 3, the label
	 * reads 0'', 1'', 2'', 3'' and then stays at 3''.
	 */
	private Runnable audioPlayRunnable = new Runnable() {
		public void run() {
			record_sec.setText(second + "''");
			if (second < Integer.valueOf(topic.audioSeconds)) {
				second++;
			}
		}
	};

	private FeedPraiseRequest praiseRequest;
	private TopicPraiseTask praiseTask;
	private TextView txtDescription;
	/**
	 * 150 dp converted to pixels; used both as the maximum display height of content images and as
	 * the height passed to the image download.
	 */
	private int maxHeight = DipUtil.getIntDip(150);
	/**
	 * Shared click handler that dispatches on the clicked view's id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView:
				// getImageView stores each picture's URL in this tag key.
				String imgBig = (String) v.getTag(R.id.imageView);
				Intent intent = new Intent(TopicDetailActivity.this, ImageActivity.class);
				intent.putExtra("image_big", imgBig);
				startActivity(intent);
				return;
			case R.id.btn_more:
				// btn_more is registered for context menus in init, so this opens the menu that
				// onCreateContextMenu builds for it.
				v.showContextMenu();
				return;
			case R.id.btn_man:
				if (topic != null && topic.man != null) {
					intent = new Intent(TopicDetailActivity.this, ManFeedListActivity.class).putExtra("man", topic.man);
					// The man screen can return an updated man under request code 10001;
					// onActivityResult copies it into the header and the matching comments.
					startActivityForResult(intent, 10001);
				}
				return;
			case R.id.btn_reply:
			case R.id.comment://我也要评论一个
				startActivityForResult(
						new Intent(TopicDetailActivity.this, TopicReplyActivity.class).putExtra("topic", topic), 10000);
				return;
			case R.id.record_sec:
				// playOrStop receives a new listener on each click. The listener owns its timer,
				// which fires from 0 ms and then every 1000 ms on a background thread. It posts
				// audioPlayRunnable to record_sec so the label changes on the UI thread.
				audioPlayManager.playOrStop(topic.audio, new AudioPlayListener() {
					private Timer timer;

					@Override
					public void onPlayStart() {
						record_sec.setSelected(true);
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								if (record_sec != null) {
									record_sec.postDelayed(audioPlayRunnable, 0);
								}
							}
						}, 0, 1000);
					}

					@Override
					public void onPlayComplete() {
						// Resets the counter and stops the timer so the next playback starts from
						// 0, then restores the full length label.
						second = 0;
						if (timer != null) {
							timer.cancel();
						}
						record_sec.setText(topic.audioSeconds + "''");
						record_sec.setSelected(false);
					}
				});
				return;
			case R.id.btnLike:
				// The praise task is built once and reused. The isSending check ignores taps while
				// a request is in flight.
				if (praiseTask == null) {
					praiseRequest = new FeedPraiseRequest();
					praiseTask = new TopicPraiseTask((Activity) v.getContext(), praiseRequest,
							new OnTaskCompleteListener<Topic>() {

								@Override
								public void onComplete(Topic result) {
									// Only a 200 praise status replaces the local topic; other
									// results leave the count and button state unchanged.
									if (result.praiseStatusCode == 200) {
										topic = result;
										topic.praised = result.praised;
										topic.praise = result.praise;
										likeView.setText(topic.praise + "");
										btnLike.setSelected(topic.praised);
									}
								}
							});
				}
				if (!praiseTask.isSending) {
					// The id is set on each tap because topic may have been replaced since the
					// task was built.
					praiseRequest.id = topic.id;
					praiseTask.start();
				}
				return;
			}
		}
	};

	/**
	 * init must run first because it sets listView and topic, which initHeaderView uses.
	 * initListeners needs headView and btnLike from initHeaderView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		init();
		initHeaderView();
		initListeners();
		startTopicShowTask();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled reply or man screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:
				// A new reply is applied locally instead of reloading: both counters go up and the
				// returned comment is inserted into the adapter.
				topic.commentCount++;
				topic.description = description;
				adapter.comments_count++;
				Comment comment = (Comment) data.getSerializableExtra("comment");
				// An empty adapter gets a fresh list so the add calls below have one to insert
				// into.
				if (adapter.getCount() == 0) {
					adapter.list = new ArrayList<Comment>();
				}
				// In newest-first order the reply goes to the top. In oldest-first order it is
				// appended only when no more pages remain; otherwise it will arrive when paging
				// reaches the end.
				if (((TopicGetCommentsRequest) topicGetCommentsTask.request).order_by.equals("DESC")) {
					adapter.list.add(0, comment);
					adapter.notifyDataSetChanged();
				} else if (!listView.isHasMore()) {
					adapter.list.add(comment);
					adapter.notifyDataSetChanged();
				}
				((TextView) headView.findViewById(R.id.comment_count)).setText(String.valueOf(topic.commentCount));
				Intent intent = new Intent();
				intent.putExtra("topic", topic);
				// Echoes the caller's position (-1 if none was given) with the updated topic so
				// the caller can refresh that row.
				intent.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK, intent);
				return;
			case 10001:
				if (data != null) {
					Man man = (Man) data.getSerializableExtra("man"); //回到界面后与上一个界面的数据保持一致
					if (man != null) {
						// The header card is replaced only when the returned man has the same id;
						// comments by that man are updated in the loop below.
						if (topic.man != null && topic.man.id.equals(man.id)) {
							topic.man = man;
							setMan();
						}
						if (adapter != null && adapter.list != null) {
							for (Comment comment2 : adapter.list) {
								if (comment2.man != null && comment2.man.id.equals(man.id)) {
									comment2.man = man;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
				return;
			}

		}
	}

	private void init() {
		// topic may be null here when the screen was opened with only an "id" extra;
		// startTopicShowTask then loads it.
		session = SessionUtil.getPreferencesUser();
		topic = (Topic) getIntent().getSerializableExtra("topic");
		listView = (FreshListView) findViewById(R.id.list);
		btn_more = findViewById(R.id.btn_more);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_long));
		listView.setDividerHeight(DipUtil.getIntDip(1));
		// Both the more button and the list rows get context menus, built in onCreateContextMenu.
		registerForContextMenu(btn_more);
		registerForContextMenu(listView);
	}

	private void initHeaderView() {
		headView = LayoutInflater.from(this).inflate(R.layout.topic_detail_head, null);
		record_sec = (TextView) headView.findViewById(R.id.record_sec);
		likeView = (TextView) headView.findViewById(R.id.topic_like);
		btnLike = headView.findViewById(R.id.btnLike);
		txtDescription = (TextView) headView.findViewById(R.id.description);
		contentLayout = (ViewGroup) headView.findViewById(R.id.content);
		// The header is added as a non-selectable row before setAdapter, so adapter positions are
		// offset by getHeaderViewsCount.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter = new TopicCommentAdapter(audioPlayManager));
		// With a topic from the intent the header fills immediately; otherwise it fills when
		// TopicShowTask completes.
		if (topic != null) {
			setHeadView();
		}
	}

	/**
	 * Runs for the intent's topic and again for the fetched one, so each step overwrites rather
	 * than adds.
	 */
	private void setHeadView() {
		if (topic.audio != null) {
			record_sec = (TextView) headView.findViewById(R.id.record_sec);
			record_sec.setText(topic.audioSeconds + "''");
			record_sec.setVisibility(View.VISIBLE);
			AudioLoaderManager.download(topic.audio);
			record_sec.setOnClickListener(onClickListener);
		}
		// Keeps the earlier description when the new topic has an empty one.
		if (topic.description != null && topic.description.length() > 0) {
			description = topic.description;
		}
		likeView.setText(String.valueOf(topic.praise));
		btnLike.setSelected(topic.praised);
		adapter.topic = topic;
		TextView title = (TextView) headView.findViewById(R.id.title);
		title.getPaint().setFakeBoldText(true);
		title.setText(topic.title);
		((TextView) headView.findViewById(R.id.from)).setText("来自 " + topic.user.getTopicNick());
		contentLayout.removeAllViews();
		// Without structured content, the plain description is shown and the content container
		// hidden. Otherwise each item with type "pic" becomes an image, and any other item becomes
		// a TextView whose value is parsed by FaceManager.
		if (topic.content == null) {
			txtDescription.setText(topic.description);
			headView.findViewById(R.id.content).setVisibility(View.GONE);
		} else {
			headView.findViewById(R.id.content).setVisibility(View.VISIBLE);
			headView.findViewById(R.id.description).setVisibility(View.GONE);
			int size = topic.content.size();
			for (int i = 0; i < size; i++) {
				TopicContent t = topic.content.get(i);
				if ("pic".equals(t.type)) {
					contentLayout.addView(getImageView(t.value));
				} else {
					TextView textView = getTextView();
					textView.setText(FaceManager.parse(t.value));
					contentLayout.addView(textView);
				}
			}
		}
		// Runs after the content views are built so the new TextViews get the preferred size.
		// createdAt is then multiplied by 1000 as a long, which treats it as seconds.
		changeTextSize();
		((TextView) headView.findViewById(R.id.date)).setText(DateUtil.getChatTime(topic.createdAt * 1000l));
		((TextView) headView.findViewById(R.id.comment_count)).setText(String.valueOf(topic.commentCount));
		setMan();
	}

	/**
	 * "size_big" selects the text_big dimension and any other stored value selects text_normal.
	 * The size is applied in pixels to the description and to each TextView child of
	 * contentLayout; image children are skipped.
	 */
	private void changeTextSize() {
		float textSize;
		if (PreferencesUtil.readStringPreferences("text_size").equals("size_big")) {
			textSize = getResources().getDimension(R.dimen.text_big);
		} else {
			textSize = getResources().getDimension(R.dimen.text_normal);
		}
		txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int size = contentLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = contentLayout.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	/**
	 * The first call inflates the view stub. The stub is then gone from the tree, so later calls
	 * find null and look up btn_man, the id set on the inflated view at the end of this method.
	 */
	private void setMan() {
		if (topic != null && topic.man != null) {
			View tempView;
			ViewStub viewStub = (ViewStub) headView.findViewById(R.id.viewStub);
			if (viewStub != null) {
				tempView = viewStub.inflate();
			} else {
				tempView = headView.findViewById(R.id.btn_man);
			}
			Man man = topic.man;
			TextView txtContent = (TextView) tempView.findViewById(R.id.txtContent);
			TextView txtScore = (TextView) tempView.findViewById(R.id.txtScore);
			ImageView imageView = (ImageView) tempView.findViewById(R.id.imageView);
			TextView txtName = (TextView) tempView.findViewById(R.id.txtName);
			TextView[] label = new TextView[4];
			label[0] = (TextView) tempView.findViewById(R.id.label1);
			label[1] = (TextView) tempView.findViewById(R.id.label2);
			label[2] = (TextView) tempView.findViewById(R.id.label3);
			label[3] = (TextView) tempView.findViewById(R.id.label4);
			ImageView[] star = new ImageView[5];
			star[0] = (ImageView) tempView.findViewById(R.id.star_1);
			star[1] = (ImageView) tempView.findViewById(R.id.star_2);
			star[2] = (ImageView) tempView.findViewById(R.id.star_3);
			star[3] = (ImageView) tempView.findViewById(R.id.star_4);
			star[4] = (ImageView) tempView.findViewById(R.id.star_5);
			txtName.setText(man.name);
			AsyncImageManager.downloadAsync(imageView, man.avatar);
			// Builds the summary line. With gf_count 2, scoreCount 5, baoliaoCount 3 and viewCount
			// 40 it reads "交往过2人 | 8条点评，浏览40次".
			StringBuilder builder = new StringBuilder(32);
			builder.append("交往过");
			builder.append(man.gf_count);
			builder.append("人 | ");
			builder.append(man.scoreCount + man.baoliaoCount);
			builder.append("条点评，浏览");
			builder.append(man.viewCount);
			builder.append("次");
			txtContent.setText(builder.toString());
			int i = 0;
			int tagSize = man.tags.size();
			// Four label slots: the first min(4, tag count) show "name(supportCount)" and the rest
			// are hidden. With two tags, label1 and label2 show and label3 and label4 are gone;
			// tags past the fourth are never shown.
			for (; i < 4; i++) {
				if (i < tagSize) {
					Tag tag = man.tags.get(i);
					if (label[i].getVisibility() != View.VISIBLE) {
						label[i].setVisibility(View.VISIBLE);
					}
					StringBuilder tagBuilder = new StringBuilder(16);
					tagBuilder.append(tag.name);
					tagBuilder.append("(");
					tagBuilder.append(tag.supportCount);
					tagBuilder.append(")");
					label[i].setText(tagBuilder.toString());
				} else if (label[i].getVisibility() == View.VISIBLE) {
					label[i].setVisibility(View.GONE);
				}
			}

			// A negative score shows the text 负分 instead of a number.
			if (man.score >= 0) {
				txtScore.setText(String.valueOf(man.score));
			} else {
				txtScore.setText("负分");
			}
			float score = man.getStar();
			int resHalfId;
			int resId;
			int colorId;
			// The star value picks both the heart drawables and the score colour: above 4 uses set
			// 5, above 3 set 4, and so on, with 1 or less using set 1. A value of 3.5 uses set 4.
			if (score > 4) {
				resHalfId = R.drawable.heart_5_half;
				resId = R.drawable.heart_5;
				colorId = R.color.score5;
			} else if (score > 3) {
				resHalfId = R.drawable.heart_4_half;
				resId = R.drawable.heart_4;
				colorId = R.color.score4;
			} else if (score > 2) {
				resHalfId = R.drawable.heart_3_half;
				resId = R.drawable.heart_3;
				colorId = R.color.score3;
			} else if (score > 1) {
				resHalfId = R.drawable.heart_2_half;
				resId = R.drawable.heart_2;
				colorId = R.color.score2;
			} else {
				resHalfId = R.drawable.heart_1_half;
				resId = R.drawable.heart_1;
				colorId = R.color.score1;
			}
			txtScore.setTextColor(getResources().getColor(colorId));
			Drawable drawable_half = getResources().getDrawable(resHalfId);
			Drawable drawable_full = getResources().getDrawable(resId);
			// The first (int)score slots get a full heart. The next slot gets a half heart only
			// when the fraction is exactly 0.5, and the rest are cleared. For 3.5 that gives three
			// full hearts, one half and one empty; for 3.2 it gives three full and two empty.
			for (i = 0; i < 5; i++) {
				if (i < (int) score) {
					star[i].setImageDrawable(drawable_full);
				} else if (i == (int) score && score % 1.0f == 0.5f) {
					star[i].setImageDrawable(drawable_half);
				} else {
					star[i].setImageDrawable(null);
				}
			}
			// Gives the inflated card the btn_man id, which the click handler and the next setMan
			// lookup rely on.
			tempView.setId(R.id.btn_man);
			tempView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Builds one picture for the header content. It is capped at maxHeight with bounds adjusted,
	 * and a click opens ImageActivity with the same URL as "image_big". The download is requested
	 * with width 0 and height maxHeight.
	 */
	public View getImageView(String value) {
		LoadingImageView imageView = new LoadingImageView(this);
		imageView.getImageView().setBackgroundResource(R.drawable.baoliao_pic_bg);
		imageView.getImageView().setMaxHeight(maxHeight);
		imageView.getImageView().setAdjustViewBounds(true);
		imageView.setOnClickListener(onClickListener);
		imageView.setId(R.id.imageView);
		imageView.setTag(R.id.imageView, value);
		AsyncImageManager.downloadAsync(imageView.getImageView(), value, 0, maxHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DipUtil.getIntDip(5);
		imageView.setLayoutParams(params);
		return imageView;
	}

	private TextView getTextView() {
		TextView textView = new TextView(this);
		textView.setTextColor(getResources().getColor(R.color.item_content));
		return textView;
	}

	/**
	 * Stops playback as soon as the screen is closed, not only when it is destroyed.
	 */
	public void finish() {
		audioPlayManager.stop();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		audioPlayManager.stop();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.btn_more:
			if (topic == null) {
				break;
			}
			// session is dereferenced here without a null check.
			if (session.id.equals(topic.user.id)) {
				menu.add(0, 0, 0, "回复");
				menu.add(0, 1, 0, "删除这个帖子");
				menu.add(0, 2, 0, "新回复在前面");
				menu.add(0, 3, 0, "旧回复在前面");
				if (PreferencesUtil.readStringPreferences("text_size").equals("size_big")) {
					menu.add(0, 6, 0, "切换文字大小：大");
				} else {
					menu.add(0, 6, 0, "切换文字大小：中");
				}
				if (topic.fav) {
					menu.add(0, 4, 0, "取消收藏");
				} else {
					menu.add(0, 5, 0, "收藏");
				}
			} else {
				menu.add(1, 0, 0, "回复");
				SubMenu subMenu = menu.addSubMenu(-1, -1, 0, "举报");
				subMenu.add(6, 0, 0, "举报不良帖子");
				subMenu.add(6, 1, 0, "举报男人、人妖");
				menu.add(1, 3, 0, "新回复在前面");
				menu.add(1, 4, 0, "旧回复在前面");
				if (PreferencesUtil.readStringPreferences("text_size").equals("size_big")) {
					menu.add(0, 6, 0, "减少字体大小");
				} else {
					menu.add(0, 6, 0, "增加字体大小");
				}
				if (topic.fav) {
					menu.add(1, 5, 0, "取消收藏");
				} else {
					menu.add(1, 6, 0, "收藏");
				}
			}
			SubMenu subMenu = menu.addSubMenu(-1, -1, 0, "分享到微信/QQ");
			subMenu.add(5, 0, 0, "微信好友");
			subMenu.add(5, 1, 0, "微信朋友圈");
			subMenu.add(5, 2, 0, "QQ");
			break;
		default:
			// List rows and the header both arrive here with adapter menu info. Subtracting the
			// header count gives a comment index, and a negative index means the header itself.
			// For the header, group 3 acts on the topic's author; for a comment row, group 2 and
			// the group 4 report submenu act on that comment.
			if (menuInfo instanceof AdapterContextMenuInfo) {
				int position = ((AdapterContextMenuInfo) menuInfo).position - listView.getHeaderViewsCount();
				if (position >= 0) {
					selectedPosition = position;
					SubMenu subMenu2 = menu.addSubMenu(-1, -1, 0, "举报她");
					subMenu2.add(4, 0, 0, "举报广告");
					subMenu2.add(4, 1, 0, "举报色情内容");
					subMenu2.add(4, 2, 0, "举报男人、人妖");
					menu.add(2, 0, 0, "申请加她为闺蜜");
					menu.add(2, 1, 0, "回复她");
					Comment comment = adapter.getItem(position);
					// Delete is offered only on the signed-in user's own comments.
					if (session != null && comment.user != null && session.id.equals(comment.user.id)) {
						menu.add(2, 2, 0, "删除");
					}
				} else {
					menu.add(3, 0, 0, "申请加她为闺蜜");
					menu.add(3, 1, 0, "回复她");
				}
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Dispatches first by group id, because item ids repeat with different meanings across
		// groups.
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 1:
				Dialog d = new AlertDialog.Builder(this).setTitle("确认删除？").setPositiveButton("确认", new DialogInterface.OnClickListener() {//删帖子，确定按钮
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new TopicDeleteTask(TopicDetailActivity.this,
										new TopicDeleteRequest(topic.id), new OnTaskCompleteListener<Integer>() {
											@Override
											public void onComplete(Integer result) {
												Intent intent = new Intent();
												intent.putExtra("action", "delete");
												intent.putExtra("position", getIntent().getIntExtra("position", -1));
												setResult(RESULT_OK, intent);
												finish();
											}
										}).start();
							}
						}).setNegativeButton("取消", null).create();//删帖子，弹出对话框，取消按钮
				d.setCanceledOnTouchOutside(true);
				d.show();
				return true;
			case 2:
				// Changing the order sets it on both the request and the adapter, resets the
				// offset and reloads from the first page, so the list is replaced rather than
				// appended to.
				TopicGetCommentsRequest request = (TopicGetCommentsRequest) topicGetCommentsTask.request;
				request.order_by = "DESC";
				adapter.order_by = "DESC";
				request.offset = 0;
				topicGetCommentsTask.start();
				return true;
			case 4:
				startTopicFavDelTask();
				return true;
			case 5:
				startTopicFavAddTask();
				return true;
			case 3:
				request = (TopicGetCommentsRequest) topicGetCommentsTask.request;
				request.order_by = "ASC";
				adapter.order_by = "ASC";
				request.offset = 0;
				topicGetCommentsTask.start();
				return true;
			case 0:
				startActivityForResult(
						new Intent(this, TopicReplyActivity.class).putExtra("topic", topic), 10000);
				return true;
			case 6:
				// Flips the stored size, applies it to the header, then notifies the adapter so
				// visible rows redraw with the new size.
				if (PreferencesUtil.readStringPreferences("text_size").equals("size_big")) {
					PreferencesUtil.writeStringPreferences("text_size", "size_normal");
				} else {
					PreferencesUtil.writeStringPreferences("text_size", "size_big");
				}
				changeTextSize();
				adapter.notifyDataSetChanged();
				return true;
			}
			break;
		case 1:
			switch (item.getItemId()) {
			case 5:
				startTopicFavDelTask();
				return true;
			case 6:
				startTopicFavAddTask();
				return true;
			case 3:
				TopicGetCommentsRequest request = (TopicGetCommentsRequest) topicGetCommentsTask.request;
				request.order_by = "DESC";
				adapter.order_by = "DESC";
				request.offset = 0;
				topicGetCommentsTask.start();
				return true;
			case 4:
				request = (TopicGetCommentsRequest) topicGetCommentsTask.request;
				request.order_by = "ASC";
				adapter.order_by = "ASC";
				request.offset = 0;
				topicGetCommentsTask.start();
				return true;
			case 0:
				startActivityForResult(
						new Intent(this, TopicReplyActivity.class).putExtra("topic", topic), 10000);
				return true;
			}
			break;
		case 3:
			switch (item.getItemId()) {
			case 0:
				// The header row's menu targets the topic's author.
				addFriendRequest.friendid = topic.user.id;
				addFriendRequest.from = "topic";
				startUserAddFriendTask();
				return true;
			case 1:
				startActivityForResult(
						new Intent(this, TopicReplyActivity.class).putExtra("topic", topic), 10000);
				return true;
			}
			break;
		case 2:
			// The comment index is recomputed from the selected item's menu info, the same way as
			// when the menu was built.
			int position = ((AdapterContextMenuInfo) item.getMenuInfo()).position - listView.getHeaderViewsCount();
			switch (item.getItemId()) {
			case 0:
				addFriendRequest.friendid = adapter.getItem(position).user.id;
				addFriendRequest.from = "topic";
				startUserAddFriendTask();
				return true;
			case 1:
				Intent intent = new Intent(this, TopicReplyActivity.class);
				// Replying to a comment passes that comment and its floor along with the topic.
				intent.putExtra("floor", adapter.getFloor(position));
				intent.putExtra("comment", adapter.getItem(position));
				intent.putExtra("topic", topic);
				startActivityForResult(intent, 10000);
				return true;
			case 2:
				Dialog d = new AlertDialog.Builder(this).setTitle("确认删除？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a confirmed delete and a successful task, both counters are
						// decremented and the row is removed by index. The header count is then
						// refreshed and a result set so the caller sees the new count. On failure
						// only an error toast is shown.
						new CommentDeleteTask(TopicDetailActivity.this, new CommentDeleteTask.CommentDeleteRequest(
								adapter.getItem(position).id), new OnTaskCompleteListener<Boolean>() {
							@Override
							public void onComplete(Boolean result) {
								ToastUtil.showOkToast("删除成功！");
								adapter.comments_count--;
								topic.commentCount--;
								adapter.list.remove(position);
								adapter.notifyDataSetChanged();
								((TextView) headView.findViewById(R.id.comment_count)).setText(String.valueOf(topic.commentCount));
								Intent data = new Intent();
								data.putExtra("topic", topic);
								data.putExtra("position", getIntent().getIntExtra("position", -1));
								setResult(RESULT_OK, data);
							}

							@Override
							public void onFailed(String error) {
								ToastUtil.showErrorToast(error);
							}
						}).start();
					}
				}).setNegativeButton("取消", null).create();
				d.setCanceledOnTouchOutside(true);
				d.show();
				return true;
			}
			break;
		case 4:
			// Report reason by item id; it stays an empty string if the id matches none.
			String c = "";
			switch (item.getItemId()) {
			case 0:
				c = "广告";
				break;
			case 1:
				c = "色情内容";
				break;
			case 2:
				c = "男人、人妖";
				break;
			}
			// Uses the index saved in onCreateContextMenu rather than this item's menu info.
			new ReportSubmitTask(this, new ReportSubmitRequest(adapter.getItem(selectedPosition).id, c,
					"comment"), new OnTaskCompleteListener<Integer>() {

				@Override
				public void onComplete(Integer result) {
					ToastUtil.showOkToast("举报成功！");
				}

				@Override
				public void onFailed(String error) {
					ToastUtil.showErrorToast(error);
				}
			}).start();
			return true;
		case 5:
			// The share text joins every non-picture content item, each followed by a newline.
			// Content [text "a", pic, text "b"] gives "a\nb\n". The image is the cached app icon
			// path, which is null if the copy failed.
			String title = topic.title + " | 薇蜜话题";
			String imagePath = getImagePathSmall();
			StringBuilder builder = new StringBuilder();
			if (topic.content != null) {
				for (TopicContent content : topic.content) {
					if (!content.type.equals("pic")) {
						builder.append(content.value);
						builder.append("\n");
					}
				}
			}
			String text = builder.toString();
			Platform platform;
			switch (item.getItemId()) {
			case 0:
				platform = ShareSDK.getPlatform(this, Wechat.NAME);
				// An invalid platform shows an error toast and nothing is shared.
				if (!platform.isValid()) {
					ToastUtil.showErrorToast("微信未安装或版本过低");
					break;
				}
				Wechat.ShareParams wechatParams = new Wechat.ShareParams();
				wechatParams.title = title;
				wechatParams.url = topic.url;
				wechatParams.text = text;
				wechatParams.imagePath = imagePath;
				// Both WeChat targets share a webpage pointing at topic.url; the QQ branch passes
				// the link as titleUrl instead.
				wechatParams.shareType = Platform.SHARE_WEBPAGE;
				platform.setPlatformActionListener(new WmWeiboActionListener());
				platform.share(wechatParams);
				break;
			case 1:
				platform = ShareSDK.getPlatform(this, WechatMoments.NAME);
				if (!platform.isValid()) {
					ToastUtil.showErrorToast("微信未安装或版本过低");
					break;
				}
				WechatMoments.ShareParams momentParams = new WechatMoments.ShareParams();
				momentParams.title = title;
				momentParams.url = topic.url;
				momentParams.text = text;
				momentParams.imagePath = imagePath;
				momentParams.shareType = Platform.SHARE_WEBPAGE;
				platform.setPlatformActionListener(new WmWeiboActionListener());
				platform.share(momentParams);
				break;
			case 2:
				platform = ShareSDK.getPlatform(this, QQ.NAME);
				if (!platform.isValid()) {
					ToastUtil.showErrorToast("QQ未安装或版本过低");
					break;
				}
				QQ.ShareParams qqParams = new QQ.ShareParams();
				qqParams.imagePath = imagePath;
				qqParams.text = text;
				qqParams.title = title;
				qqParams.titleUrl = topic.url;
				platform.setPlatformActionListener(new WmWeiboActionListener());
				platform.share(qqParams);
				break;
			}
			// Every share item is treated as handled, including when the platform check fails.
			return true;
		case 6:
			switch (item.getItemId()) {
			case 0:
				// Both topic reports send the topic id with a fixed reason string and show a toast
				// on success or failure.
				new TopicReportTask(this, new TopicReportTask.TopicReportRequest(topic.id, "不良帖子"),
						new OnTaskCompleteListener<Integer>() {

							@Override
							public void onComplete(Integer result) {
								ToastUtil.showOkToast("举报成功！");
							}

							@Override
							public void onFailed(String error) {
								ToastUtil.showErrorToast(error);
							}
						}).start();
				return true;
			case 1:
				new TopicReportTask(this, new TopicReportTask.TopicReportRequest(topic.id, "男人、人妖"),
						new OnTaskCompleteListener<Integer>() {

							@Override
							public void onComplete(Integer result) {
								ToastUtil.showOkToast("举报成功！");
							}

							@Override
							public void onFailed(String error) {
								ToastUtil.showErrorToast(error);
							}
						}).start();
				return true;
			}
			break;
		}
		// Items that match no case are also reported as handled.
		return true;
	}

	/**
	 * Copies the bundled icon to the cache once and returns that path for share previews. Later
	 * calls reuse the existing file; a copy error deletes the partial file and returns null.
	 */
	private String getImagePathSmall() {
		String imgSmall = WeimiApplication.getCachePath() + "/pic.png";
		File file = new File(imgSmall);
		if (!file.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = getResources().openRawResource(R.drawable.ico_big);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB chunks until read returns 0 or -1.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				// The streams are closed here on success and again in finally by closeQuietly,
				// which also covers the error path.
				fos.close();
				is.close();
			} catch (Throwable t) {
				t.printStackTrace();
				imgSmall = null;
				file.delete();
			} finally {
				ShareUtil.closeQuietly(fos);
				ShareUtil.closeQuietly(is);
			}
		}
		return imgSmall;
	}

	/**
	 * Wires click, refresh, load-more and row-click handlers. headView gets a listener twice, and
	 * the second one set below replaces the first, so a header click opens the context menu.
	 */
	private void initListeners() {
		findViewById(R.id.btn_reply).setOnClickListener(onClickListener);
		btn_more.setOnClickListener(onClickListener);
		headView.setOnClickListener(onClickListener);
		headView.findViewById(R.id.comment).setOnClickListener(onClickListener);
		btnLike.setOnClickListener(onClickListener);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				((TopicGetCommentsRequest) topicGetCommentsTask.request).offset = 0;
				topicGetCommentsTask.start();
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				TopicGetCommentsRequest request = (TopicGetCommentsRequest) topicGetCommentsTask.request;
				// Load-more uses the number of loaded comments as the offset, so with 24 loaded it
				// asks from 24. start(true) ends in onLoadMoreComplete, which appends.
				request.offset = adapter.list.size();
				topicGetCommentsTask.start(true);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Tapping a row opens the same context menu as a long press.
				view.showContextMenu();
			}
		});
		headView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
	}

	/**
	 * The task is built once and reused with addFriendRequest, which callers fill in before
	 * calling this. Result 10000 shows a success toast. Result 12003 offers a share to WeChat
	 * friends; when that share completes it records the flag, starts GoodsShareTask and retries
	 * the same request. Other results are ignored.
	 */
	private void startUserAddFriendTask() {
		if (addFriendTask == null) {
			addFriendTask = new UserAddFriendTask(this, addFriendRequest, new OnTaskCompleteListener<Integer>() {
				@Override
				public void onComplete(Integer result) {
					switch (result) {
					case 10000:
						ToastUtil.showOkToast("申请成功，她接受的话就可以了~");
						break;
					case 12003:
						Dialog dialog = new AlertDialog.Builder(TopicDetailActivity.this)
								.setMessage("目前最多可以拥有4位闺蜜，分享薇蜜到微信朋友圈后可增加上限到8位")
								.setPositiveButton("分享", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ShareSDK.initSDK(getApplicationContext());
										ShareUtil.shareToWeixinFriends(new WmWeiboActionListener() {
											public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
												super.onComplete(arg0, arg1, arg2);
												PreferencesUtil.writeBooleanPreferences("weixin_shared", true);
												new GoodsShareTask(TopicDetailActivity.this).start();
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
			});
		}
		addFriendTask.start();
	}

	/**
	 * The id comes from the intent's topic if there is one, otherwise from the "id" extra. The
	 * topic fetch refreshes the header when done, and the comments fetch for the same id starts
	 * immediately.
	 */
	private void startTopicShowTask() {
		String id;
		if (topic != null) {
			id = topic.id;
		} else {
			id = getIntent().getStringExtra("id");
		}
		new TopicShowTask(this, new TopicShowRequest(id), new OnTaskCompleteListener<Topic>() {
			@Override
			public void onComplete(Topic result) {
				topic = result;
				setHeadView();
			}
		}).start();
		startTopicGetCommentsTask(id);
	}

	/**
	 * Setting fav locally makes the next more-menu offer the opposite action without a reload.
	 */
	private void startTopicFavAddTask() {
		new TopicFavAddTask(this, new TopicFavAddTask.TopicFavAddRequest(topic.id),
				new OnTaskCompleteListener<Boolean>() {
					public void onComplete(Boolean result) {
						topic.fav = true;
						ToastUtil.showOkToast("收藏成功");
					}

					public void onFailed(String error) {
						ToastUtil.showErrorToast(error);
					}
				}).start();
	}

	private void startTopicFavDelTask() {
		new TopicFavDelTask(this, new TopicFavDelTask.TopicFavDelRequest(topic.id),
				new OnTaskCompleteListener<Boolean>() {
					public void onComplete(Boolean result) {
						topic.fav = false;
						ToastUtil.showOkToast("取消收藏成功");
					}

					public void onFailed(String error) {
						ToastUtil.showErrorToast(error);
					}
				}).start();
	}

	private void startTopicGetCommentsTask(String id) { //从服务器获取帖子的回复列表
		// The first request asks for offset 0 with a page size of 24. Later calls only restart the
		// existing task. onComplete replaces the list and total count; onLoadMoreComplete appends
		// one page; onFailed ends both the refresh and load-more spinners.
		if (topicGetCommentsTask == null) {
			topicGetCommentsTask = new TopicGetCommentsTask(this, new TopicGetCommentsRequest(id, 0, 24),
					new OnTaskCompleteListener<CommentsResult>() {
						@Override
						public void onComplete(CommentsResult result) {
							adapter.comments_count = result.count;
							listView.hideProgress();
							adapter.list = result.comments;
							adapter.notifyDataSetChanged();
							listView.refreshComplete();
							listView.setHasMore(result.hasMore);
						}

						public void onLoadMoreComplete(CommentsResult result) {
							adapter.list.addAll(result.comments);
							adapter.notifyDataSetChanged();
							listView.loadMoreComplete();
							listView.setHasMore(result.hasMore);
						}

						public void onFailed(String error) {
							listView.refreshComplete();
							listView.loadMoreComplete();
						}
					});
		}
		topicGetCommentsTask.start();
	}
}
