/*
 * Lists one man's score feeds in a paging FreshListView. onCreate reads the Man from the intent
 * and creates a single ManFeedsTask. Its request offset is reset to 0 for pull refresh or set to
 * the current row count for load-more, and its listener either replaces or appends the adapter
 * list. Tapping an open feed starts ManScoreDetailActivity for a result, passing the feed and its
 * row position; the result either removes that row or replaces it. The detail screen can also call
 * score_update directly while this activity is alive.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ScoreFeedAdapter;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.FeedsResult;
import com.jalvovik.weimi.task.man.ManFeedsTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class ManScoreListActivity extends AbsActivity {
	
	/** 打开成员 */
	private Man man;
	
	/** 成员打分列表 */
	private FreshListView listView;
	
	/** listview适配器 */
	private ScoreFeedAdapter feedAdapter;
	
	/** 获取成员打分列表任务 */
	private ManFeedsTask task;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_score_list);
		
		// init must run first because it creates listView and the adapter and reads man; the
		// listeners read task, which startManFeedsTask sets before any refresh can fire.
		init();
		initListeners();
		startManFeedsTask();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:
				if (data != null) {
					final Feed feed = (Feed) data.getSerializableExtra("feed");
					final int position = data.getIntExtra("position", -1);
					// position is -1 when the extra is missing, so both the feed and a real
					// position are required.
					if (feed != null && position > -1) {
						if (data.getBooleanExtra("isDeleted", false)) {
							feedAdapter.list.remove(position);
							feedAdapter.notifyDataSetChanged();
						}else{
							// A replacement is applied 500 ms later on the list view's queue,
							// while a removal is applied at once.
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									feedAdapter.list.set(position, feed);
									feedAdapter.notifyDataSetChanged();
								}
							}, 500);
						}
					}
				}
				break;
			}
		}
	}
	
	/** 初始化 */
	private void init() {
		listView = (FreshListView) findViewById(R.id.score_list);
		man = (Man) getIntent().getSerializableExtra("man");
		listView.setDivider(null);
		listView.setAdapter(feedAdapter = new ScoreFeedAdapter());
	}
	
	/** 初始化监听 */
	private void initListeners() {
		
		// 刷新
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				// Reuses the single task; an offset of 0 makes the result go to onComplete, which
				// replaces the whole list.
				ManFeedsTask.ManFeedsRequest request = (ManFeedsTask.ManFeedsRequest) task.request;
				request.offset = 0;
				task.start();
			}
		});
		
		// 加载更多
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				ManFeedsTask.ManFeedsRequest request = (ManFeedsTask.ManFeedsRequest) task.request;
				// The offset equals the rows already loaded, e.g. 10 rows gives offset 10;
				// start(true) routes the result to onLoadMoreComplete, which appends.
				request.offset = feedAdapter.list.size();
				task.start(true);
			}
		});
		
		// 打开活动点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Feed feed = feedAdapter.getItem(position);
				// Only feeds whose purview is "open" open the detail screen; any other feed shows
				// a toast.
				if (feed.feedPurview.equals("open")) {
					if(feed.man == null) {
						feed.man = man;
					}
					Intent intent = new Intent(view.getContext(), ManScoreDetailActivity.class);
					feed.man = man;
					intent.putExtra("feed", feed);
					// The detail screen returns this position in its result and passes it to
					// score_update, so it must match the adapter index.
					intent.putExtra("position", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ManScoreListActivity.this.startActivityForResult(intent, 10000);
				}else {
					ToastUtil.showErrorToast("只有她的姐妹闺蜜才能看这条内容哦~");
				}
			}
		});
	}
	
	/** 开始请求打分列表任务 */
	private void startManFeedsTask() {
		task = new ManFeedsTask(this, new ManFeedsTask.ManFeedsRequest(man.id, 0, 24, "score"), new AbsTask.OnTaskCompleteListener<FeedsResult>() {
			@Override
			public void onComplete(FeedsResult result) {
				// Replaces the list reference, so later load-more pages append to the result's
				// list.
				feedAdapter.list = result.feeds;
				feedAdapter.notifyDataSetChanged();
				listView.refreshComplete();
				listView.setHasMore(result.hasMore);
			}

			@Override
			public void onLoadMoreComplete(FeedsResult result) {
				feedAdapter.list.addAll(result.feeds);
				feedAdapter.notifyDataSetChanged();
				listView.loadMoreComplete();
				listView.setHasMore(result.hasMore);
			}

			@Override
			public void onFailed(String error) {
				// One listener serves both refresh and load-more, so a failure stops both
				// indicators.
				listView.refreshComplete();
				listView.loadMoreComplete();
			}
		});
		task.start();
	}
	
	/** 打分更新 */
	public void score_update(Feed feed, int position) {
		// A null feed or negative position is ignored; on an empty list the feed is appended,
		// because set on an empty list would throw.
		if (feed != null && position > -1) {
			if(feedAdapter.list.size() > 0){
				feedAdapter.list.set(position, feed);
			}else{
				feedAdapter.list.add(feed);
			}
			feedAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.btn_share:
			// Expects the share button's tag to be an Integer row position; it travels in an
			// intent on each item so onContextItemSelected can recover the row.
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("position", position);
			menu.setHeaderTitle("分享到");
			menu.add(0, 0, 0, "微信好友").setIntent(intent);
			menu.add(0, 1, 0, "微信朋友圈").setIntent(intent);
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case 0:// 分享到
			int position = item.getIntent().getIntExtra("position", -1);
			Feed f = feedAdapter.getItem(position);
			// The opened man is set on the row's feed before its share document is built.
			f.man = man;
			HashMap<String, String> content = f.getShareDocument(this);
			switch (item.getItemId()) {
			case 0:
				// 微信好友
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
				// 微信朋友圈
				Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
				WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
				wmsp.title = content.get("title");
				wmsp.text = content.get("text");
				wmsp.imagePath = content.get("image");
				wmsp.url = content.get("url") + "?from=moment";
				wmsp.shareType = Platform.SHARE_WEBPAGE;
				wechatMoments.setPlatformActionListener(new WmWeiboActionListener());
				wechatMoments.share(wmsp);
				break;
			default:
				break;
			}
			break;
		}
		// Returns true for every item, consuming the selection.
		return true;
	}
}
