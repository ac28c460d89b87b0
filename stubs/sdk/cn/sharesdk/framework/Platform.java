// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: records shares and signs in a local account, reporting to the listener on the UI thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	/** The fields every platform's share parameters may carry. */
	public static class ShareParams {
		public String title, text, url, titleUrl, imagePath, imageUrl, comment, site, siteUrl;
		public int shareType;
	}

	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb(null, null, null);

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The stand-in's clients are always installed. */
	public boolean isValid() {
		return true;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		synchronized (ShareSDK.shares) {
			ShareSDK.shares.add(new ShareSDK.Share(name, params));
		}
		complete(ACTION_SHARE);
	}

	/** Signs in with this platform's local account: a fixed numeric uid, a token derived from it and a nickname. */
	public void authorize() {
		String uid = String.valueOf(100000 + (name.hashCode() & 0xFFFFF));
		db = new PlatformDb(Integer.toHexString((name + ":" + uid).hashCode()) + uid, uid, name + "用户");
		complete(ACTION_AUTHORIZING);
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}
}
