// Stand-in for the ywqc sticker SDK's com.ywqc.show.sdk.StickerConfig: the stickers are built in, so there is nothing to register.
package com.ywqc.show.sdk;

import android.app.Activity;
import android.content.Context;

public class StickerConfig {
	public static void registerApp(Context context, String appId, String appSecret) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
