/*
 * Over-scrolling list that pages in more data through a footer row and a load-more listener, and
 * pauses the adapter's image loading while the list moves. Near the end, the scroll listener from
 * initListeners fires onLoadMore while hasMore is set and no load is pending. setHasMore shows or
 * hides the footer, and loadMoreComplete re-arms the trigger. A data set observer on the current
 * adapter resumes image loading for the visible rows after each change. Positions passed to the
 * adapter and to item-click listeners are shifted by the header count so they index the adapter's
 * own data.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;

public final class LoadMoreOverScrollListView	extends OverScrollListView{
	
	private View footView;
	private boolean isLoading;
	private boolean hasMore;
	private WeakReference<AbsAdapter<?>> adapter;
	public OnLoadMoreListener onLoadMoreListener;

	public LoadMoreOverScrollListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadMoreOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreOverScrollListView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		footView = View.inflate(getContext(), R.layout.loadmore, null);
		initListeners();
	}
	
	private void initListeners(){
		this.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (LoadMoreOverScrollListView.this.adapter!=null&&LoadMoreOverScrollListView.this.adapter.get()!=null) {
					AbsAdapter<?> adapter=LoadMoreOverScrollListView.this.adapter.get();
					        switch (scrollState) {
					        case OnScrollListener.SCROLL_STATE_IDLE:
					        	int headCount = getHeaderViewsCount();
					        	// List positions count header rows, so subtracting them gives
					        	// adapter indexes; with 2 headers, visible rows 2 to 7 become
					        	// items 0 to 5.
					        	adapter.unlockloadingImageThread(getFirstVisiblePosition()-headCount,getLastVisiblePosition()-headCount);
					            break;
					        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					        	adapter.lockLoadingImageThreadWhenScrolling();
					        	break;
					        case OnScrollListener.SCROLL_STATE_FLING:
					        	adapter.lockLoadingImageThreadWhenScrolling();
					            break;
					        }
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (hasMore&&!isLoading) {
					if (onLoadMoreListener!=null) {
						// totalItemCount includes headers and a shown footer, so the footer row
						// counts toward reaching the end.
						if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
							isLoading=true;
							onLoadMoreListener.onLoadMore();
						}
					}
				}
			}
		});
	}
	
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With one header, the first data row arrives as position 1 and reaches the
				// listener as 0.
				listener.onItemClick(parent, view, position-getHeaderViewsCount(), id);
			}
		});
	}
	
	@Override
	public HeaderViewListAdapter getAdapter() {
		return (HeaderViewListAdapter)super.getAdapter();
	}
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AbsAdapter) {
			setAdapter((AbsAdapter<?>) adapter);
		}
	}
	
	public void setAdapter(AbsAdapter<?> adapter) {
		// The observer moves from the old adapter to the new one, so only changes in the current
		// adapter resume loading.
		if (this.adapter!=null&&this.adapter.get()!=null) {
			this.adapter.get().unregisterDataSetObserver(observer);
		}
		if (adapter!=null) {
			adapter.registerDataSetObserver(observer);
		}
		this.adapter=new WeakReference<AbsAdapter<?>>(adapter);
		// Adding the footer before super.setAdapter makes the list wrap the adapter in a
		// HeaderViewListAdapter, which getAdapter's cast relies on. Removing it afterwards keeps
		// the wrapper but hides the footer until setHasMore(true).
		addFooterView(footView,null,false);
		super.setAdapter(adapter);
		removeFooterView(footView);
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore=hasMore;
		if (hasMore) {
			// The count check keeps the footer from being added twice.
			if (getFooterViewsCount()==0) {
				addFooterView(footView,null,false);
			}
		} else{
			if (getFooterViewsCount()>0) {
				removeFooterView(footView);
			}
		}
	}
	
	public void loadMoreComplete(){
		isLoading=false;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
		this.onLoadMoreListener=onLoadMoreListener;
	}
	DataSetObserver observer=new DataSetObserver() {
		@Override
		public void onChanged() {
			if (adapter!=null&&adapter.get()!=null) {
				int headCount = getHeaderViewsCount();
				adapter.get().unlockloadingImageThread(getFirstVisiblePosition()-headCount,getLastVisiblePosition()-headCount);
			}
		}
	};
}
