/*
 * Base for fragments whose root view is a pull-to-refresh FreshListView. It keeps the list's saved
 * state while the view is destroyed, so the scroll position comes back when the view is rebuilt.
 */
package com.jalvovik.weimi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.widget.FreshListView;

/**
 * 列表碎片的抽象类，带下拉刷新功能
 */
public abstract class AbsFreshListFragment extends AbsFragment {
	public FreshListView listView;
	public Parcelable state;//记录当前列表的状态

	@Override
	protected View getRootView(Context context) {
		return listView = new FreshListView(getActivity());
	}
	
	public HeaderViewListAdapter getAdapter(){
		if(listView != null){
			return listView.getAdapter();
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(state != null){
			listView.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stored in the fragment because the fragment outlives its view; onViewCreated hands this
		// state back to the new list.
		state = listView.onSaveInstanceState();
	}
	
	public void refresh(){
		if(listView != null)
			listView.refresh();
	}
}
