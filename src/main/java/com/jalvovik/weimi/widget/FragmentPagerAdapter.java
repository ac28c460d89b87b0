package com.jalvovik.weimi.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

/**
 * The support FragmentPagerAdapter plus getFragment, which finds a page's fragment by the tag the
 * support class gives it ("android:switcher:" + pager id + ":" + getItemId(position)).
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private final FragmentManager fm;

	public FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	/**
	 * The fragment the pager has made for this page, or null while it has not made it yet.
	 */
	public Fragment getFragment(ViewPager viewPager, int position) {
		return fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(position));
	}
}
