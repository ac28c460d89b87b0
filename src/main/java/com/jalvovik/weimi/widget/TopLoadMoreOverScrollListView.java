/*
 * An OverScrollListView for content that loads older items at the top. setAdapter adds a header
 * row. When hasMore is true and the first row comes into view with no load running, the listener
 * fires, and it cannot fire again until loadMoreComplete. Scroll-state changes tell the AbsAdapter
 * to pause image loading while moving and to resume it for the visible rows when idle. Click
 * positions and resume ranges are given as adapter positions, with header rows subtracted.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;

/**
 * 注意LoadMoreLisitener 是返回 更多 而不是新，所以 加载更多的位置放在最上边
 * *******************************************************************************
 * 只在 setAdapter()后使用
 * add setOnLoadMoreListener, setHasMore , loadMoreComplete
 * 
 * onItemClick 中的 position 已经减去了 header 的数目
 *
 */
public final class TopLoadMoreOverScrollListView extends OverScrollListView{

	private boolean hasMore;
	/**
	 * Guards against repeat triggers, since onScroll is called many times while row 0 stays
	 * visible.
	 */
	private boolean isLoading;
	private ProgressBar progressBar;
	private TextView textView;
	public OnLoadMoreListener onLoadMoreListener;
	private AbsAdapter<?> adapter;
	private View headView;

	public TopLoadMoreOverScrollListView(Context context) {
		super(context);
	}

	public TopLoadMoreOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopLoadMoreOverScrollListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		init();
		super.onFinishInflate();
	}
	
	private void init(){
		// The list scrolls to the bottom whenever its data set changes.
		setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
		initListeners();
	}
	
	private void initListeners(){
		setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					int realFirstPos=TopLoadMoreOverScrollListView.this.getFirstVisiblePosition();			
					int realSecondPos=TopLoadMoreOverScrollListView.this.getLastVisiblePosition();
					// Example: with one header, list positions 3..8 become adapter positions 2..7;
					// with the header visible, start is -1.
					int start=realFirstPos-getHeaderViewsCount();
					int end=realSecondPos-getHeaderViewsCount();
					// The adapter must be set before the first scroll-state change, since this
					// dereferences it.
					adapter.unlockloadingImageThread(start, end);					
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.lockLoadingImageThreadWhenScrolling();	
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					adapter.lockLoadingImageThreadWhenScrolling();	
					break;
				}
			}

			//here use firstVisibleItem==0 to load more
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				if(hasMore&&!isLoading&&
						onLoadMoreListener!=null){
					// Position 0 is the header row, so reaching the top triggers loading.
					if(firstVisibleItem==0){
						isLoading=true;
						onLoadMoreListener.onLoadMore();
					}
				}
			}
		});
	}
	
	/**
	 * adapter must be AbsAdapter-type 
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
		int headCount=getHeaderViewsCount();
		// Resumes image loading at once for the rows now visible, offset by the header count.
		adapter.unlockloadingImageThread(getFirstVisiblePosition()-headCount, getLastVisiblePosition()-headCount);
	}
	
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is passed through unchanged.
				listener.onItemClick(parent, view, position-getHeaderViewsCount(), id);
			}
		});
	}
	
	@Override
	public HeaderViewListAdapter getAdapter() {
		// The cast holds once a header exists, because ListView then wraps the adapter in a
		// HeaderViewListAdapter.
		return (HeaderViewListAdapter)super.getAdapter();
	}

	public void setAdapter(ListAdapter adapter) {
		// A ListAdapter that is not an AbsAdapter is ignored.
		if(adapter instanceof AbsAdapter){
			setAdapter((AbsAdapter<?>) adapter);
		}
	}
	
	public void setAdapter(AbsAdapter<?> adapter) {
		this.adapter=adapter;
		// Each call inflates and adds a new header; it must come before super.setAdapter, and
		// false makes it unselectable.
		headView=View.inflate(getContext(), R.layout.loadmore, null);
		progressBar=(ProgressBar)headView.findViewById(android.R.id.progress);
		textView=(TextView)headView.findViewById(android.R.id.text1);
		// The header starts with the spinner hidden and the no-more text showing.
		progressBar.setVisibility(GONE);
		textView.setText("没有更多了");
		addHeaderView(headView,null,false);
		super.setAdapter(adapter);
	}
	
	public void setHasMore(boolean b){
		hasMore=b;
		if(b){
			// Must follow setAdapter, which creates these views.
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			headView.setVisibility(View.VISIBLE);
		}else{
			headView.setVisibility(View.GONE);
		}
	}

	public void loadMoreComplete() {
		// Must be called after each load, or no further load will trigger.
		this.isLoading=false;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
		this.onLoadMoreListener=onLoadMoreListener;
	}
}
