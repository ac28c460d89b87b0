/*
 * Posts a notification under a fixed ID, so each call replaces one that is still showing; tapping
 * it starts the given activity intent and dismisses the notification.
 */
package com.jalvovik.weimi.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

public final class MyNotificationManager {
	
	public static final int notifyId = 632452352;
	
	public static void sendNotification(String orderName, Intent intent){
		Notification notification = new Notification(R.drawable.ic_launcher, orderName, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The first value is the delay before vibrating, followed by alternating on and off
		// durations in ms.
		notification.vibrate = new long[]{50, 300, 50, 300};
		notification.ledARGB = 0xff00ff00;
		notification.ledOffMS = 1000;
		notification.ledOnMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		Context context = WeimiApplication.getInstance();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "薇蜜", orderName, pendingIntent);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notification);
	}
}
