package com.jalvovik.weimi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.manager.AsyncImageManager;

import java.util.ArrayList;

/**
 * Endless picture carousel: pager position p shows list.get(p % getRealCount()). Taps are handled
 * by the pager's item-click listener.
 */
public final class TopicPicAdapter extends PagerAdapter {
	public ArrayList<TopicPic> list;

	public TopicPicAdapter(ArrayList<TopicPic> list) {
		this.list = list;
	}

	public int getRealCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * The real index of a pager position, e.g. for the dots.
	 */
	public int getItemPosition(int position) {
		return position % getRealCount();
	}

	public TopicPic getItem(int position) {
		return list.get(getItemPosition(position));
	}

	@Override
	public int getCount() {
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AsyncImageManager.downloadAsync(imageView, getItem(position).pic);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt on notifyDataSetChanged, so a new list shows its own pictures.
		return POSITION_NONE;
	}
}
