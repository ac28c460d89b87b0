/*
 * Shows one of three topic lists, picked by the "type" extra ("topic", "comment" or "fav"), which
 * also sets the title. All three tasks share one request and one completion listener. A refresh
 * resets the offset to 0 and replaces the adapter's list, while a load more sets the offset to the
 * current list size and appends. Tapping a topic opens TopicDetailActivity for a result, and a
 * returned topic replaces the entry at the position it was opened from.
 */
package com.jalvovik.weimi.activity;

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
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.TopicResult;
import com.jalvovik.weimi.task.topic.TopicFavListTask;
import com.jalvovik.weimi.task.topic.TopicMyCommentTask;
import com.jalvovik.weimi.task.topic.TopicMyTopicTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.FreshListView;


/**活动列表 Activity*/
public final class MyTopicsActivity extends AbsActivity{
	
	/**
	 * Shared by whichever task is chosen; the listeners rewrite its offset before each start, so
	 * each request fetches from that offset.
	 */
	private TopicMyTopicTask.TopicMyTopicRequest request;//请求封装类
	private FreshListView listView;//列表视图
	private TopicAdapter adapter;//列表适配器
	private AbsTask<TopicResult> task;//异步任务类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		init();
		initListeners();
	}
	protected void init() {
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		findViewById(R.id.buttonLay).setVisibility(View.GONE);
		AbsTask.OnTaskCompleteListener<TopicResult> completeListener = new AbsTask.OnTaskCompleteListener<TopicResult>() {
			@Override
			public void onComplete(TopicResult result) {
				adapter.list = result.topics;//设置适配器数据
				adapter.notifyDataSetChanged();//更新
				listView.refreshComplete();//刷新完成
				listView.setHasMore(result.hasMore);//设置列表还可以无限上拉刷新
			}
			@Override
			public void onLoadMoreComplete(TopicResult result) {
				adapter.list.addAll(result.topics);//追加适配器数据
				adapter.notifyDataSetChanged();//更新
				listView.loadMoreComplete();//加载更多完成
				listView.setHasMore(result.hasMore);//设置列表还可以无限上拉刷新
			}
			@Override
			public void onFailed(String error) {
				listView.refreshComplete();//刷新完成
				listView.loadMoreComplete();//加载更多完成
			}
		};
		// Both constructor values start at 0, and only the offset is changed afterwards.
		request = new TopicMyTopicTask.TopicMyTopicRequest(0,0);
		// The type extra picks both the title and which task class uses the shared request and
		// listener.
		String type = getIntent().getStringExtra("type");
		if(type.equals("topic")){
			((TextView)findViewById(R.id.topic_name)).setText("我发布的");
			task = new TopicMyTopicTask(this, request, completeListener);
		}
		else if(type.equals("comment")){
			((TextView)findViewById(R.id.topic_name)).setText("我回复的");
			task = new TopicMyCommentTask(this, request, completeListener);
		}
		else if(type.equals("fav")){
			((TextView)findViewById(R.id.topic_name)).setText("收藏");
			task = new TopicFavListTask(this, request, completeListener);
		}
		listView = (FreshListView) findViewById(R.id.topic_list);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_long));//设置分割线
		listView.setDividerHeight(DipUtil.getIntDip(1));//分割线高度
		adapter = new TopicAdapter();//初始化适配器
		listView.setAdapter(adapter);//设置适配器
		task.start();//开启 异步任务请求 活动列表 数据
	}
	
	protected void initListeners() {
		//设置下拉刷新监听
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				request.offset = 0;//起始位置为0
				task.start();//开启 异步任务请求 数据
			}
		});
		//设置上拉刷新监听
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// With 20 topics shown, for example, the next page is requested from offset 20.
				request.offset = adapter.list.size();//起始位置为数据集长度
				task.start(true);//开启 异步任务加载更多数据
			}
		});
		//设置列表点击事件监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyTopicsActivity.this, TopicDetailActivity.class);//启动活动详情Activity
				intent.putExtra("topic", adapter.getItem(position));//putExtra活动详情实体
				// The position goes to the detail screen and comes back, so the returned topic can
				// be put into the same slot.
				intent.putExtra("position", position);//putExtra位置
				startActivityForResult(intent, 10001);//请求返回
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK: {
				switch (requestCode) {
					//活动详情Activity返回
					case 10001:
						Topic topic = (Topic) data.getSerializableExtra("topic");
						int index = data.getIntExtra("position", -1);
						// A missing topic or a missing position (default -1) leaves the list
						// unchanged.
						if (topic != null && index > -1) {
							adapter.list.set(index, topic);
							adapter.notifyDataSetChanged();
						}
						break;
				}
				break;
			}
		}
	}
}
