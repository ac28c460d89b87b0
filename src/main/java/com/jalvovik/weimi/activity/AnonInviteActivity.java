/*
 * Lets the user pick Weibo fans of the man from the "man" extra to invite anonymously. One
 * ManWeiboFansTask pages the fan list, and its request holds the page number: a refresh resets it
 * to 1, a load more increments it, and a failed load more steps it back. Selected rows are kept as
 * indexes in the adapter's selected list, counted in the title, and turned into WeiboUser objects
 * when the right button sends the invite.
 */
package com.jalvovik.weimi.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManWeiboFansAdapter;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.WeiboUser;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.WeiboUsersResult;
import com.jalvovik.weimi.task.man.ManInviteWeiboFansTask;
import com.jalvovik.weimi.task.man.ManInviteWeiboFansTask.ManInviteWeiboFansRequest;
import com.jalvovik.weimi.task.man.ManWeiboFansTask;
import com.jalvovik.weimi.task.man.ManWeiboFansTask.ManWeiboFansRequest;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;
import java.util.List;

public final class AnonInviteActivity extends AbsActivity {

	/**
	 * Comes from the intent; its id and name are used in the header, the fans request and the
	 * invite, so the extra must be present.
	 */
	private Man man;
	private FreshListView listView;
	private ManWeiboFansTask task;
	private TextView title;
	private ManWeiboFansRequest request;
	private ManWeiboFansAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_anon_invite);

		init();
		// These listeners use task and request, which startTask creates next; they only run once
		// the list calls back.
		initListeners();
		startTask();
	}

	private void init() {
		man = (Man) getIntent().getSerializableExtra("man");

		title = (TextView) findViewById(R.id.title);
		listView = (FreshListView) findViewById(R.id.list);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_long));
		
		initHeaderView();

		listView.setAdapter(adapter = new ManWeiboFansAdapter());
	}

	private void startTask() {
		// request.page starts at 1, the same value a refresh resets it to.
		request = new ManWeiboFansRequest(man.id, 1, 24, "female");
		task = new ManWeiboFansTask(this, request, new AbsTask.OnTaskCompleteListener<WeiboUsersResult>() {

			@Override
			public void onComplete(WeiboUsersResult result) {
				// A full load replaces the rows and clears the selection, because the stored
				// indexes would otherwise point at the new rows.
				adapter.list = result.weiboUsers;
				adapter.selected.clear();
				adapter.notifyDataSetChanged();
				listView.refreshComplete();
				listView.setHasMore(result.hasMore);
				setSelected();
			}
			
			@Override
			public void onLoadMoreComplete(WeiboUsersResult result) {
				// Appending keeps the existing selection indexes valid.
				adapter.list.addAll(result.weiboUsers);
				adapter.notifyDataSetChanged();
				listView.loadMoreComplete();
				listView.setHasMore(result.hasMore);
				setSelected();
			}
			
			
			@Override
			public void onFailed(String error) {
				// A refresh always requests page 1, so a higher page means a load-more failed.
				if (request.page > 1) {
					// For example, a load more that moved page from 2 to 3 and failed goes back to
					// 2, so the next load more asks for 3 again.
					request.page--;
				}
				listView.refreshComplete();
				listView.loadMoreComplete();
			}
		});

		listView.showProgress();
		task.start();
	}

	private void initHeaderView() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.anon_invite_head, null);
		((TextView) headerView.findViewById(R.id.text)).setText("匿名委托 @示例传话筒 发一条微博 [艾特] 并邀请 " + man.name + " 的微博好友粉丝一起来点评、围观他(没有人会知道是你发起的O(∩_∩)O)");
		listView.addHeaderView(headerView);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				request.page = 1;
				task.start();
			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				request.page++;
				task.start(true);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
			}
		});
		
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With nothing selected, an error toast shows and no request is sent.
				if ( adapter.selected.size() == 0 ) {
					ToastUtil.showErrorToast("请选择微博好友");
					return;
				}
				
				List<WeiboUser> selectedUsers = new ArrayList<WeiboUser>();
				WeiboUser weiboUser = null;
				for (int i = 0, size=adapter.selected.size(); i < size; i++) {
					// selected holds indexes into adapter.list; for example, [0, 3] picks the
					// first and fourth loaded users.
					weiboUser = adapter.list.get( adapter.selected.get(i) );
					selectedUsers.add(weiboUser);
				}

				ManInviteWeiboFansTask task = new ManInviteWeiboFansTask(AnonInviteActivity.this, new ManInviteWeiboFansRequest(man.id, selectedUsers), new AbsTask.OnTaskCompleteListener<Integer>() {

					@Override
					public void onComplete(Integer result) {
						// The screen closes only after the invite succeeds.
						finish();
						ToastUtil.showOkToast("邀请成功");
					}


				});

				task.start();
			}
		});
	}

	public void setSelected() {
		// The title shows the number of selected rows out of 10; three picked rows give
		// "匿名邀请(已选3/10)".
		title.setText("匿名邀请(已选" + adapter.selected.size() + "/10)");
	}
}
