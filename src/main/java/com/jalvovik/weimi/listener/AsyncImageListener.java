package com.jalvovik.weimi.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载监听器
 */
public interface AsyncImageListener {

	/**
	 * 图片加载结束
	 * @param imageView
	 * @param bitmap
	 */
	public abstract void onLoadFinish(ImageView imageView, Bitmap bitmap);
	
	/**
	 * 图片加载开始
	 */
	public void onLoadBegin();
}
