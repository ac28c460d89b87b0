/*
 * Shows the topics of the board passed in the "board" extra, sorted by one of three tabs whose
 * tags "update", "new" and "hot" become the request's sort value. A single TopicListTask is built
 * on first use and reused. Each load rewrites its request's sort and offset: offset 0 replaces the
 * adapter's list and later offsets append to it. Pull-to-refresh, tab switches and load-more all
 * go through startTopicListTask, while results from the create and detail screens are merged into
 * the list in place.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.TopicAdapter;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.SoundSpoolManager;
import com.jalvovik.weimi.result.TopicResult;
import com.jalvovik.weimi.task.topic.TopicListTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;

/**
 * 话题板块话题列表Activity
 * 
 * */
public final class TopicListActivity extends AbsActivity {

	// 板块
	private TopickBoard board;
	private TopicAdapter adapter;

	// 当前sort
	private static String currentTab = null;
	// 任务
	private TopicListTask task;

	// 视图组件
	private TextView topicName;
	private FreshListView listView;
	private TextView reply, publish, hot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_list);
		// init must run first because it sets currentTab and creates the adapter, both read by
		// initHeaderView; initHeaderView in turn assigns the tab views that initListeners attaches
		// to.
		init();
		initHeaderView();
		initListeners();
		startTopicListTask(0);
	}

	private void init() {
		topicName = (TextView) this.findViewById(R.id.topic_name);
		listView = (FreshListView) this.findViewById(R.id.topic_list);
		listView.showProgress();
		board = (TopickBoard) this.getIntent().getSerializableExtra("board");
		// currentTab is static, so a chosen tab carries over to later instances of this screen in
		// the same process, and a default is picked only while it is still null. While the
		// "topic_sort" flag is unset the list opens on "hot" and the flag is set, so later process
		// starts open on "update".
		if (currentTab == null) {
			if (!PreferencesUtil.readBooleanPreferences("topic_sort", false)) {
				currentTab = "hot";
				PreferencesUtil.writeBooleanPreferences("topic_sort", true);
			} else {
				currentTab = "update";
			}
		}
		topicName.setText(board.name);
		adapter = new TopicAdapter();
	}

	private void initListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.reply:
				case R.id.publish:
				case R.id.hot:
					// Each tab carries its sort value as a tag. Clicking the tab already shown
					// does nothing; otherwise the selection moves to the clicked tab and the list
					// reloads from offset 0.
					String tab = (String) v.getTag();
					if (!currentTab.equals(tab)) {
						reply.setSelected(false);
						publish.setSelected(false);
						hot.setSelected(false);
						v.setSelected(true);
						currentTab = tab;
						listView.showProgress();
						startTopicListTask(0);
					}
					break;
				// 发帖
				case R.id.btn_right:
					// Request code 10000 sends the created topic back to onActivityResult.
					startActivityForResult(
							new Intent(TopicListActivity.this,
									TopicCreateActivity.class).putExtra("board",
									board), 10000);
					break;
				}
			}
		};

		reply.setOnClickListener(clickListener);
		publish.setOnClickListener(clickListener);
		hot.setOnClickListener(clickListener);
		findViewById(R.id.btn_right).setOnClickListener(clickListener);

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				startTopicListTask(0);
			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The offset is the number of topics already loaded: with 20 shown, the next page
				// starts at 20.
				startTopicListTask(adapter.list.size());
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TopicListActivity.this, TopicDetailActivity.class);
				intent.putExtra("topic", adapter.getItem(position));
				intent.putExtra("position", position);
				// Request code 10001 carries the position so onActivityResult can delete or
				// replace that row.
				startActivityForResult(intent, 10001);
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10000:
				Topic topic = (Topic) data.getSerializableExtra("topic");
				if (topic != null) {
					// 新帖插在置顶帖之后
					int i = 0;
					int size = adapter.getCount();
					for (; i < size; i++) {
						if (!(adapter.getItem(i).isTop != 0))
							break;
					}
					if (adapter.list == null) {
						adapter.list = new ArrayList<Topic>();
					}
					adapter.list.add(i, topic);
					adapter.notifyDataSetChanged();
				}
				break;
			case 10001:
				int position = data.getIntExtra("position", -1);
				// A delete action removes the row and skips the replace branch below.
				if ("delete".equals(data.getStringExtra("action")) && position > -1) {
					adapter.list.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
				topic = (Topic) data.getSerializableExtra("topic");
				// Otherwise the edited topic replaces the row only while the position still lies
				// inside the list.
				if (topic != null && position > -1 && adapter.list != null && adapter.list.size() > position) {
					adapter.list.set(position, topic);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	private void initHeaderView() {
		reply = (TextView) this.findViewById(R.id.reply);
		publish = (TextView) this.findViewById(R.id.publish);
		hot = (TextView) this.findViewById(R.id.hot);

		reply.setTag("update");
		publish.setTag("new");
		hot.setTag("hot");

		// Any value other than "hot" or "new" highlights the reply tab, which matches its "update"
		// tag.
		if (currentTab.equals("hot")) {
			hot.setSelected(true);
		} else if (currentTab.equals("new")) {
			publish.setSelected(true);
		} else {
			reply.setSelected(true);
		}

		listView.setAdapter(adapter);
	}

	private void startTopicListTask(final int offset) {
		if (task == null) {
			task = new TopicListTask(this, new TopicListTask.TopicListRequest(board.id), new AbsTask.OnTaskCompleteListener<TopicResult>() {

						@Override
						public void onComplete(TopicResult result) {
							// A first page replaces the whole list and the adapter is set again to
							// redisplay it. The sound plays only when refreshComplete reports
							// true.
							adapter.list = result.topics;
							listView.setAdapter(adapter);
							if (listView.refreshComplete()) {
								SoundSpoolManager.play();
							}
							listView.hideProgress();
							listView.setHasMore(result.hasMore);
						}

						@Override
						public void onLoadMoreComplete(TopicResult result) {
							// Later pages are appended, and hasMore is passed on so the list view
							// knows whether more can be loaded.
							adapter.list.addAll(result.topics);
							adapter.notifyDataSetChanged();
							listView.loadMoreComplete();
							listView.setHasMore(result.hasMore);
						}

						@Override
						public void onFailed(String errorInfo) {
							// Either kind of load may have been running, so both the refresh and
							// load-more states are ended and the progress is hidden.
							listView.refreshComplete();
							listView.loadMoreComplete();
							listView.hideProgress();
						}
					});
		}
		// The request object is shared with the reused task, so sort and offset are written into
		// it before each start. Offset 0 uses start() and any other offset uses start(true).
		TopicListTask.TopicListRequest request = (TopicListTask.TopicListRequest) task.request;
		request.sort = currentTab;
		request.offset = offset;
		if (offset == 0) {
			task.start();
		} else {
			task.start(true);
		}
	}

}
