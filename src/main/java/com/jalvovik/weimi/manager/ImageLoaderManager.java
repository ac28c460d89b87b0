/*
 * Downloads images by URL and lets concurrent callers for the same URL share one download.
 * getImage marks the URL as in progress under the listeners lock. Later callers for that URL
 * register a shared result holder and wait on it, while the first caller fetches, publishes the
 * bitmap to the holder and wakes them. With external storage mounted, getNetImage writes the
 * response to the cache file and returns null, and the bitmap is then read back through
 * CacheImageManager. Without it, the bytes are decoded in memory and cached. The remaining methods
 * capture a view or an activity window into one fixed JPEG in the cache folder.
 */
package com.jalvovik.weimi.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 网络图片下载管理类
 */
public final class ImageLoaderManager {
	
	// 保存所有正在下载的url
	private static HashSet<String> downloadingUrls = new HashSet<String>();
	// 保存所有url对应的监听器
	private static HashMap<String, OnGetBitmapListener> listeners = new HashMap<String, OnGetBitmapListener>();
	
	/**
	 * <p>根据图片url和要显示的大小从网上下载
	 * @param imageUrl 图片地址
	 * @param paramX　要显示的图片宽度
	 * @param paramY　要显示的图片高度
	 */
	public static Bitmap getImage(String imageUrl, int paramX, int paramY) {
		Bitmap bitmap = null;
		OnGetBitmapListener listener = null;
		// Both collections are guarded by this lock, so checking and adding the URL is atomic and
		// exactly one caller per URL becomes the downloader.
		synchronized (listeners) {
			if (downloadingUrls.contains(imageUrl)) {
				// 该图片正在下载，等待下载结果
				
				// 获取对应的下载监听器
				listener = listeners.get(imageUrl);
				if (listener == null) {
					// 没有对应的监听器，创建新的并添加到已有列表中
					listener = new OnGetBitmapListener();
					listeners.put(imageUrl, listener);
				}
			} else {
				// 开始下载该图片
				downloadingUrls.add(imageUrl);
			}
		}
		if (listener != null) {
			synchronized (listener) {
				// The loop repeats after spurious wakeups. An interrupt is printed and waiting
				// continues.
				while (!listener.isLoadFinish) {
					try {
						listener.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			bitmap = listener.bitmap;
		} else {

			int i = 0;
			// Up to three rounds, each passing the attempt number as extra sample size. After each
			// null from the network the cache is read, which is how a download saved to disk
			// becomes a bitmap.
			while (bitmap == null && i < 3) {
				i++;
				bitmap = getNetImage(imageUrl, paramX, paramY, i);
				if (bitmap == null) {
					bitmap = CacheImageManager.getImageFromCache(imageUrl, paramX, paramY);
				}

			}

			// Removal and the holder check share one lock, so any waiter that saw the URL in
			// progress has already registered and gets woken. A caller arriving after removal
			// starts a new download.
			synchronized (listeners) {
				downloadingUrls.remove(imageUrl);
				
				if (listeners.containsKey(imageUrl)) {
					listener = listeners.get(imageUrl);
					listeners.remove(imageUrl);
					synchronized (listener) {
						// Fields are set under the holder's monitor before notifyAll, so waiters
						// see them. A null result is published too, and waiters then return null.
						listener.isLoadFinish = true;
						listener.bitmap = bitmap;
						listener.notifyAll();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 从网上下载图片
	 */
	public static Bitmap getNetImage(String url, int paramX, int paramY, int i) {
		URL urls = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			urls = new URL(url);
			conn = (HttpURLConnection) urls.openConnection();
			conn.setDoInput(true);
			conn.connect();
			inputStream = conn.getInputStream();
			
			// -1 when the server sends no length.
			int len = conn.getContentLength(); 
			String fileName = FileUtil.urlToFilename(url);
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 如果有SDCARD,那么直接保存到SD卡缓存中
				saveBitmapToFile(inputStream, fileName, len);
				// Null here means the image was saved to disk, not that it failed.
				return null;
			} else {
				// 没sd卡就只能保存到内存中
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (len > 0 && !(paramX == 0 && paramY == 0)) {

					// The bytes are read into an array so they can be decoded twice: once for
					// bounds, then for pixels.
					byte[] imgData = readBytes(inputStream, len);

					options.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
							options);
					options.inJustDecodeBounds = false;

					if (paramX != 0) {
						// Same rule as CacheImageManager, attempt number plus truncated ratio. An
						// image 800 px high with paramY 200 on attempt 2 gives 2+4=6.
						i += (int) ((float) options.outWidth / (float) paramX);
					} else {
						i += (int) ((float) options.outHeight / (float) paramY);
					}

					if (i == 0) {
						bitmap = BitmapFactory
								.decodeByteArray(imgData, 0, imgData.length);
					} else {
						options.inSampleSize = (i < 1 ? 1 : i);
						bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
								options);
					}

				} else {
					// With an unknown length or no target size, the stream is decoded once, using
					// the attempt number as the sample size.
					options.inSampleSize = i;
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				}
				// Keyed by the file path, matching the key CacheImageManager looks up.
				CacheImageManager.updateDrawableCache(fileName, bitmap);
				return bitmap;
			}
		} catch (Exception e) {
			if (bitmap != null)
				bitmap.recycle();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (bitmap != null)
				bitmap.recycle();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	
	private static void saveBitmapToFile(InputStream inputStream, String fileName, int len) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			WeimiApplication.checkDir();
			FileOutputStream fos = null;
			// Written beside the final path and moved there when complete, so a reader never
			// finds a partial image under fileName.
			File tmp = new File(fileName + ".tmp");
			try {
				fos = new FileOutputStream(tmp);
				if (len > 0) {
					byte[] temp = new byte[1024];
					int readLen = 0;
					int remaining = len;

					// Writes at most len bytes and stops early at end of stream. A length of 0 or
					// less reads until end of stream.
					while (remaining > 0 && (readLen = inputStream.read(temp, 0, Math.min(temp.length, remaining))) > 0) {
						fos.write(temp, 0, readLen);
						remaining -= readLen;
					}
				} else {
					byte[] temp = new byte[1024];
					int readLen;
					// With an unknown length, everything is copied until end of stream.
					while ((readLen = inputStream.read(temp)) > 0) {
						fos.write(temp, 0, readLen);
					}
				}
				// Closed before the rename so every byte is on disk when the file appears under
				// its final name.
				fos.close();
				tmp.renameTo(new File(fileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy removes the partial temporary file.
				tmp.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	private static byte[] readBytes(InputStream inputStream, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] temp = new byte[512];
		int readLen = 0;
		int remaining = len;
		// Reads at most len bytes in 512-byte chunks. The array is shorter if the stream ends
		// early.
		while (remaining > 0 && (readLen = inputStream.read(temp, 0, Math.min(temp.length, remaining))) > 0) {
			out.write(temp, 0, readLen);
			remaining -= readLen;
		}
		return out.toByteArray();
	}
	
	
	/**
	 * 把View所画出来的图形保存至本地
	 * @param view
	 * @return 保存路径
	 */
	public static String saveViewDrawCache(final View view) {
		// Both overloads write this same fixed path, so each capture overwrites the last.
		final String path = WeimiApplication.getCachePath() + "/" + "upload.jpg";
		// Capture waits for the next pre-draw, when the view is laid out. The path is returned
		// before the file exists.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the capture run once. Returning false cancels
				// that draw pass.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				view.setDrawingCacheEnabled(true);
				Bitmap b = view.getDrawingCache();
				ImageLoaderManager.saveBitmapToFile(path, b);
				view.setDrawingCacheEnabled(false);
				view.destroyDrawingCache();
				b.recycle();
				return false;
			}
		});
		
		return path;
	}
	
	/**
	 * 把整个Activity的截屏保存下来
	 * @param activity
	 * @return 保存路径
	 */
	public static String saveViewDrawCache(final Activity activity) {
		final String path = WeimiApplication.getCachePath() + "/" + "upload.jpg";
		// The screenshot is taken on the calling thread; only the JPEG write runs in the
		// background, so the path may be returned before the file is complete.
		final Bitmap bitmap = takeScreenShot(activity);
		new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ImageLoaderManager.saveBitmapToFile(path, bitmap);
				bitmap.recycle();
			}
		}.start();
		return path;
	}
	
	
	/**
	 * 获取整个Activity的截屏
	 * @param activity
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is cropped off. A 1080x1920
		// display with top 72 gives a 1080x1848 bitmap taken from y 72.
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}
	
	/**
	 * 将Bitmap保存至本地
	 * @param path
	 * @param bitmap
	 */
	public static void saveBitmapToFile(String path, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100 is the highest JPEG quality. The stream is closed in finally even if
			// compress fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取图片下载结果监听
	 *
	 */
	private static class OnGetBitmapListener {
		/**
		 * Written under its own monitor. Waiters acquire that monitor before reading, which makes
		 * the writes visible to them.
		 */
		Bitmap bitmap;
		boolean isLoadFinish;
	}
}
