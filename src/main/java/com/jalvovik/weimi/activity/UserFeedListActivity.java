/*
 * Lists the feeds of one user, taken from the "user" intent extra, with pull-to-refresh and
 * load-more both driven by one reused FeedUserListTask. The request offset decides whether results
 * replace adapter.list or are added to it. Tapping a row opens the detail screen for a result, and
 * onActivityResult removes or replaces the matching row using the position sent back. When the
 * viewed user is the logged-in user, a head row is shown, the chat button is hidden, and a Timer
 * reruns a new-message poll every 10 seconds between onResume and onPause; checkPrompts turns the
 * shared poll result into the message label.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.UserFeedAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.result.FeedsResult;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.task.feed.FeedUserListTask;
import com.jalvovik.weimi.task.user.UserLoopTask;
import com.jalvovik.weimi.task.user.get.UserGetTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户微聊列表
 */
public final class UserFeedListActivity extends AbsActivity {
	private TextView name;// 名字
	private ImageView avatar;// 头像
	private FreshListView listView;
	private UserFeedAdapter adapter;
	private FeedUserListTask task;// 列表任务
	private FeedUserListTask.FeedUserListRequest request;// 列表请求
	private UserLoopTask userLoopTask;// 新消息任务
	
	private Timer timer;
	private ImageView imgNew;
	private TextView txtNew;
	
	/**
	 * Compared with user.id to decide whether this is the viewer's own list.
	 */
	private String loginId;
	
	private User user;// 用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_list);
		init();
		initListeners();
		startTask(0);
	}

	private void init() {
		listView = (FreshListView) findViewById(android.R.id.list);
		imgNew = (ImageView) findViewById(R.id.imgNew);
		txtNew = (TextView) findViewById(R.id.txtNew);
		name = (TextView) findViewById(R.id.name);
		avatar = (ImageView) findViewById(R.id.avatar);
		user = (User) getIntent().getSerializableExtra("user");
		loginId = SessionUtil.getLoginUserId();
		adapter = new UserFeedAdapter();
		// 用戶名字
		if (user.name != null) name.setText(user.name);
		if (user.avatar != null && user.avatar.length() > 0) {
			AsyncImageManager.downloadAsync(avatar, user.avatar);
		} else {
			startUserGetTask();
		}
		if(user.id.equals(loginId)) {
			findViewById(R.id.btnNew).setVisibility(View.GONE);
			adapter.showHead = true;
		}
		listView.setAdapter(adapter);
	}
	
	private void initListeners() {
		// 微讯
		if(!user.id.equals(loginId)) {
			findViewById(R.id.btnNew).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btnNew:
						Intent intent = new Intent(UserFeedListActivity.this,ChatActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
		}
		// 列表item点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position counts the head row when showHead is true; it is passed on unchanged
				// and corrected in onActivityResult.
				if(adapter.isNo(position)) {// 点击空白区域
					return;
				}
				if(adapter.showHead && position == 0) {// 點擊的是head
					return;
				}
				Intent intent = new Intent(UserFeedListActivity.this,UserFeedDetailActivity.class);
				intent.putExtra("feed", adapter.getItem(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, 10001);
			}
		});
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask(0);
			}
		});
		// 加载更多
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The number of loaded feeds is the next offset: with 20 rows loaded, the next
				// page starts at 20.
				startTask(adapter.list.size());
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:// feed编辑页面创建
				if(data == null) {
					break;
				}
				Feed feed = (Feed) data.getSerializableExtra("feed");
				if(feed == null) {
					break;
				}
				if(adapter.list == null) {
					adapter.list = new ArrayList<Feed>();
				}
				// A newly created feed is inserted at index 0; the list is created first if no
				// page has loaded yet.
				adapter.list.add(0, feed);
				adapter.notifyDataSetChanged();
				break;
			case 10001:// feed详细
				if(data == null || adapter.list == null) {
					break;
				}
				int position = data.getIntExtra("position", -1);
				// Removes the head row offset: tapping row 3 with a head maps to list index 2, and
				// a position of 0 becomes -1 and is rejected below.
				if(adapter.showHead)// 如果当前页面带头部head
					position -= 1;// position -1
				if(position < 0 || position >= adapter.list.size())
					break;
				// isDeleted is set by the detail screen after a successful delete.
				if(data.getBooleanExtra("isDeleted", false)) {// 被删除
					adapter.list.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				// 修改后的feed
				feed = (Feed) data.getSerializableExtra("feed");
				if(feed != null) {
					adapter.list.set(position, feed);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(user.id.equals(loginId)) {// 自己
			// A cancelled Timer cannot be reused, so each resume creates a new one, and onPause
			// cancels it; polling therefore runs only between resume and pause.
			timer = new Timer();
			timer.schedule(new TimerTask() {// 定时开启新消息任务
				@Override
				public void run() {
					startUserLoopTask();
				}
			}, 0L, 10 * 1000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null)
			timer.cancel();
	}
	
	/** 没有设置头像，进行头像任务 **/
	private void startUserGetTask() {
		new UserGetTask(UserFeedListActivity.this, new UserGetTask.UserGetRequest(user.id), new AbsTask.OnTaskCompleteListener<User>() {
			public void onComplete(User result) {
				user.name = result.name;
				user.avatar = result.avatar;
				name.setText(result.name);
				AsyncImageManager.downloadAsync(avatar, result.avatar);
			}
		}).start();
	}
	
	/** 新消息任务 **/
	private void startUserLoopTask() {
		// The loop task is created once and restarted on each tick.
		if(userLoopTask == null) {
			userLoopTask = new UserLoopTask(this, new AbsTask.OnTaskCompleteListener<UserLoopResult>() {
				@Override
				public void onComplete(UserLoopResult result) {
					checkPrompts();
				}
			});
		}
		userLoopTask.start();
	}
	
	/** 设置新消息状态 **/
	private void checkPrompts() {
		UserLoopResult result = WeimiApplication.userLoopResult;
		// Nothing changes until the poll result holds an entry for this user's id.
		if (result == null || result.im == null || !result.im.containsKey(user.id))
			return;
		UserLoopResult.ImResult imResult = result.im.get(user.id);
		int unread = imResult.unread;
		int all = imResult.all;
		// There are three states. With no messages at all, the enter-chat prompt is shown. Any
		// unread count is shown in red with the icon selected. Otherwise the total is shown in
		// gray; for example, unread 0 and all 5 shows 5条消息.
		if (unread == 0 && all == 0) {
			txtNew.setText("进入聊天");
			txtNew.setTextColor(getResources().getColor(R.color.item_gray));
			imgNew.setSelected(false);
		} else if (unread != 0) {
			txtNew.setText(unread + "条新消息");
			txtNew.setTextColor(getResources().getColor(R.color.red));
			imgNew.setSelected(true);
		} else {
			txtNew.setText(all + "条消息");
			txtNew.setTextColor(getResources().getColor(R.color.item_gray));
			imgNew.setSelected(false);
		}
	}
	
	/** 刷新列表以及加载更多 **/
	private void startTask(int offset) {
		if(task == null) {
			// request is assigned inside the first call so later calls can change its offset; the
			// same task and listener serve every page.
			task = new FeedUserListTask(this, request = new FeedUserListTask.FeedUserListRequest(user.id), new AbsTask.OnTaskCompleteListener<FeedsResult>() {
				// 刷新
				@Override
				public void onComplete(FeedsResult result) {
					adapter.list = result.feeds;
					adapter.notifyDataSetChanged();
					listView.refreshComplete();
					listView.setHasMore(result.hasMore);
				}

				// 加载更多
				@Override
				public void onLoadMoreComplete(FeedsResult result) {
					adapter.list.addAll(result.feeds);
					adapter.notifyDataSetChanged();
					listView.loadMoreComplete();
					listView.setHasMore(result.hasMore);
				}

				@Override
				public void onFailed(String error) {
					// A failure ends both the refresh and load-more indicators, since the listener
					// is not told which one was running.
					listView.refreshComplete();
					listView.loadMoreComplete();
				}
			});
		}
		request.offset = offset;// 设置偏移量
		// Offset 0 starts a refresh, whose result replaces adapter.list in onComplete; any other
		// offset uses start(true), whose result is appended in onLoadMoreComplete.
		if(offset == 0) {// 刷新
			task.start();
		} else {
			task.start(true);// 加载更多
		}
	}
}
