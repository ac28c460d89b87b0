/*
 * Shows the current user's topic notifications in a list that can be refreshed and paged. One
 * TopicNotificationTask and its request are created on the first load and reused: refresh resets
 * the request offset to 0, and load-more sets it to the number of items held. Tapping a row opens
 * a context menu whose two entries either view the related topic or reply to the notified comment,
 * built with the notification's toTopic and toComment.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.TopicNotificationAdapter;
import com.jalvovik.weimi.bean.TopicNotification;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.TopicNotificationResult;
import com.jalvovik.weimi.task.topic.TopicNotificationTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.FreshListView;

/**
 * 话题消息(回复我的)界面
 * 
 * */
public final class TopicNotificationActivity extends AbsActivity {

	// 列表
	private FreshListView listView;
	private TopicNotificationAdapter adapter;

	// 任务以及其参数
	private TopicNotificationTask task;
	private TopicNotificationTask.TopicNotificationRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_notification);

		init();

		// The listeners read task and request only when they fire, by which time
		// startTopicNotificationTask below has created both.
		initListeners();

		startTopicNotificationTask();
	}

	private void init() {
		listView = (FreshListView) this.findViewById(android.R.id.list);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.divider_long));
		listView.setDividerHeight(DipUtil.getIntDip(1));
		adapter = new TopicNotificationAdapter();
		listView.setAdapter(adapter);
		// Registered so that a long press, or a tap through the item click listener below, shows
		// the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	private void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				request.offset = 0;
				task.start();
			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Paging continues from the current count: with 30 items held, the next request
				// uses offset 30.
				request.offset = adapter.list.size();
				task.start(true);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.showContextMenu();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are the cases handled in onContextItemSelected.
		menu.add(0, 0, 0, "查看帖子");
		menu.add(0, 1, 0, "回复她");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			// The menu position counts header rows, so they are subtracted to index the adapter's
			// list. With one header, row 3 maps to item 2.
			int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).position
					- (int) listView.getHeaderViewsCount();
			// With no data, position 0 has no notification behind it, so the selection is consumed
			// without action.
			if ((adapter.list == null || adapter.list.size() == 0)
					&& position == 0)
				return true;
			TopicNotification tn = adapter.getItem(position);
			Intent intent;
			switch (item.getItemId()) {
			// 转到话题详情查看该条
			case 0:
				intent = new Intent(this, TopicDetailActivity.class);
				intent.putExtra("topic", tn.toTopic());
				startActivity(intent);
				break;
			// 回复
			case 1:
				intent = new Intent(this, TopicReplyActivity.class);
				intent.putExtra("topic", tn.toTopic());
				// The reply screen also gets the floor and the comment being answered.
				intent.putExtra("floor", tn.current_floor);
				intent.putExtra("comment", tn.toComment());
				startActivity(intent);
				break;
			}
		}
		return true;
	}

	private void startTopicNotificationTask() {
		if (task == null) {
			// Created only once; the refresh and load-more listeners then change this same request
			// object.
			request = new TopicNotificationTask.TopicNotificationRequest(0, 24);
			task = new TopicNotificationTask(this, request,
					new AbsTask.OnTaskCompleteListener<TopicNotificationResult>() {

						@Override
						public void onComplete(TopicNotificationResult result) {
							// A refresh replaces the list and ends the pull-to-refresh, whereas
							// onLoadMoreComplete appends the next page.
							adapter.list = result.topicNotifications;
							adapter.notifyDataSetChanged();
							listView.refreshComplete();
							listView.setHasMore(result.has_more);
						}

						@Override
						public void onLoadMoreComplete(
								TopicNotificationResult result) {
							adapter.list.addAll(result.topicNotifications);
							adapter.notifyDataSetChanged();
							listView.loadMoreComplete();
							listView.setHasMore(result.has_more);
						}

						@Override
						public void onFailed(String errorInfo) {
							// Either kind of load may have failed, so both the refresh and
							// load-more states are ended.
							listView.refreshComplete();
							listView.loadMoreComplete();
						}
					});
		}
		task.start();
	}

}
