// Stand-in for Getui's com.igexin.slavesdk.MessageManager: initialize hands the app its client id by broadcast (action 10002).
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/** The client id is made once per install and kept, as Getui's is. */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String clientid = prefs.getString("clientid", null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientid).commit();
		}
		// As Getui does, the action names the PUSH_APPID that the manifest gives.
		String appid = "";
		try {
			appid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appid).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientid);
		context.sendBroadcast(intent);
	}
}
