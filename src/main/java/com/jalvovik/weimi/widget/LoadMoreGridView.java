/*
 * Grid that asks its listener for more items when scrolling nears the end, and tells its adapter
 * when image loading may run. The scroll listener installed by setAdapter does both jobs. Scroll
 * states pause or resume the adapter's image loading for the visible range. onScroll fires
 * onLoadMore once while hasMore is true and no load is pending. Callers enable paging with
 * setHasMore(true) and call loadMoreComplete after each load so the next one can fire.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;

public final class LoadMoreGridView extends GridView{
	private boolean hasMore;
	private boolean isLoading;
	public OnLoadMoreListener onLoadMoreListener;
	/**
	 * Held weakly; the scroll listener skips its image work once the adapter has been collected.
	 */
	private WeakReference<AbsAdapter<?>> adapter;

	public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreGridView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		this.setCacheColorHint(0);
		this.setSelector(R.color.transparent);
		this.setFadingEdgeLength(0);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AbsAdapter) {
			setAdapter((AbsAdapter<?>) adapter);
		}
	}
	
	public void setAdapter(AbsAdapter<?> adapter) {
		this.adapter=new WeakReference<AbsAdapter<?>>(adapter);
		super.setAdapter(adapter);
		
		// Replaces any scroll listener set earlier, so paging and image pausing work only when the
		// adapter is set through these overloads.
		setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (LoadMoreGridView.this.adapter!=null&&LoadMoreGridView.this.adapter.get()!=null) {
					AbsAdapter<?> adapter=LoadMoreGridView.this.adapter.get();
					        switch (scrollState) {
					        case OnScrollListener.SCROLL_STATE_IDLE:
					        	// Once scrolling stops, only the visible positions are handed to
					        	// the adapter to resume loading.
					        	adapter.unlockloadingImageThread(getFirstVisiblePosition(),getLastVisiblePosition());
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
						// Fires within one item of the end: first visible 10, 5 visible and 16
						// total gives 10 + 5 + 1 = 16, which triggers.
						if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
							// This blocks further requests until loadMoreComplete, even one that
							// the listener calls at once. setHasMore(false) stops them entirely.
							isLoading=true;
							onLoadMoreListener.onLoadMore();
						}
					}
				}
			}
		});
	}
	
	public void loadMoreComplete(){
		isLoading=false;
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore=hasMore;
	}
	
	@Override
	public AbsAdapter<?> getAdapter(){
		// The cast relies on the overloads above passing only AbsAdapter instances to the grid.
		return (AbsAdapter<?>)super.getAdapter();
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
		this.onLoadMoreListener=onLoadMoreListener;
	}
}
