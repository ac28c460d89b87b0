package com.jalvovik.weimi.manager;

import android.widget.ImageView;

import com.jalvovik.weimi.listener.AsyncImageListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image loading for a list: loads through AsyncImageManager at once, except while the list
 * scrolls (lock). Rows bound meanwhile show their default image, and on unlock only those inside
 * the load limit (the visible rows) are loaded.
 */
public class AsyncListImageManager {

	private boolean locked;
	private int startLimit;
	private int endLimit = -1;
	private final Map<ImageView, Runnable> waiting = new LinkedHashMap<ImageView, Runnable>();
	private final Map<ImageView, Integer> positions = new HashMap<ImageView, Integer>();

	public void prepareLoadImageThread(int position, final String url, final int width, final int height,
			final ImageView imageView, final int defaultImage, boolean isNew, final AsyncImageListener listener) {
		prepare(position, url, imageView, defaultImage, new Runnable() {
			@Override
			public void run() {
				AsyncImageManager.downloadAsync(imageView, url, width, height, defaultImage, listener);
			}
		});
	}

	/**
	 * Without a size the image is decoded at the view's size, once it is laid out.
	 */
	public void prepareLoadImageThread(int position, final String url, final ImageView imageView,
			final int defaultImage, final AsyncImageListener listener) {
		prepare(position, url, imageView, defaultImage, new Runnable() {
			@Override
			public void run() {
				AsyncImageManager.downloadAsync(imageView, url, defaultImage, listener);
			}
		});
	}

	private void prepare(int position, String url, ImageView imageView, int defaultImage, Runnable load) {
		waiting.remove(imageView);
		if (!locked) {
			load.run();
		} else if (url == null || !url.equals(imageView.getTag()) || imageView.getDrawable() == null) {
			// A recycled view must not keep showing its old row's picture.
			imageView.setTag(null);
			AsyncImageManager.setImage(imageView, defaultImage);
			waiting.put(imageView, load);
			positions.put(imageView, position);
		}
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
		for (Map.Entry<ImageView, Runnable> entry : waiting.entrySet()) {
			int position = positions.get(entry.getKey());
			if (position >= startLimit && position <= endLimit)
				entry.getValue().run();
		}
		waiting.clear();
		positions.clear();
	}

	/**
	 * The positions (first and last visible) to load on the next unlock.
	 */
	public void setLoadLimit(int start, int end) {
		startLimit = start;
		endLimit = end;
	}
}
