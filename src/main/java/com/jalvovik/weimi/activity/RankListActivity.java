/*
 * Lists the ranks inside the RankGroup passed as the "rankGroup" extra, loaded page by page
 * through one reused UserRankGroupTask. An offset of 0, used for the first load and for
 * pull-to-refresh, replaces the list in onComplete. A nonzero offset calls start(true), and
 * onLoadMoreComplete appends that page. Clicking a rank clears its prompt marker when one is shown
 * and opens a university or general list for that rank.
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
import com.jalvovik.weimi.adapter.RankAdapter;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.bean.RankGroup;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.UserRankGroupResult;
import com.jalvovik.weimi.task.user.rank.UserRankGroupTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

/** 排行榜列表界面 */
public final class RankListActivity extends AbsActivity {

	private FreshListView listView;
	private RankGroup rankGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		
		init();
		initListensers();
		// The first load uses offset 0, so onComplete fills the adapter.
		startUserRankGroupTask(0);
	}
	
	private RankAdapter adapter;

	private void init() {
		listView = (FreshListView)findViewById(android.R.id.list);
		rankGroup = (RankGroup) getIntent().getSerializableExtra("rankGroup");
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(rankGroup.name);
		
		// The progress indicator stays until the first onComplete or onFailed hides it.
		listView.showProgress();
		listView.setAdapter(adapter = new RankAdapter());
	}
	
	private void initListensers() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Rank rank = adapter.getItem(position);
				// When this rank still shows its prompt, the rank is marked selected and the list
				// redraws without the marker.
				if(PreferencesUtil.isShowRankPrompt(rank.id)) {
					PreferencesUtil.setRankSelected(rank.id);
					adapter.notifyDataSetChanged();
				}
				Intent intent = null;
				// Ranks of type "univ" open UniversityManListActivity and all others open
				// ManListActivity. Either way the rank is passed as the "rank" extra.
				if(rank.type.equals("univ")) {
					intent = new Intent(RankListActivity.this, 
							UniversityManListActivity.class);
				} else {
					intent = new Intent(RankListActivity.this, 
							ManListActivity.class);
				}
				intent.putExtra("rank", rank);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startUserRankGroupTask(0);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts after the items already loaded. With 20 ranks shown, the
				// request uses offset 20.
				startUserRankGroupTask(adapter.list.size());
			}
		});
	}
	
	private UserRankGroupTask userRankGroupTask;
	
	private void startUserRankGroupTask(int offset) {
		// The task is built once and bound to rankGroup.id. Later calls only change the request's
		// offset and start the task again.
		if(userRankGroupTask == null) {
			userRankGroupTask = new UserRankGroupTask(this, 
					new UserRankGroupTask.UserRankGroupRequest(rankGroup.id), 
					new AbsTask.OnTaskCompleteListener<UserRankGroupResult>() {
						@Override
						public void onComplete(UserRankGroupResult result) {
							// Replaces the whole list, which is how a refresh drops older pages.
							adapter.list = result.ranks;
							adapter.notifyDataSetChanged();
							listView.setHasMore(result.has_more);
							listView.refreshComplete();
							listView.hideProgress();
						}

						@Override
						public void onLoadMoreComplete(UserRankGroupResult result) {
							// Appends to the list set by an earlier onComplete, so a first page
							// must already be loaded.
							adapter.list.addAll(result.ranks);
							adapter.notifyDataSetChanged();
							listView.setHasMore(result.has_more);
							listView.loadMoreComplete();
						}

						@Override
						public void onFailed(String info) {
							// Ends both the refresh and load-more states, because either kind of
							// request may have failed.
							ToastUtil.showErrorToast(info);
							listView.refreshComplete();
							listView.loadMoreComplete();
							listView.hideProgress();
						}
			});
		}
		((UserRankGroupTask.UserRankGroupRequest) userRankGroupTask.request).offset = offset;
		// Offset 0 starts a fresh load, and any other offset calls start(true).
		if (offset == 0) {
			userRankGroupTask.start();
		} else {
			userRankGroupTask.start(true);
		}
	}

}
