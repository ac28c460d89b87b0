/*
 * Shows a paged list of men for the rank passed in the intent, lets the user follow or unfollow
 * that rank, and opens a feed or creation screen for a tapped item. The onCreate order matters:
 * init reads the rank, initHeaderView creates the adapter, and initListeners relies on the button
 * visibility set by init. A single lazily built ManListTask serves both refresh and load-more by
 * changing the offset on its shared request. Results from child screens patch adapter.list in
 * place and then notify the adapter.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManAdapter;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.ManResult;
import com.jalvovik.weimi.task.man.ManListTask;
import com.jalvovik.weimi.task.user.rank.UserRankFavAddTask;
import com.jalvovik.weimi.task.user.rank.UserRankFavDelTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;

public final class ManListActivity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_list);

		// init must run first because the header reads rank.description, and the adapter made in
		// initHeaderView must exist before startTask's callbacks touch it.
		init();
		initHeaderView();
		initListeners();
		startTask(0);
	}

	private TextView btn_fav;
	private FreshListView listView;
	private Rank rank;

	private void init() {
		listView = (FreshListView) findViewById(R.id.list);
		btn_fav = (TextView) findViewById(R.id.btn_fav);
		listView.showProgress();
		// The rank extra must be present, since its name, type and id are read without a null
		// check.
		rank = (Rank) getIntent().getSerializableExtra("rank");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(rank.name);

		// User-type ranks hide the follow button, so initListeners never attaches its click
		// handler.
		if (rank.type.equals("user")) {
			btn_fav.setVisibility(View.GONE);
		} else {
			if (rank.faved) {
				btn_fav.setSelected(true);
				btn_fav.setText("已关注");
			}
		}
	}

	private AbsTask<?> task;
	private ManAdapter adapter;

	/**
	 * The task and its request, with a page size of 24, are built once, and later calls only
	 * rewrite the offset; for example, with 24 items loaded, load-more calls startTask(24).
	 */
	private void startTask(int offset) {
		if (task == null) {
			task = new ManListTask(ManListActivity.this,
					new ManListTask.ManListRequest(rank.id, 24),
					new AbsTask.OnTaskCompleteListener<ManResult>() {
						@Override
						public void onComplete(ManResult result) {
							// A first-page result replaces the whole list instead of merging with
							// it.
							adapter.list = result.men;
							listView.refreshComplete();
							checkHasMore(result.has_more);
							listView.hideProgress();
						}

						@Override
						public void onLoadMoreComplete(ManResult result) {
							// Appending assumes adapter.list was already set by an earlier
							// onComplete.
							adapter.list.addAll(result.men);
							listView.loadMoreComplete();
							checkHasMore(result.has_more);
						}

						// For the "user" rank, shows a footer leading to the bind screen once the list is exhausted
						private void checkHasMore(boolean hasMore) {
							// Notifying first keeps the list in step with the data before any
							// footer is added or removed.
							adapter.notifyDataSetChanged();
							listView.setHasMore(hasMore);
							if (rank.type.equals("user")) {
								if (!hasMore) {
									// The footer is added only while the list has none, so
									// repeated exhausted pages never stack it; the view is
									// inflated once and reused.
									if (listView.getFooterViewsCount() == 0) {
										if (foot_bind == null) {
											foot_bind = View.inflate(
													ManListActivity.this,
													R.layout.foot_bind, null);
											foot_bind
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															startActivity(new Intent(
																	ManListActivity.this,
																	BindActivity.class));
														}
													});
										}
										listView.addFooterView(foot_bind, null,
												false);
									}

								} else if (foot_bind != null
										&& listView.getFooterViewsCount() == 2) {
									listView.removeFooterView(foot_bind);
								}
							}
						}

						@Override
						public void onFailed(String error) {
							// The same listener serves both refresh and load-more, so a failure
							// clears both indicators and the progress view.
							listView.refreshComplete();
							listView.loadMoreComplete();
							listView.hideProgress();
						}
					});
		}
		((ManListTask.ManListRequest) task.request).offset = offset;
		// Offset zero is a fresh load; any other offset starts in the load-more mode.
		if (offset == 0) {
			task.start();
		} else {
			task.start(true);
		}
	}

	private void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask(0);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The current item count is the offset of the next page.
				startTask(adapter.list.size());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Man man = adapter.getItem(position);
				// Virtual men open the feed list under request 10000 and others open the creation
				// screen under 10002; the position is passed so the returned man can be placed
				// back at the same index.
				if (man.virtual) {
					if (man.has_new) {
						// The new-item flag is cleared locally before leaving so the list redraws
						// without it.
						man.has_new = false;
						adapter.notifyDataSetChanged();
					}
					Intent intent = new Intent(ManListActivity.this,
							ManFeedListActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10000);
				} else {
					Intent intent = new Intent(ManListActivity.this,
							CreateManInfoActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10002);
				}
			}
		});

		if (btn_fav.getVisibility() == View.VISIBLE) {
			btn_fav.setOnClickListener(new View.OnClickListener() {
				private AbsTask<Boolean> absTask;

				@Override
				public void onClick(final View v) {
					if (!rank.type.equals("user")) {
						// Any earlier follow or unfollow task is cancelled before a new one
						// starts.
						if (absTask != null) {
							absTask.cancel();
						}

						UserRankFavAddTask.UserRankFavRequest request = new UserRankFavAddTask.UserRankFavRequest(
								rank.id);

						// The current faved flag picks delete or add, and the flag, selection and
						// label change only in the success callback.
						if (rank.faved) {
							absTask = new UserRankFavDelTask(v.getContext(),
									request,
									new AbsTask.OnTaskCompleteListener<Boolean>() {
										@Override
										public void onComplete(Boolean result) {
											ToastUtil
													.showOkToast("取消关注" + rank.name
															+ "榜单成功");
											rank.faved = false;
											btn_fav.setSelected(false);
											btn_fav.setText("关注");
										}
									});
						} else {
							absTask = new UserRankFavAddTask(v.getContext(),
									request,
									new AbsTask.OnTaskCompleteListener<Boolean>() {
										@Override
										public void onComplete(Boolean result) {
											ToastUtil.showOkToast("关注"
													+ rank.name + "榜单成功");
											rank.faved = true;
											btn_fav.setSelected(true);
											btn_fav.setText("已关注");
										}
									});
						}

						absTask.start();
					}
				}
			});
		}
	}

	private void initHeaderView() {
		View headView = LayoutInflater.from(this).inflate(R.layout.man_list_head, null);
		TextView txtDescription=(TextView) headView.findViewById(R.id.txtDescription);
		txtDescription.setText(rank.description);
		listView.addHeaderView(headView, null, false);

		listView.setAdapter(adapter = new ManAdapter());
	}

	private View foot_bind;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; anything else leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10000:
				if (data != null) {
					Man man = (Man) data.getSerializableExtra("man");
					int position = data.getIntExtra("position", -1);
					if (adapter.list == null) {
						adapter.list = new ArrayList<Man>();
					}
					if (man != null) {
						// A valid position replaces that entry, otherwise the man is put at the
						// top; with 10 items, position 3 replaces index 3 while -1 prepends.
						if (position > -1 && position < adapter.list.size()) {
							adapter.list.set(position, man);
						} else {
							adapter.list.add(0, man);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 10002:
				if (data != null) {
					final Man man = (Man) data.getSerializableExtra("man");
					int position = data.getIntExtra("position", -1);
					if (man != null && position > -1) {
						if (adapter.list == null) {
							adapter.list = new ArrayList<Man>();
						}
						// The man is inserted at the position, which appends when it equals the
						// size; a larger position skips the insert but still notifies and opens
						// the feed.
						if (position <= adapter.list.size()) {
							adapter.list.add(position, man);
						}
						adapter.notifyDataSetChanged();

						// The feed screen opens 500 ms later, after the list has shown the
						// inserted man.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(ManListActivity.this,
										ManFeedListActivity.class);
								intent.putExtra("man", man);
								hasFinishAnimation = true;
								startActivity(intent);
							}
						}, 500);
					}
				}
				break;
			}
		}
	}
}
