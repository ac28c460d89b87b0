/*
 * Shows the forum board list. init builds a pull-to-refresh list with a footer of personal
 * shortcuts and starts two loads: one for the boards and one for picture items shown as a list
 * header. Both tasks are created once and restarted on every pull refresh, and their results go
 * straight into the shared TopickBoardAdapter. onResume starts the adapter's timer and onPause
 * stops it. Scroll state decides whether the adapter may load row images, and the notification
 * badge follows the static WeimiApplication.userLoopResult.
 */
package com.jalvovik.weimi.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.MyTopicsActivity;
import com.jalvovik.weimi.activity.TopicListActivity;
import com.jalvovik.weimi.activity.TopicNotificationActivity;
import com.jalvovik.weimi.activity.TopicPicListActivity;
import com.jalvovik.weimi.adapter.TopicPicAdapter;
import com.jalvovik.weimi.adapter.TopickBoardAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.SoundSpoolManager;
import com.jalvovik.weimi.task.topic.TopicBoardsTask;
import com.jalvovik.weimi.task.topic.TopicPicadsTask;
import com.jalvovik.weimi.util.MyAnimationUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshOverScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TopicFragment extends AbsFragment {
	private FreshOverScrollListView listView;
	/**
	 * Kept only until initListeners wires its buttons, then set to null, so init must run before
	 * initListeners.
	 */
	private View footView;
	private TopickBoardAdapter adapter;
	/**
	 * Loading indicator removed on the first successful board load and set to null, so the removal
	 * happens only once.
	 */
	private View progress;
	private View prompt;
	private TopicBoardsTask task;
	private TopicPicadsTask topicPicadsTask;

	@Override
	protected int getViewId() {
		return R.layout.fragment_topic;
	}

	@Override
	protected void init() {
		listView = (FreshOverScrollListView) getView().findViewById(android.R.id.list);
		prompt = getView().findViewById(R.id.prompt);
		progress = getView().findViewById(android.R.id.progress);

		// Footer is added before setAdapter, as older Android versions require. It is not
		// selectable, so taps reach its own buttons rather than the item click listener.
		footView = View.inflate(getActivity(), R.layout.my_topics_foot, null);
		listView.addFooterView(footView, null, false);
		listView.setDivider(null);
		listView.setAdapter(adapter = new TopickBoardAdapter());
		// Weak reference lets the adapter reach the list without keeping it alive.
		adapter.weakReference = new WeakReference<>(listView);

		startTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer runs only while the fragment is resumed; onPause stops it.
		adapter.notifyDataSetChanged();
		adapter.startTimer();
		checkPrompts();
	}

	@Override
	public void onPause() {
		super.onPause();
		adapter.stopTimer();
	}

	// 启动任务
	public void startTask() {
		// The board task is created once and start is called on the same instance for every
		// refresh.
		if (task == null)
			task = new TopicBoardsTask(getActivity(), new AbsTask.OnTaskCompleteListener<ArrayList<TopickBoard>>() {
				public void onComplete(ArrayList<TopickBoard> result) {
					if (progress != null) {
						((ViewGroup) progress.getParent()).removeView(progress);
						progress = null;
					}

					// The whole list is replaced with the latest result rather than merged.
					adapter.list = result;
					adapter.notifyDataSetChanged();
					// The sound plays only when refreshComplete reports true.
					if (listView.refreshComplete()) {
						SoundSpoolManager.play();
					}
				}

				public void onFailed(String msg) {
					// On failure only the refresh state ends; the old list and any progress view
					// stay.
					listView.refreshComplete();
				};
			});
		task.start();

		if (topicPicadsTask == null) {
			topicPicadsTask = new TopicPicadsTask(getActivity(), new AbsTask.OnTaskCompleteListener<ArrayList<TopicPic>>() {
				@Override
				public void onComplete(ArrayList<TopicPic> result) {
					// A non-empty result turns the header on. The first result creates the picture
					// adapter and later ones swap its list. An empty result hides the header but
					// keeps the old adapter.
					if (result.size() > 0) {
						adapter.showHead = true;
						if (adapter.topicPicAdapter == null) {
							adapter.topicPicAdapter = new TopicPicAdapter(result);
						} else {
							adapter.topicPicAdapter.list = result;
						}
					} else {
						adapter.showHead = false;
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		topicPicadsTask.start();
	}

	@Override
	public void checkPrompts() {
		// Badge is visible only when a loop result exists and its notification flag is set; in all
		// other cases it is GONE.
		if (WeimiApplication.userLoopResult != null && WeimiApplication.userLoopResult.notification)
			prompt.setVisibility(View.VISIBLE);
		else
			prompt.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_right:
					if (prompt.getVisibility() == View.VISIBLE) {
						MyAnimationUtil.hide(prompt);
					}
					startActivity(new Intent(getActivity(), TopicNotificationActivity.class));
					break;
				case R.id.mytopic:
					startActivity(new Intent(getActivity(), MyTopicsActivity.class).putExtra("type", "topic"));
					break;
				case R.id.mycomment:
					startActivity(new Intent(getActivity(), MyTopicsActivity.class).putExtra("type", "comment"));
					break;
				case R.id.fav:
					startActivity(new Intent(getActivity(), MyTopicsActivity.class).putExtra("type", "fav"));
					break;
				case R.id.history:
					startActivity(new Intent(getActivity(), TopicPicListActivity.class));
					break;
				}
			}
		};
		getView().findViewById(R.id.btn_right).setOnClickListener(listener);
		// A pull refresh reruns both loads through startTask.
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 当屏幕停止滚动时为滚动状态0
					int headCount = listView.getHeaderViewsCount();
					adapter.unlockloadingImageThread(listView.getFirstVisiblePosition() - headCount, listView.getLastVisiblePosition() - headCount);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滚动时为1
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 由于用户的操作，屏幕产生惯性滑动时为2
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Only rows of view type 0 are treated as boards; taps on any other type are
				// ignored.
				if (adapter.getItemViewType(position) != 0)
					return;
				TopickBoard board = adapter.getItem(position);
				if (board != null) {
					// count is zeroed on the shared board object, so the next adapter redraw, such
					// as the one in onResume, shows the new value. A closed board with no message
					// does nothing.
					if (!board.door_close) {
						board.count = 0;
						startActivity(new Intent(getActivity(), TopicListActivity.class).putExtra("board", board));
					} else if (board.door_close_msg != null) {
						ToastUtil.showErrorToast(board.door_close_msg);
					}
				}
			}
		});
		footView.findViewById(R.id.mytopic).setOnClickListener(listener);
		footView.findViewById(R.id.mycomment).setOnClickListener(listener);
		footView.findViewById(R.id.fav).setOnClickListener(listener);
		footView.findViewById(R.id.history).setOnClickListener(listener);
		// Dropped once its buttons are wired; nothing later reads footView.
		footView = null;
	}

}
