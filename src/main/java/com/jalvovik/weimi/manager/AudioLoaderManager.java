/*
 * Downloads audio from a URL into a cache file named by the URL's MD5 plus ".amr", running the
 * work on the image thread pool. A shared set of in-flight URLs, locked on the set itself, stops a
 * second download of a URL that is already loading, and load's finally block removes the entry.
 * Data goes first into a ".tmp" file, and the final name is only created by renaming it after a
 * full copy.
 */
package com.jalvovik.weimi.manager;

import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

public final class AudioLoaderManager {

	private static HashSet<String> downloadingUrls = new HashSet<String>();
	
	/**
	 * 下载音频
	 * @param url
	 */
	public static void download(final String url) {
		if (!WeimiApplication.hasSdCard()) {
			return;
		}
		final File file = new File(urlToFilename(url));
		// The check and the add run under one lock, so two callers with the same URL cannot both
		// start a download.
		synchronized (downloadingUrls) {
			if (file.exists() || downloadingUrls.contains(url)) {
				return;
			}
			downloadingUrls.add(url);
		}
		ThreadPoolManager.imageExecute(new Runnable() {
			
			@Override
			public void run() {
				try {
					load(file, url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				ThreadPoolManager.imageFinish(this);
			}
		});
	}
	
	/**
	 * 将url转成本地文件名
	 * @param url
	 * @return
	 */
	public static String urlToFilename(String url) {
		return WeimiApplication.getCachePath() + DigestUtil.getMD5Str(url) + ".amr";
	}
	
	/**
	 * Maps a value starting with "http" to its cache path; any other value is returned unchanged
	 * as a local path, and null stays null.
	 */
	public static String getFileFullName(String media) {
		if (media == null) {
			return null;
		}
		if (media.startsWith("http")) {
			// 说明是网络文件
			media = urlToFilename(media);
		}
		return media;
	}
	
	/**
	 * 下载文件
	 * @param file
	 * @param url
	 * @throws MalformedURLException
	 */
	private static void load(File file, String url) throws MalformedURLException {
		URL u = new URL(url);
		File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream fos = null;
        InputStream inputStream = null;
        HttpURLConnection httpConnection = null;
        try {
			httpConnection = (HttpURLConnection) u.openConnection();
            inputStream = httpConnection.getInputStream();
            fos = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024];
            int byteread = 0; //读取的字节数
            while ((byteread = inputStream.read(buffer)) != -1) {
            	fos.write(buffer, 0, byteread);
            }
            // Closed before the rename; the finally block closes it again, which has no effect on
            // a closed stream.
            fos.close();
            // Runs only after the whole stream is written, so the final name never names a partial
            // file.
            tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Delete the partial file; it was never moved to the final path.
			tmp.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
                try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
			if (httpConnection != null) {
				httpConnection.disconnect();
            }
			// Frees the URL so a later call can try the download again.
			synchronized (downloadingUrls) {
				downloadingUrls.remove(url);
			}
		}
	}
}
