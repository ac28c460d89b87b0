/*
 * Looks up decoded bitmaps by the file path derived from an image URL, first in a shared in-memory
 * LRU cache and then by decoding the file on external storage. Requests with a target size check
 * memory first and store what they decode. Requests sized 0x0 go straight to disk and are never
 * put in the cache. Decoding from disk is tried up to three times, and each attempt raises the
 * sample size by one, so a pass that runs out of memory can be followed by a smaller decode.
 */
package com.jalvovik.weimi.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.FileUtil;

import java.io.File;

/**
 * 缓存管理类
 */
public final class CacheImageManager {

	/**
	 * 获取缓存的图片
	 */
	public static Bitmap getImageFromCache(String imageUrl, int paramX, int paramY) {
		// FileUtil turns the URL into a path, which is both the file that is read and the memory
		// cache key.
		return getImage(paramX, paramY, FileUtil.urlToFilename(imageUrl));
	}

	private static Bitmap getImage(int paramX, int paramY, String imageUrl) {
		Bitmap bitmap = null;
		// Memory is consulted only when at least one dimension is nonzero.
		if (paramX != 0 || paramY != 0) {
			bitmap = getImageFromRAMCache(imageUrl);
			if (bitmap != null) return bitmap;
		}
		bitmap = getImageFromExternalStorage(imageUrl, paramX, paramY);
		return bitmap;
	}
	
	
	public static Bitmap getImageFromExternalStorage(String imageUrl, int paramX, int paramY) {
		if (WeimiApplication.hasSdCard()) {
			int i = 0;
			Bitmap bitmap = null;
			// i is the attempt number, 1 to 3, passed on as extra sample size.
			for (; bitmap == null && i < 3; ) {
				i++;
				bitmap = getImageFromExternalStorage(imageUrl, paramX, paramY, i);
				if (bitmap != null) return bitmap;
			}

			return null;
		} else {
			return null;
		}
	}

	
	private static Bitmap getImageFromRAMCache(String imageUrl) {
		return imageCache.get(imageUrl);
	}

	
	public static void clearMemory() {
		// trimToSize(0) evicts every entry before the GC hint.
		imageCache.trimToSize(0);
		System.gc();
	}
	
	private static Bitmap getImageFromExternalStorage(String imageUrl, int paramX, int paramY, int i) {
		Bitmap bitmap = null;
		try {
			File file = new File(imageUrl);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// For 0x0, the first attempt clears the memory cache and decodes at full size.
				// Later attempts ask for a sample size equal to the attempt number.
				if (paramX == 0 && paramY == 0) {
					if (i > 1) {
						options.inSampleSize = i;
						bitmap = BitmapFactory.decodeFile(imageUrl, options);
					} else {
						clearMemory();
						bitmap = BitmapFactory.decodeFile(imageUrl);
					}
				} else {
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// and leaves bitmap null.
					options.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeFile(imageUrl, options);
					options.inJustDecodeBounds = false;
					
					// Width wins when given. The truncated ratio is added to the attempt number: a
					// 1000 px wide file with paramX 300 on attempt 1 gives sample size 4.
					if (paramX != 0) {
						i += (int) ((float)options.outWidth / paramX);
					} else {
						i += (int) ((float)options.outHeight / paramY);
					}
					
					if (i == 0) {
						clearMemory();
						bitmap = BitmapFactory.decodeFile(imageUrl);
					} else {
						// Values below 1 are clamped to 1.
						options.inSampleSize = (i < 1 ? 1 : i);
						bitmap = BitmapFactory.decodeFile(imageUrl, options);
					}
					
					// 将图片放入内存中
					updateDrawableCache(imageUrl, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
		}
		return bitmap;
	}
	

	/**
	 * 删除缓存
	 */
	public static void deleteCache(String imageUrl) {
		imageCache.remove(imageUrl);
	}

	
	public static void updateDrawableCache(String imageUrl, Bitmap bitmap) {
		
		// LruCache rejects null keys and values, so those are logged instead.
		if (imageUrl != null && bitmap != null) {
			imageCache.put(imageUrl, bitmap);
		} else {
			Log.i("nero", imageUrl + ":" + bitmap);
		}
	}

	
	/**
	 * Capacity is one sixteenth of the heap limit, counted in bytes by sizeOf. A 256 MB limit
	 * gives 16 MB, which holds four 1024x1024 ARGB_8888 bitmaps of 4 MB each.
	 */
	public static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) Runtime.getRuntime().maxMemory() / 16) {
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
}
