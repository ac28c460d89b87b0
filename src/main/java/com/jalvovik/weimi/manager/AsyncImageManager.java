package com.jalvovik.weimi.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.jalvovik.weimi.listener.AsyncImageListener;

/**
 * 图片异步加载统一管理类
 * 主要是为了避免重复下载，和图片缓存
 * 完全是图片这块，可以有两个功能，1，缓存图片，2,加载图片
 * 其他界面不需在自己写图片加载代码
 */
public final class AsyncImageManager {

	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param needZoom 加载时是否根据imageView的宽度与高度进行缩放，如果true那么缩放，false不缩放
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, boolean needZoom) {
		downloadAsync(imageView, imageUrl, 0, null, needZoom);
	}
	
	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl) {
		downloadAsync(imageView, imageUrl, 0, null, true);
	}
	
	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param defaultImage 默认图
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, int defaultImage) {
		downloadAsync(imageView, imageUrl, defaultImage, null, true);
	}
	
	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param defaultImage 默认图
	 * @param listener 加载监听
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, final int defaultImage, final AsyncImageListener listener) {
		downloadAsync(imageView, imageUrl, defaultImage, listener, true);
	}

	/**
	 * 按指定宽高异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param width
	 * @param height
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, int width, int height) {
		downloadAsync(imageView, imageUrl, width, height, 0, null);
	}

	/**
	 * 按指定宽高异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @param defaultImage 默认图
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, int width, int height, int defaultImage) {
		downloadAsync(imageView, imageUrl, width, height, defaultImage, null);
	}

	/**
	 * 按指定宽高异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @param listener 加载监听
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, int width, int height, AsyncImageListener listener) {
		downloadAsync(imageView, imageUrl, width, height, 0, listener);
	}

	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param listener 加载监听
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, AsyncImageListener listener) {
		downloadAsync(imageView, imageUrl, 0, listener, true);
	}

	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param listener 加载监听
	 * @param needZoom 加载时是否根据imageView的宽度与高度进行缩放，如果true那么缩放，false不缩放
	 */
	public static void downloadAsync(final ImageView imageView,
			final String imageUrl, AsyncImageListener listener, boolean needZoom) {
		downloadAsync(imageView, imageUrl, 0, listener, needZoom);
	}

	/**
	 * 异步加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param defaultImage 默认图
	 * @param listener 加载监听
	 * @param needZoom 加载时是否根据imageView的宽度与高度进行缩放，如果true那么缩放，false不缩放
	 */
	public static void downloadAsync(final ImageView imageView,
			final String url, int defaultImage, AsyncImageListener listener, boolean needZoom) {
		// Before layout the view reports width 0, so sizes taken now would be useless. With zoom,
		// wait for the first pre-draw, when the size is known. Without zoom the size is never
		// read, so load at once.
		if (imageView.getWidth() == 0 && needZoom) {
			final int defaultImgID = defaultImage;
			final AsyncImageListener imageListener = listener;
			final String imageUrl = url;
			final boolean ren = needZoom;
			imageView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Remove the listener first so the load runs only once. Returning
							// false cancels this one drawing pass.
							imageView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							download(imageView, imageUrl, defaultImgID,
									imageListener, ren);
							return false;
						}
					});
		} else {
			download(imageView, url, defaultImage, listener, needZoom);
		}
	}
	
	/**
	 * 异步从SD卡加载图片
	 * @param imageView
	 * @param url
	 */
	public static void loadFromSdcard(final ImageView imageView, final String url) {
		// Same wait for layout as above, because the file is decoded at the view's size.
		if (imageView.getWidth() == 0) {
			final String imageUrl = url;
			imageView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							imageView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							loadFromSdcard(imageView, imageUrl, imageView.getWidth(), imageView.getHeight());
							return false;
						}
					});
		} else {
			loadFromSdcard(imageView, url, imageView.getWidth(), imageView.getHeight());
		}
	}
	
	/**
	 * 从SD卡加载图片
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap loadFromSdcard(final String imageUrl) {
		// 0 x 0 is the same size download() passes when no scaling is wanted.
		return CacheImageManager.getImageFromExternalStorage(imageUrl, 0, 0);
	}
	
	/**
	 * 从SD卡加载图片
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap loadFromSdcard(final String imageUrl, int width, int height) {
		return CacheImageManager.getImageFromExternalStorage(imageUrl, width, height);
	}
	
	/**
	 * 从SD卡加载图片
	 * @param imageView
	 * @param imageUrl
	 * @param width
	 * @param height
	 */
	public static void loadFromSdcard(final ImageView imageView, final String imageUrl, int width, int height) {
		imageView.setImageBitmap(CacheImageManager.getImageFromExternalStorage(imageUrl, width, height));
	}
	
	/**
	 * 开始异步下载图片
	 * @param imageView 显示图片的imageView
	 * @param imageUrl 下载链接
	 * @param width 显示区域的宽度，用于图片缩放
	 * @param height 显示区域的高度
	 * @param defaultImage 默认图片
	 * @param listener 可以为空
	 */
	public final static void downloadAsync(final ImageView imageView,
			final String imageUrl, final int width, final int height, int defaultImage,
			final AsyncImageListener listener) {
		// If this URL is already bound and something is showing, do nothing. Rebinding a view to
		// the same URL then neither reloads nor flashes the default image.
		if (imageView.getTag() != null
				&& imageView.getTag().equals(imageUrl)
				&& imageView.getDrawable() != null) {
			return;
		}
		// The default image, or a blank when defaultImage <= 0, replaces the old picture before
		// the URL check. A null or blank URL therefore still clears the view.
		setImage(imageView, defaultImage);
		if (imageUrl == null || imageUrl.trim().length() == 0) {
			imageView.setTag(null);
			return;
		}
		if (listener != null) {
			listener.onLoadBegin();
		}
		// The tag records the URL this view now wants. finishLoad drops results whose URL no
		// longer matches, so a reused view does not show an older request's picture.
		imageView.setTag(imageUrl);
		
		ThreadPoolManager.imageExecute(new Runnable() {
			
			@Override
			public void run() {
				// Background priority keeps decoding from competing with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// Cache first; the network is used only on a miss. imageFinish is reported on both
				// paths.
				if (loadCache(imageUrl, width, height, imageView, listener)) {
					ThreadPoolManager.imageFinish(this);
				} else {
					
					loadImage(imageUrl, width, height, imageView, listener);
					ThreadPoolManager.imageFinish(this);
				}
			}
		});
	}
	
	/**
	 * 异步下载图片
	 * @param imageView
	 * @param imageUrl
	 * @param defaultImage
	 * @param listener
	 */
	private static void download(ImageView imageView,String imageUrl, int defaultImage, AsyncImageListener listener, boolean needZoom) {
		// Without zoom, 0 x 0 is passed as the target size.
		downloadAsync(imageView, imageUrl,
				needZoom ? imageView.getWidth() : 0,
				needZoom ? imageView.getHeight() : 0, defaultImage, listener);
	}
	
	/**
	 * 开始异步下载图片
	 * @param handler
	 * @param imageUrl 下载地址
	 * @param width 显示区域的宽度
	 * @param height 显示区域的高度
	 * @param listener 可以为空
	 */
	public static void downloadAsync(final Handler handler,
			final String imageUrl, final int width, final int height, final AsyncImageListener listener) {
		// This variant has no view and no tag check. The listener gets a null ImageView, and it
		// runs only when the bitmap, handler and listener are all non-null.
		ThreadPoolManager.imageExecute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				final Bitmap bitmap = ImageLoaderManager.getImage(imageUrl, width, height);
				if (bitmap != null && handler != null && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoadFinish(null, bitmap);
							handler.removeCallbacks(this);
						}
					});
				}
				ThreadPoolManager.imageFinish(this);
			}
		});
	}
	
	public static void setImage(ImageView imageView, int defaultImage) {
		// Resource ids above 0 are shown. 0 or less means there is no default, and the view is
		// cleared.
		if (defaultImage > 0) {
			imageView.setImageResource(defaultImage);
		} else {
			// 清除显示图片
			imageView.setImageDrawable(null);
		}
	}
	
	/**
	 * 从网络加载图片
	 * @param imageUrl
	 * @param width
	 * @param height
	 * @param imageView
	 * @param listener
	 */
	public static void loadImage(String imageUrl, int width, int height, ImageView imageView, AsyncImageListener listener) {
		final Bitmap bitmap = ImageLoaderManager.getImage(imageUrl, width, height);
		// A null bitmap leaves the default image in place, and the listener is not told.
		if (bitmap != null) {
			finishLoad(imageUrl, imageView, listener, bitmap);
		} else if (imageView != null) {
			// Unbind the URL so a later request for it loads again instead of keeping the default.
			final ImageView view = imageView;
			final String url = imageUrl;
			view.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(view.getTag())) {
						view.setTag(null);
					}
				}
			});
		}
	}
	
	private static void finishLoad(String imageUrl, final ImageView imageView, final AsyncImageListener listener, final Bitmap bitmap) {
		// This check on the worker thread avoids posting for a view that has moved on to another
		// URL. The second check, on the UI thread, catches a change made while the post was
		// pending.
		if (imageView == null || imageView.getTag() == null
				|| !imageView.getTag().equals(imageUrl))
			return;
		final String string = imageUrl;
		((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (imageView.getTag() != null
						&& imageView.getTag().equals(string)) {
					// With a listener, showing the bitmap is left to the listener. Otherwise it is
					// set here and the view is made visible.
					if (listener != null) {
						listener.onLoadFinish(imageView, bitmap);
					} else {
						imageView.setImageBitmap(bitmap);
						if (imageView.getVisibility() != View.VISIBLE) {
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 从缓存加载图片
	 * @param imageUrl 下载或sdcard地址
	 * @param realWidth 宽度
	 * @param realHeight 高度
	 * @param imageView
	 * @param listener
	 * @return 如果存在缓存，那么返回true，否则false
	 */
	public static boolean loadCache(String imageUrl, int realWidth, int realHeight, ImageView imageView, AsyncImageListener listener) {
		// A cache hit goes through finishLoad with the same tag checks as a network result.
		Bitmap bitmap = CacheImageManager.getImageFromCache(imageUrl, realWidth,
								realHeight);
		if (bitmap != null) {
			finishLoad(imageUrl, imageView, listener, bitmap);
			return true;
		} else {
			return false;
		}
	}
}
