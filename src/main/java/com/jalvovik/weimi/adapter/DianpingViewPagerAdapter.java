/*
 * Supplies a view pager with exactly two fragment pages, whose item ids are simply their
 * positions.
 */
package com.jalvovik.weimi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalvovik.weimi.fragment.BaguaFragment;
import com.jalvovik.weimi.fragment.RankFragment;
import com.jalvovik.weimi.widget.FragmentPagerAdapter;

public final class DianpingViewPagerAdapter extends FragmentPagerAdapter {

	public DianpingViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new fragment on each call: BaguaFragment at 0 and RankFragment at 1, with null for
	 * any other position.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new BaguaFragment();
			break;
		case 1:
			fragment = new RankFragment();
			break;
		}
		return fragment;
	}

}
