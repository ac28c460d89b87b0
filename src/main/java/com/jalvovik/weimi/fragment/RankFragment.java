/*
 * Shows ranking groups in an expandable list built in code, with a centered progress bar laid over
 * it until the first successful load. UserRankGroupsTask loads the groups on start and on
 * pull-to-refresh. Every load expands all groups, and group clicks are consumed, so the groups
 * never collapse from a tap. A scroll listener pins a floating title with the current group's name
 * over the list and pushes it up as the next group's header approaches. The same listener pauses
 * image loading while scrolling. Child clicks open a per-rank man list, a university man list or a
 * full rank list, depending on the child's type.
 */
package com.jalvovik.weimi.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.ManListActivity;
import com.jalvovik.weimi.activity.RankListActivity;
import com.jalvovik.weimi.activity.UniversityManListActivity;
import com.jalvovik.weimi.adapter.RankGroupAdapter;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.bean.RankGroup;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.task.user.rank.UserRankGroupsTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.widget.FreshOverScrollExpandableListView;

import java.util.ArrayList;

public final class RankFragment extends AbsFragment {
	private FreshOverScrollExpandableListView listView;
	private ProgressBar progressBar;
	private UserRankGroupsTask groupsTask;
	private RankGroupAdapter adapter;
	private TextView groupTitle;
	
	@Override
	protected View getRootView(Context context) {
		FrameLayout layout = new FrameLayout(context);
		listView = new FreshOverScrollExpandableListView(context);
		layout.addView(listView);
		
		progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		// The spinner is a 50dp square, centered over the list.
		int size = DipUtil.getIntDip(50.0F);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(params);
		return layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startGroupsTask();
	}
	
	@Override
	public void checkPrompts() {
		// Only redraws with the current data; nothing is fetched.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void init() {
		adapter = new RankGroupAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startGroupsTask();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Group whose name the floating title shows. It starts at -1 so the first real group
			// always sets the text.
			private int lastPosition = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Header rows are subtracted so the adapter receives row indices without them.
					int headCount = listView.getHeaderViewsCount();
					adapter.unlockloadingImageThread(listView.getFirstVisiblePosition() - headCount, listView.getLastVisiblePosition() - headCount);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				default:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When scrolled back to the very top, with the first row flush at 0, the floating
				// title is hidden so it does not cover the real first header.
				if (groupTitle != null && groupTitle.getVisibility() == View.VISIBLE && firstVisibleItem == 0) {
					if (view.getChildCount() > 0 && view.getChildAt(0).getTop() == 0) {
						groupTitle.setVisibility(View.GONE);
						return;
					}
				}
				int gid = ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(firstVisibleItem));
				if (gid < 0) // 没有组
					return;
				int cid = ExpandableListView.getPackedPositionChild(listView.getExpandableListPosition(firstVisibleItem));
				int nid = ExpandableListView.getPackedPositionChild(listView.getExpandableListPosition(firstVisibleItem+1));
				// When both the first visible row and the next are group rows, a real group header
				// is at the top, so the floating copy is hidden.
				if (cid == -1 && nid == -1) { // 即顶部位置出现的是组Group
					if (groupTitle != null && groupTitle.getVisibility() == View.VISIBLE)
						groupTitle.setVisibility(View.GONE);
					return;
				}
				if (groupTitle != null && groupTitle.getVisibility() != View.VISIBLE)
					groupTitle.setVisibility(View.VISIBLE);
				// 更换组title
				if (lastPosition != gid) {
					lastPosition = gid;
					// The title is created once from the adapter's group view and measured so its
					// height is known before layout. It is then added to the FrameLayout from
					// getRootView, whose LayoutParams scrollGroupTitle relies on.
					if (groupTitle == null) {
						groupTitle = adapter.getGroupView(0, false, null, listView);
						measureView(groupTitle);
						groupTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupTitle.getMeasuredHeight() + listView.getDividerHeight()*2));// 多加两个divider高度
						((ViewGroup)listView.getParent()).addView(groupTitle);
					}
					RankGroup rankGroup = (RankGroup) adapter.getGroup(gid);
					groupTitle.setText(rankGroup.name);
				}
				int nextGid = gid + 1;
				// Converts the next group's header from a flat position to an index among visible
				// children. For example, if the first visible row is 10 and the header sits at
				// flat position 13, the index is 3.
				int childPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(nextGid))
						- firstVisibleItem;
				View oneChildView = null;
				if (nextGid < adapter.getGroupCount()) {
					oneChildView = listView.getChildAt(childPosition);
				}
				if (oneChildView != null) {
					// Distance from the list top to the next header. If the title is 40px tall and
					// the header is 25px down, margin becomes 25 - 40 = -15, pushing the title up
					// 15px.
					int margin = oneChildView.getTop() - listView.getScrollY();
					if ( margin < groupTitle.getHeight()) {
						if (margin < 0) { // 快速滑动时下一组已越过顶部，直接换成下一组的title
							if (groupTitle.getTop() != 0) {
								RankGroup rankGroup = (RankGroup) adapter.getGroup(gid+1);
								groupTitle.setText(rankGroup.name);
								scrollGroupTitle(0);
							}
							return;
						}
						margin -= groupTitle.getHeight();
						// Once the title is back at the top, its text is set to the current group
						// again, after a fling may have switched it to the next group.
						if (listView.getScrollY() > 0 && groupTitle.getTop() == 0 && margin != 0) {
							RankGroup rankGroup = (RankGroup) adapter.getGroup(gid);
							groupTitle.setText(rankGroup.name);
						}
						scrollGroupTitle(margin);
					} else {
						// The next header is at least a title height away, so the title rests at
						// the top.
						scrollGroupTitle(0);
					}
				} else {
					scrollGroupTitle(0);
				}
			}
			// Measures with an unconstrained height, or an exact one if a height is set, so
			// getMeasuredHeight is usable before the view is laid out. Only the height is used.
			private void measureView(View child) {
				ViewGroup.LayoutParams p = child.getLayoutParams();
				if (p == null) {
					p = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
				int lpHeight = p.height;
				int childHeightSpec;
				if (lpHeight > 0) {
					childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, 
							View.MeasureSpec.EXACTLY);
				} else {
					childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				}
				child.measure(childWidthSpec, childHeightSpec);
			}
			private void scrollGroupTitle(int margin) {
				// Layout is requested only when the offset actually changes, not on every scroll
				// event.
				if (groupTitle.getTop() != margin) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) groupTitle.getLayoutParams();
					params.topMargin = margin;
					groupTitle.requestLayout();
				}
			}
		});
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so groups stay expanded.
				return true;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				switch (adapter.getChildType(groupPosition, childPosition)) {
				case 0:
					Rank rank = (Rank) adapter.getChild(groupPosition, childPosition);
					// The first click on a rank records it as seen and redraws, which clears its
					// prompt.
					if (PreferencesUtil.isShowRankPrompt(rank.id)) {
						PreferencesUtil.setRankSelected(rank.id);
						adapter.notifyDataSetChanged();
					}
					Intent intent;
					if (rank.type.equals("univ")) {
						intent = new Intent(getActivity(), UniversityManListActivity.class);
					} else {
						intent = new Intent(getActivity(), ManListActivity.class);
					}
					intent.putExtra("rank", rank);
					startActivity(intent);
					break;
				// Type 1 rows open the full rank list for their whole group.
				case 1:
					RankGroup rankGroup = (RankGroup) adapter.getGroup(groupPosition);
					intent = new Intent(getActivity(), RankListActivity.class);
					intent.putExtra("rankGroup", rankGroup);
					startActivity(intent);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	private void startGroupsTask() {
		if (groupsTask == null) {
			groupsTask = new UserRankGroupsTask(getActivity(), new AbsTask.OnTaskCompleteListener<ArrayList<RankGroup>>() {
				@Override
				public void onComplete(ArrayList<RankGroup> result) {
					adapter.list = result;
					// After new data, images for the visible range are unlocked, since no
					// scroll-idle event will do it.
					adapter.notifyDataSetChanged(listView);
					int headCount = listView.getHeaderViewsCount();
					adapter.unlockloadingImageThread(listView.getFirstVisiblePosition() - headCount, listView.getLastVisiblePosition() - headCount);
					listView.refreshComplete();
					for (int i = 0, size = adapter.getGroupCount(); i < size; i++)
						listView.expandGroup(i);
					// The spinner is removed after the first success and set to null, so later
					// loads skip this. A failed load leaves it showing.
					if (progressBar != null) {
						((ViewGroup)progressBar.getParent()).removeView(progressBar);
						progressBar = null;
					}
				}
				@Override
				public void onFailed(String error) {
					listView.refreshComplete();
				}
			});
		}
		groupsTask.start();
	}
}
