/*
 * Shares an app promotion webpage to WeChat Moments through ShareSDK. shareToWeixinFriends first
 * gets a local image path from getImagePathSmall, which copies a bundled drawable into the app
 * cache once and reuses that file on later calls. It then checks that the platform is usable,
 * showing an error toast and stopping if not. Otherwise it fills the share parameters, including a
 * referral link that carries the logged-in user's id, and hands the caller's listener to the
 * platform before sharing.
 */
package com.jalvovik.weimi.util;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 分享工具类
 * 
 */
public final class ShareUtil {

	/**
	 * Returns the path of the cached copy of the icon, creating it on first use; an existing file
	 * is reused without checking its content, and null is returned if copying throws.
	 */
	private static String getImagePathSmall() {
		String path = WeimiApplication.getCachePath();
		String fileName = path + "/pic.png"; // 文件名
		File file = new File(fileName);
		if (file.exists())
			return fileName;
		else {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = WeimiApplication.getInstance().getResources()
						.openRawResource(R.drawable.ico_big);
				fos = new FileOutputStream(file);
				// Copies in 8 KB chunks until read returns 0 or -1 at end of stream.
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				// Closed here so the file is complete before its path is returned; the finally
				// block's closeQuietly calls then do nothing harmful.
				fos.close();
				is.close();
				return fileName;
			} catch (Throwable e) {
				e.printStackTrace();
				closeQuietly(fos);
				// Deletes a partly written file so the next call's exists check does not hand out
				// a truncated image.
				file.delete();
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
			}
		}
		// Reached only when the copy failed.
		return null;
	}

	/**
	 * Closes any Closeable for cleanup paths: null is ignored, and a failure is only logged, never
	 * thrown.
	 */
	public static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void shareToWeixinFriends(WmWeiboActionListener listener) {

		String title = "薇蜜 - 女生闺蜜专属APP";
		String text = "适合女生闺蜜一起玩的手机APP，私密心情空间，情感八卦社区，男神极品排行榜。";
		// Resolved before the install check and may be null; it is passed to the share parameters
		// as is.
		String imagePath = getImagePathSmall();
		int shareType = Platform.SHARE_WEBPAGE;

		Platform wmpf = ShareSDK.getPlatform(WeimiApplication.getInstance(),
				WechatMoments.NAME);
		// When the platform is not valid the listener is never attached, so the caller gets no
		// share callback, only the toast.
		if (!wmpf.isValid()) {
			ToastUtil.showErrorToast("微信未安装或版本过低");
			return;
		}
		WechatMoments.ShareParams wmShareParams = new WechatMoments.ShareParams();
		wmShareParams.title = title;
		wmShareParams.text = text;
		wmShareParams.url = "http://www.share.example/app?ref=wxmoment_weimi_"
				+ SessionUtil.getLoginUserId();
		wmShareParams.imagePath = imagePath;
		wmShareParams.shareType = shareType;
		// The listener is set on the shared platform object before share, so it receives this
		// share's result callbacks.
		wmpf.setPlatformActionListener(listener);
		wmpf.share(wmShareParams);
	}

}
