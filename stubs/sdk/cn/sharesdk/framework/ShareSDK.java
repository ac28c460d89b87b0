// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: hands out local platforms and records every share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {

	/** One share done through a platform, kept so that it can be inspected. */
	public static final class Share {
		public final String platform;
		public final Platform.ShareParams params;

		Share(String platform, Platform.ShareParams params) {
			this.platform = platform;
			this.params = params;
		}
	}

	/** Every share done in this process, oldest first. */
	public static final List<Share> shares = new ArrayList<Share>();

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
