/*
 * Extends the pull-to-refresh list with a load-more footer and scroll-driven control of an
 * AbsAdapter's image loading. While hasMore is true the footer is shown, and scrolling near the
 * end calls the OnLoadMoreListener, blocked by isLoading until loadMoreComplete is called.
 * Scrolling or flinging locks the adapter's image loading; going idle or a data change unlocks it
 * for the visible adapter positions. The adapter is held through a WeakReference and watched with
 * a DataSetObserver.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;

/**
 * 加载更多 + 下拉刷新的listview
 */
public class LoadMoreFreshOverScrollListView extends FreshOverScrollListView {

	private View footView;

	private boolean hasMore = false;
	private boolean isLoading;

	private WeakReference<AbsAdapter<?>> adapter;

	public OnLoadMoreListener onLoadMoreListener;

	public LoadMoreFreshOverScrollListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreFreshOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreFreshOverScrollListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		footView = View.inflate(getContext(), R.layout.loadmore, null);
		initListeners();
	}

	private void initListeners() {
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AbsAdapter<?> absAdapter = adapter.get();
				if (absAdapter != null) {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// Header views are subtracted to turn list positions into adapter
						// positions: one header with rows 1 to 5 visible unlocks 0 to 4.
						int headCount = getHeaderViewsCount();
						absAdapter.unlockloadingImageThread(
								getFirstVisiblePosition() - headCount,
								getLastVisiblePosition() - headCount);
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						absAdapter.lockLoadingImageThreadWhenScrolling();
						break;
					case SCROLL_STATE_FLING:
						absAdapter.lockLoadingImageThreadWhenScrolling();
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is within one of the end: first 10, visible 9
				// and total 20 give 20 ≥ 20. isLoading stops it firing again on each scroll
				// callback until loadMoreComplete.
				if (hasMore && !isLoading
						&& onLoadMoreListener != null
						&& (firstVisibleItem + visibleItemCount + 1) >= totalItemCount) {
					isLoading = true;
					onLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adapters that are not AbsAdapter are not set.
		if (adapter instanceof AbsAdapter) {
			setAdapter((AbsAdapter<?>) adapter);
		}
	};

	public void setAdapter(AbsAdapter<?> absAdapter) {
		// The observer moves from any previous adapter to the new one, so only the current adapter
		// drives unlocking.
		if (adapter != null && adapter.get() != null) {
			adapter.get().unregisterDataSetObserver(observer);
		}
		if (absAdapter != null) {
			absAdapter.registerDataSetObserver(observer);
		}
		adapter = new WeakReference<AbsAdapter<?>>(absAdapter);
		// Adding the footer before super.setAdapter makes the list wrap the adapter for footers,
		// so setHasMore can add it later; it is removed at once so it stays hidden until
		// setHasMore(true).
		addFooterView(footView, null, false);
		super.setAdapter(absAdapter);
		removeFooterView(footView);
	}

	public void loadMoreComplete() {
		isLoading = false;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (hasMore) {
			// Checking the footer count keeps the footer from being added twice or removed when
			// absent.
			if (getFooterViewsCount() == 0) {
				addFooterView(footView, null, false);
			}
		} else {
			if (getFooterViewsCount() > 0) {
				removeFooterView(footView);
			}
		}
	}

	DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			AbsAdapter<?> absAdapter = adapter.get();
			if (absAdapter != null) {
				int headCount = getHeaderViewsCount();
				absAdapter.unlockloadingImageThread(getFirstVisiblePosition()
						- headCount, getLastVisiblePosition() - headCount);
			}
		}

	};

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

}
