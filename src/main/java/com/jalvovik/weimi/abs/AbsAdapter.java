/*
 * Base list adapter over an ArrayList that can reserve row 0 for a header (showHead) and shift
 * item positions by one to make room for it. The item count is cached in size and refreshed only
 * by notifyDataSetChanged and registerDataSetObserver. A caller that changes list must therefore
 * call notifyDataSetChanged before the view reads counts again. Image loading goes to a lazily
 * created AsyncListImageManager. Subclasses drive it from getView through the loadImage overloads,
 * and scroll handling locks and unlocks it.
 */
package com.jalvovik.weimi.abs;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncListImageManager;

import java.util.ArrayList;

public abstract class AbsAdapter<T> extends BaseAdapter {
	protected AsyncListImageManager asyncImageManager;
	public ArrayList<T> list;
	/**
	 * Cached list.size(); it lags the list between a change and the next notifyDataSetChanged.
	 */
	public int size;

	public boolean showHead;

	public AbsAdapter() {
	}

	public AbsAdapter(ArrayList<T> list) {
		this.list = list;
		if (list != null)
			size = list.size();
	}
	
	/**适用与有的页面在请求时不能马上得到数据， 如果当时对象为 size 0或list null有一个成立时将显得对应view
	 *  
	 * @param pos
	 * @return 数据为空时，无头view的0位置或有头view的非0位置返回true
	 */
	public boolean isNo(int pos){
		//头0为null 或非头非0为null
		return ((list==null|| size==0)&&(( !showHead && pos==0)||(showHead&&pos!=0))) ?true:false;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows even with showHead, so no header is shown then; an empty list
		// with showHead gives 1.
		return list == null ? 0 : showHead ? size + 1 : size;
	}

	@Override
	public T getItem(int position) {
		if (showHead)
			position--;
		// With showHead and a list of 3, getItem(0) becomes position -1 and returns null for the
		// header, and getItem(1) returns list.get(0); positions at or past size also return null.
		return position >= 0 && list != null && size > position ? list.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		// The raw row position, header included, so ids shift by one when showHead changes.
		return position;
	}
	
	public int getSize(){
		return getCount();
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		if (list != null)
			size = list.size();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (list != null)
			size = list.size();
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	protected void loadImage(ImageView imageView, int position,
			String imageUrl, int width,
			int height, int default_image, boolean isNew) {
		loadImage(imageView, position, imageUrl, width, height, default_image, isNew, null);
	}

	protected void loadImage(ImageView imageView, int position,
			String imageUrl, int width,
			int height, int default_image, boolean isNew, AsyncImageListener listener) {
		// Created on the first load, so lock and unlock requests before any image request do
		// nothing.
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
			// The limit is set before unlock so it is already in place when loading resumes.
			asyncImageManager.setLoadLimit(firstVisibleItem, visibleItemCount);
			asyncImageManager.unlock();
		}
	}	
}
