/*
 * Base screen for a feed's detail with its comment list: a subclass supplies the layout and a
 * header view and fills that header, and this class runs the shared flow. onCreate calls init,
 * which adds the header and reads the "feed" extra, then wires the listeners. With a feed it shows
 * the feed and loads its comments; without one it fetches the feed by the "id" extra and loads
 * comments when the feed arrives. The comments task is built once and reused, and its request is
 * changed for a refresh, a load more, and a load-all pass after a post. Posting, replying and
 * praising share touserid, reply_prefix and feed, and they report changes through setResult and
 * ManFeedListActivity.feed_changed.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.adapter.CommentAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.result.CommentsResult;
import com.jalvovik.weimi.task.feed.FeedCommentCreateTask;
import com.jalvovik.weimi.task.feed.FeedCommentCreateTask.FeedCommentCreateRequest;
import com.jalvovik.weimi.task.feed.FeedCommentsTask;
import com.jalvovik.weimi.task.feed.FeedCommentsTask.FeedCommentsRequest;
import com.jalvovik.weimi.task.feed.FeedDetailTask;
import com.jalvovik.weimi.task.feed.FeedDetailTask.FeedDetailRequest;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.task.feed.FeedPraiseTask.FeedPraiseRequest;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.FaceInputView;
import com.jalvovik.weimi.widget.FreshListView;

import java.io.File;

public abstract class AbsCommentActivity extends AbsActivity {

	protected FeedCommentsTask commentsTask;
	protected CommentAdapter commentAdapter;
	protected FeedCommentCreateTask feedCommentCreateTask;
	
	protected Feed feed;
	protected FaceInputView faceInputView;
	/**
	 * User id of the comment author being replied to. Tapping a comment sets it, the next post
	 * sends it, and it is set back to null when that post completes or fails.
	 */
	protected String touserid;
	protected TextView btnLike,comment_count;
	/**
	 * Name of the tapped comment's author, sent as the reply prefix of the next post.
	 */
	protected String reply_prefix;
	protected FreshListView listView;
	protected View headView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and init must come before initListeners, which attaches listeners to the
		// listView, headView and faceInputView that init looks up.
		setContentView(getLayout());
		init();
		initListeners();

		commentAdapter = new CommentAdapter();
		// With a feed from the intent, its embedded comments show at once while a fresh fetch
		// starts. Without one, initHeadView below fetches the feed, and the comments task starts
		// from that result.
		if (feed != null) {
			commentAdapter.list = feed.comments;
			startCommentsTask();
		}
		listView.setAdapter(commentAdapter);

		initHeadView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If faceInputView consumes Back, the activity never sees the key.
			if (faceInputView.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void init() {

		listView = (FreshListView) findViewById(android.R.id.list);

		faceInputView = (FaceInputView) findViewById(R.id.face_input);

		headView = getHeadView();
		// The header is added before onCreate sets the adapter. Passing isSelectable false keeps
		// taps on the header away from the item click listener.
		listView.addHeaderView(headView, null, false);

		// This is null when the caller passes only an "id" extra; initHeadView then loads the
		// feed.
		feed = (Feed) getIntent().getSerializableExtra("feed");
		if (feed != null) {
			initViews();
		}
		
		listView.setDivider(getResources().getDrawable(R.drawable.divider_long));
		listView.setDividerHeight(DipUtil.getIntDip(1.0f));
	}
	
	protected void initViews() {

		// The feed may lack its man; the separate "man" extra fills it in.
		if ( feed.man == null ) {
			feed.man = (Man) getIntent().getSerializableExtra("man");
		}
		
		TextView userNameTextView = (TextView) findViewById(R.id.baoliao_detail_user_name);
		// The header fields exist only in some layouts. If the user-name view is missing, all of
		// them are skipped.
		if (userNameTextView != null) {
			ImageView man_avatar = (ImageView) findViewById(R.id.baoliao_detail_man_avatar);
			ImageView user_avatar = (ImageView) findViewById(R.id.baoliao_detail_user_avatar);
			if (man_avatar != null && feed.man != null) {
				AsyncImageManager.downloadAsync(man_avatar, feed.man.avatar);
			}
			if (user_avatar != null && feed.user != null) {
				AsyncImageManager.downloadAsync(user_avatar, feed.user.avatar);
			}

			TextView txtRelation=(TextView) findViewById(R.id.txtRelation);
			// A relationship from 0 to 7 shows its label: 0 to 4 on the coffer background, 5 to 7
			// on the red one. Any other value hides the view, so 3 gives coffer, 6 gives red, and
			// -1 or 8 hides it.
			if (feed.relationship>=0 && feed.relationship<=7) {
				if (feed.relationship<5) {
					txtRelation.setBackgroundResource(R.drawable.relationship_bg_coffer);
				}else {
					txtRelation.setBackgroundResource(R.drawable.relationship_bg_red);
				}
				txtRelation.setText(feed.relationship_label);
			}else {
				txtRelation.setVisibility(View.GONE);
			}

			if (feed.user != null) {
				userNameTextView.setText(feed.user.name);
			}
		}
	}

	protected void initHeadView() {
		// Without a feed, setting up the header and loading comments wait for
		// startFeedDetailTask's result.
		if (feed == null) {
			startFeedDetailTask(getIntent().getStringExtra("id"));
		} else {
			setHeadView();
		}
	}

	/**
	 * The first call creates the task for feed.id with offset 0 and size 24. Every call then
	 * starts that same task with whatever its request holds at that moment, so feed must already
	 * be set.
	 */
	protected void startCommentsTask() {
		if (commentsTask == null) {
			commentsTask = new FeedCommentsTask(this, new FeedCommentsRequest(feed.id, 0, 24), new OnTaskCompleteListener<CommentsResult>() {

				@Override
				public void onComplete(CommentsResult result) {
					// A full load replaces the list instead of appending to it. The feed and the
					// adapter share one list object, so later adds through the adapter also update
					// feed.comments.
					feed.comments = result.comments;
					commentAdapter.list = result.comments;
					commentAdapter.notifyDataSetChanged();
					listView.refreshComplete();
					listView.setHasMore(result.hasMore);
					
					FeedCommentsRequest commentsRequest = (FeedCommentsRequest) commentsTask.request;
					// Size 999999 marks the load-all pass started after posting. Here the view
					// scrolls to the last row, where the new comment is, and shows the success
					// toast that the create callback skipped.
					if ( commentsRequest.size == 999999 ) {
						listView.setSelection(listView.getAdapter().getCount()-1);
						ToastUtil.showOkToast("评论成功");
					}
				}

				@Override
				public void onLoadMoreComplete(CommentsResult result) {
					// Appends the next page; onLoadMore set the offset to the count already
					// loaded, so pages don't overlap.
					commentAdapter.list.addAll(result.comments);
					commentAdapter.notifyDataSetChanged();
					listView.loadMoreComplete();
					listView.setHasMore(result.hasMore);
				}
				
				@Override
				public void onFailed(String error) {
					// Both states are reset because one listener serves both refreshes and
					// load-more.
					listView.refreshComplete();
					listView.loadMoreComplete();
				}
			});
		}
		commentsTask.start();
	}

	
	/**
	 * Posts text as a comment on the feed, as a reply when touserid is set. The task is created
	 * once; later calls only overwrite content, touserid, reply_prefix and anonymous on its
	 * request, so the feed id stays the one from the first call. The progress indicator is shown
	 * after each start.
	 */
	public void startFeedCommentCreateTask(String text, boolean anonymous ) {
		if (feedCommentCreateTask == null) {
			feedCommentCreateTask = new FeedCommentCreateTask(AbsCommentActivity.this, new FeedCommentCreateRequest(feed.id, text, anonymous, touserid, reply_prefix), new OnTaskCompleteListener<Comment>() {

				@Override
				public void onComplete(Comment result) {
					touserid = null;

					// The count goes up locally instead of the feed being fetched again, and the
					// new comment is appended to the shared list.
					feed.commentCount++;
					faceInputView.editText.setHint("输入评论...");
					commentAdapter.list.add(result);
					commentAdapter.notifyDataSetChanged();

					// Hands the updated feed back to the activity that started this one for a
					// result.
					setResult(Activity.RESULT_OK, getIntent().putExtra("feed", feed));
					
					if ( comment_count != null ) {
						comment_count.setText(String.valueOf(feed.commentCount));
					}

					//多于一页评论时特殊处理
					if ( commentAdapter.list.size() < feed.commentCount ) {
						// Fewer comments loaded than the feed now counts means pages are missing,
						// for example 25 loaded of 30. So the whole list is fetched from offset 0
						// in one request. The size stays 999999 until a refresh or a load more
						// sets it back to 24.
						FeedCommentsRequest commentsRequest= (FeedCommentsRequest) commentsTask.request;
						commentsRequest.size = 999999;//一次加载所有评论
						commentsRequest.offset = 0;
						commentsTask.start();
					}else {
						listView.smoothScrollToPosition(listView.getAdapter().getCount() - 1);
						ToastUtil.showOkToast("评论成功");
						listView.hideProgress();

					}
					
					// A ManFeedListActivity returned by the application gets the changed feed so
					// that its copy matches.
					ManFeedListActivity activity = WeimiApplication.getActivity(ManFeedListActivity.class);
					if ( activity != null  ) {
						activity.feed_changed(feed);
					}
				}
				
				@Override
				public void onFailed(String error) {
					ToastUtil.showErrorToast(error);
					listView.hideProgress();
					touserid = null;
				}
			});
		} else {
			FeedCommentCreateRequest request = (FeedCommentCreateRequest) feedCommentCreateTask.request;
			request.content = text;
			request.touserid = touserid;
			request.reply_prefix = reply_prefix;
			request.anonymous = anonymous;
		}
		feedCommentCreateTask.start();
		listView.showProgress();
	}

	private void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				// Before the feed is known there is no comments task, so the refresh just ends.
				if (commentsTask == null) {
					listView.refreshComplete();
					return;
				}
				FeedCommentsRequest commentsRequest = (FeedCommentsRequest) commentsTask.request;
				commentsRequest.offset = 0;
				commentsRequest.size = 24;
				commentsTask.start();
			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The offset is the count already loaded, for example 24 after the first page. The
				// size goes back to 24 in case a load-all pass left it at 999999.
				FeedCommentsRequest commentsRequest = (FeedCommentsRequest) commentsTask.request;
				commentsRequest.offset = commentAdapter.list.size();
				commentsRequest.size = 24;
				commentsTask.start(true);
			}
		});
		
		// Only headers that contain btnLike get praise toggling; the assignment also sets the
		// field the callback uses.
		if ((btnLike = (TextView) headView.findViewById(R.id.btnLike)) != null) {
			btnLike.setOnClickListener(new View.OnClickListener() {
				// The praise task and its request belong to this listener, so repeated taps reuse
				// them.
				private FeedPraiseTask task;

				private FeedPraiseRequest request = new FeedPraiseRequest();
				
				@Override
				public void onClick(View v) {
					if (task == null) {
						task = new FeedPraiseTask((Activity) v.getContext(), request, new AbsTask.OnTaskCompleteListener<Feed>() {

							@Override
							public void onComplete(Feed result) {
								// Only a praiseStatusCode of 200 replaces feed with the result and
								// reattaches the loaded comments. Otherwise the button is redrawn
								// from the unchanged feed.
								if ( result.praiseStatusCode==200){
									feed = result;
									feed.comments = commentAdapter.list;
								}
								
								btnLike.setText(String.valueOf(feed.praise));
								if (feed.praised) {
									btnLike.setSelected(true);
								} else {
									btnLike.setSelected(false);
								}
								
								setResult(Activity.RESULT_OK, getIntent().putExtra("feed", feed));

								// Only the FeedDetailActivity subclass passes the praise change on
								// to ManFeedListActivity.
								if ( AbsCommentActivity.this instanceof FeedDetailActivity ) {
									ManFeedListActivity activity = WeimiApplication.getActivity(ManFeedListActivity.class);
									if ( activity != null  ) {
										activity.feed_changed(feed);
									}
								}
							}
						});
					}

					// Taps are ignored while a request is in flight. The type comes from the
					// current praised flag, so each tap toggles: praised sends remove, and not
					// praised sends add.
					if (!task.isSending) {
						request.id = feed.id;
						if (feed.praised) {
							request.type = "remove";
						} else {
							request.type = "add";
						}

						task.start();
					}
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping a comment makes the next post a reply to its author: touserid and
				// reply_prefix go into the create request, and the input is cleared and focused.
				Comment comment = commentAdapter.getItem(position);
				User user = comment.user;

				touserid = user.id;

				reply_prefix = user.name;

				faceInputView.editText.setHint("回复" + user.name + ":");
				faceInputView.editText.setText("");

				faceInputView.editText.requestFocus();

				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(position + 1);
					}
				}, 100);

				InputMethodManager imm = (InputMethodManager) WeimiApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(faceInputView.editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		
		faceInputView.setOnSubmitListener( new FaceInputView.OnSubmitListener() {
			
			@Override
			public void onSubmit(String text, boolean anonymous) {
				// Only empty text is rejected; the text is not trimmed, so text made only of
				// spaces is still posted.
				if (text.length() > 0) {
					startFeedCommentCreateTask(text, anonymous);
				}
			}

			// Audio submissions and the face and edit panel events are accepted but do nothing
			// here.
			@Override
			public void onSubmit(File audio, float audio_seconds) {
			}

			@Override
			public void onOpenFace() {
			}

			@Override
			public void onOpenEdit() {
			}

			
		});
		
		
		// If the layout has the man-avatar view, tapping it opens that man's feed list. CLEAR_TOP
		// reuses an existing ManFeedListActivity in the task and closes the activities above it.
		View v= findViewById(R.id.baoliao_detail_man_avatar);
		if ( v != null ) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AbsCommentActivity.this, ManFeedListActivity.class);
					intent.putExtra("man", feed.man);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		
	}
	
	
	/**
	 * 查看详细信息
	 */
	private void startFeedDetailTask(String id) {
		// Loads the feed by id when none came with the intent. On completion it runs the setup
		// that onCreate skipped: views, header, then the first comments load.
		FeedDetailRequest request = new FeedDetailRequest(id);
		FeedDetailTask task = new FeedDetailTask(this, request, new OnTaskCompleteListener<Feed>() {

			@Override
			public void onComplete(Feed result) {
				feed = result;
				initViews();
				setHeadView();
				startCommentsTask();
			}
		});

		task.start();
	}
	
	/**
	 * Subclass hooks: getLayout is passed to setContentView, getHeadView is called in init and
	 * added as the list header, and setHeadView fills that header once the feed is known.
	 */
	abstract protected void setHeadView();

	abstract protected View getHeadView();

	abstract protected int getLayout();
}
