package com.jalvovik.weimi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's broadcasts (action 10001 with payload, 10002 with clientid) and
 * hands their extras on to WeimiService.
 */
public final class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, WeimiService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
