/*
 * Base adapter for a two-level list: groups come from list, and each group's children come from
 * the subclass's getChildList. getChildList is called again on every child count and child lookup.
 * Ids are always 0 and not stable, and every child is selectable. Images load through a lazily
 * created AsyncListImageManager that scroll handling locks and unlocks.
 * notifyDataSetChanged(ExpandableListView) re-applies the visible range after a refresh.
 */
package com.jalvovik.weimi.abs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncListImageManager;

import java.util.ArrayList;

public abstract class AbsExpandableListAdapter<T, K> extends BaseExpandableListAdapter {

	protected AsyncListImageManager asyncImageManager;
	public ArrayList<T> list;

	@Override
	public int getGroupCount() {
		// Null-safe here, but getGroup and getChild index list directly, so they must only get
		// positions below this count.
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChildList must not return null for any group, since its size is read directly.
		return getChildList(getGroup(groupPosition)).size();
	}

	@Override
	public T getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public K getChild(int groupPosition, int childPosition) {
		return getChildList(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are both 0, and hasStableIds returning false tells the view not to
		// rely on them.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public abstract ArrayList<K> getChildList(T group);

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	@Override
	public abstract View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	protected void loadImage(ImageView imageView, int position,
			String imageUrl, int width,
			int height, int default_image, boolean isNew) {
		loadImage(imageView, position, imageUrl, width, height, default_image, isNew, null);
	}

	protected void loadImage(ImageView imageView, int position,
			String imageUrl, int width,
			int height, int default_image, boolean isNew, AsyncImageListener listener) {
		// Created on first use; until then lockLoadingImageThreadWhenScrolling and
		// unlockloadingImageThread do nothing.
		if (asyncImageManager == null)
			asyncImageManager = new AsyncListImageManager();
		asyncImageManager.prepareLoadImageThread(position,
				imageUrl, width, height, imageView, default_image, isNew, listener);
	}
	
	protected void loadImage(ImageView imageView, int position,
			String url, int width,
			int height, boolean isNew) {
		loadImage(imageView, position, url, width, height, 0, isNew, null);
	}
	
	protected void loadImage(ImageView imageView, int position,
			String url, int width,
			int height, boolean isNew, AsyncImageListener listener) {
		loadImage(imageView, position, url, width, height, 0, isNew, listener);
	}
	
	protected void loadImage(ImageView imageView, int position,
			String url, int default_image) {
		loadImage(imageView, position, url, default_image, null);
	}
	
	protected void loadImage(ImageView imageView, int position,
			String url) {
		loadImage(imageView, position, url, 0, null);
	}
	
	protected void loadImage(ImageView imageView, int position,
			String url, AsyncImageListener listener) {
		loadImage(imageView, position, url, 0, listener);
	}

	protected void loadImage(ImageView imageView, int position,
			String url, int default_image, AsyncImageListener listener) {
		if (asyncImageManager == null)
			asyncImageManager = new AsyncListImageManager();
		asyncImageManager.prepareLoadImageThread(position, url, imageView, default_image, listener);
	}

	public void lockLoadingImageThreadWhenScrolling() {
		if (asyncImageManager != null)
			asyncImageManager.lock();
	}

	public void unlockloadingImageThread(int firstVisibleItem,
			int visibleItemCount) {
		if (asyncImageManager != null){
			// Set before unlock so the limit is already in place when loading resumes.
			asyncImageManager.setLoadLimit(firstVisibleItem, visibleItemCount);
			asyncImageManager.unlock();
		}
	}
	
	/**
	 * Refreshes the rows, then unlocks image loading with a limit taken from the list's first
	 * and last visible positions.
	 */
	public void notifyDataSetChanged(ExpandableListView elv) {
		super.notifyDataSetChanged();
		// The second argument is the last visible position rather than a count: with rows 3
		// through 8 on screen this passes 3 and 8 to setLoadLimit. Both are flat positions that
		// count group and child rows together.
		unlockloadingImageThread(elv.getFirstVisiblePosition(), elv.getLastVisiblePosition());
	}
}
