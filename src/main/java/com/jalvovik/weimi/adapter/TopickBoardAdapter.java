/*
 * Renders topic board rows and, when showHead is set, a picture carousel header at position 0 of
 * the list. Ordinary rows show an icon, a name, up to two title lines and a badge count. The
 * header is a PointViewPager that pages through topicPicAdapter, keeps its dot indicator in step,
 * and opens an activity when a picture is tapped. A Timer auto-advances the pager every 6 seconds,
 * posting each page change to the UI thread and skipping ticks while the user is touching or
 * scrolling. Both topicPicAdapter and weakReference must be assigned before the header row is
 * bound.
 */
package com.jalvovik.weimi.adapter;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.TopicDetailActivity;
import com.jalvovik.weimi.activity.TopicPicActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.FreshOverScrollListView;
import com.jalvovik.weimi.widget.MyViewPager;
import com.jalvovik.weimi.widget.PointViewPager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class TopickBoardAdapter extends AbsAdapter<TopickBoard>{
	/**
	 * The timer reads the list's pressed state and first visible position through this reference;
	 * a cleared reference counts as no list, so auto-advance then assumes position 0.
	 */
	public WeakReference<FreshOverScrollListView> weakReference;
	/**
	 * Supplies the carousel pages; getRealCount sizes the dot indicator and getItemPosition
	 * converts a pager page into the index passed to the indicator.
	 */
	public TopicPicAdapter topicPicAdapter;
	
	/**
	 * A "url" picture opens TopicPicActivity with the whole picture, and a "topic" picture opens
	 * TopicDetailActivity with its topic_id; any other type starts nothing.
	 */
	MyViewPager.OnItemClickListener onItemClickListener=new MyViewPager.OnItemClickListener(){
		@Override
		public void onItemClick(ViewPager parent, int position) {
			// A tap that ends a fling is ignored so swiping through pages does not also open a
			// page.
			if(headView.viewPager.isFling()){
				return;
			}
			TopicPic topicpic = topicPicAdapter.getItem(position);
			Intent intent = null;
			if(topicpic.type.equals("url")){
				intent = new Intent(parent.getContext(), TopicPicActivity.class);
				 intent.putExtra("topicPic", topicpic);
			}else if(topicpic.type.equals("topic")){
				 intent = new Intent(parent.getContext(), TopicDetailActivity.class);
				 intent.putExtra("id",topicpic.topic_id );
			}
			if(intent != null){
				parent.getContext().startActivity(intent);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null; 
		// Type 1 is the carousel header and type 0 an ordinary topic row, as decided by
		// getItemViewType.
		switch (getItemViewType(position)) {
			case 0:{
				if(convertView == null){
					convertView = View.inflate(parent.getContext(),R.layout.topic_item, null);
					holder = new Holder();
					holder.photo = (ImageView) convertView.findViewById(R.id.photo);
					holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
					holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
					holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
					holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				TopickBoard topickBoard = getItem(position);
				if (topickBoard!=null) {
					loadImage(holder.photo, position, topickBoard.icon);
					holder.txtTitle.setText(topickBoard.name);
					// Recycled rows may still show titles from an earlier item, so each title line
					// is explicitly shown or hidden; null or empty titles hide both lines.
					if(topickBoard.titles != null){
						if(topickBoard.titles.length > 0){
							holder.txt1.setVisibility(View.VISIBLE);
							holder.txt1.setText(topickBoard.titles[0]);
							if(topickBoard.titles.length > 1){
								holder.txt2.setVisibility(View.VISIBLE);
								holder.txt2.setText(topickBoard.titles[1]);
							}else{
								holder.txt2.setVisibility(View.GONE);
							}
						}else{
							holder.txt1.setVisibility(View.GONE);
							holder.txt2.setVisibility(View.GONE);
						}
					}else{
						holder.txt1.setVisibility(View.GONE);
						holder.txt2.setVisibility(View.GONE);
					}
					
					if(topickBoard.count > 0){
						holder.prompt.setVisibility(View.VISIBLE);
						// The badge is capped, so a count of 150 shows "99".
						int count = topickBoard.count > 99 ? 99 : topickBoard.count;
						holder.prompt.setText(String.valueOf(count));
					}else{
						holder.prompt.setVisibility(View.GONE);
					}
				}
			}
			break;
			case 1:{
				if(convertView == null){
					PointViewPager pointViewPager = new PointViewPager(parent.getContext());
					convertView = pointViewPager;

					// Only the most recently created or bound header is kept; the timer and the
					// listeners act on this field.
					headView = pointViewPager;
					headView.viewPager.setDuration(400);
					headView.viewPager.setOnItemClickListener(onItemClickListener);
					// Runs once, before the first draw, and sets the height to half the screen
					// width minus 10 dip, so a 1080 px wide screen gives 540 px minus the pixel
					// value of 10 dip. Returning false cancels that draw so the new size is used
					// on the next frame.
					headView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							headView.getViewTreeObserver().removeOnPreDrawListener(this);
							headView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								headView.getResources().getDisplayMetrics().widthPixels/2 - DipUtil.getIntDip(10)
							));
							return false;
						}
					});
					headView.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Restarting the timer on every page change gives a manual swipe a
							// full 6 seconds before the next automatic move.
							startTimer();
							headView.pointLay.setCurrentIndex(topicPicAdapter.getItemPosition(position));
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
				}else{
					headView = (PointViewPager) convertView;
					headView.viewPager = headView.viewPager;
					headView.pointLay = headView.pointLay;
				}
				
				// A new pager starts on a page that is a multiple of the real count, so the first
				// picture is shown; with 3 pictures that page is 300000.
				if(headView.viewPager.getAdapter() == null){
					headView.viewPager.setAdapter(topicPicAdapter);
					headView.pointLay.setCount(topicPicAdapter.getRealCount());
					
					headView.viewPager.setCurrentItem(100000 * topicPicAdapter.getRealCount());
					
				}else if(headView.viewPager.getAdapter() != topicPicAdapter){
					final int item = headView.viewPager.getCurrentItem();
					headView.viewPager.setAdapter(topicPicAdapter);
					headView.pointLay.setCount(topicPicAdapter.getRealCount());
					// The pager jumps to the largest multiple of the real count not above
					// Integer.MAX_VALUE>>2 (536870911); with 3 pictures that is 536870910. The old
					// current item is then restored without animation after the post.
					headView.viewPager.setCurrentItem((Integer.MAX_VALUE>>2) - ((Integer.MAX_VALUE>>2) % topicPicAdapter.getRealCount()));
					
					headView.post(new Runnable() {
						@Override
						public void run() {
							headView.viewPager.setCurrentItem(item,false);
						}
					});
				}else{
					headView.pointLay.setCount(topicPicAdapter.getRealCount());
					topicPicAdapter.notifyDataSetChanged();
				}
				// Each bind restarts the 6 second countdown.
				startTimer();
			}
			break;
		}
		return convertView;
	}
	
	private static final class Holder {
		ImageView photo;
		TextView txtTitle;
		TextView txt1;
		TextView txt2;
		TextView prompt;
	}
	
	private PointViewPager headView;
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		if(showHead && position == 0){
			return 1;
		}else{
			return 0;
		}
	}
	
	private Timer timer;
	/**
	 * Written on the Timer thread and read by runnable on the UI thread.
	 */
	private int index;
	
	private Runnable runnable=new Runnable(){
		public void run() {
			headView.viewPager.setCurrentItem(index,true); 
		}
		
	};
	/**
	 * Does nothing until a header with an adapter exists. Any previous timer is cancelled first,
	 * so only one auto-advance task runs at a time; the task first fires after 6000 ms and then
	 * every 6000 ms.
	 */
	public void startTimer() {
		if(headView==null || headView.viewPager==null || headView.viewPager.getAdapter() == null){
			return;
		}
		stopTimer();
		 timer = new Timer();
	        timer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	ListView listView = weakReference.get();
	                if(headView.viewPager.getAdapter() != null && !WeimiApplication.isVerticalScrolling 
	                		&& headView.viewPager.getAdapter().getCount() != 0 
	                		&& !headView.viewPager.isFling() && !headView.viewPager.isPressed()
	                		&& ((listView == null || !listView.isPressed()))){
	                	int head = listView == null ? 0 : listView.getFirstVisiblePosition();
	                	// Only advances while the list's first visible position is 0 or 1.
	                	if(head <= 1){
	                		int n = headView.viewPager.getCurrentItem();
		                    // After the last page the pager wraps back to page 0.
		                    if (n == headView.viewPager.getAdapter().getCount() -1) {
		                         index = 0;
		                    }else{
		                    	index = n+1;
		                    }
		                    headView.viewPager.post(runnable);
	                	}
	                    
	                }
	            }
	        }, 6000, 6000);
	}
	
	/**
	 * Cancelling leaves the field set, so a later startTimer or stopTimer just cancels the same
	 * Timer again.
	 */
	public void stopTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
    }
}
