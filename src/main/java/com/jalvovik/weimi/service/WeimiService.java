/*
 * Android bound service that holds the AidlBean shared with clients (user id, quiet-hours flag and
 * the ids of the open chat and group) and turns incoming push intents into notifications or in-app
 * broadcasts. Clients bind through onBind and read or replace the bean through the AIDL stub.
 * onStartCommand reacts to an int "action" extra: 10001 parses a JSON payload and hands it to
 * handlePush, and 10002 stores a client id. onCreate restores user_id, time_ignore and igexin_id
 * from default SharedPreferences, and setBean and action 10002 write them back.
 */
package com.jalvovik.weimi.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.weimi.activity.TabHostActivity;
import com.jalvovik.weimi.aidl.AidlBean;
import com.jalvovik.weimi.aidl.WeimiAIDL;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.MyNotificationManager;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeimiService extends Service {
	
	/**
	 * Client id delivered by action 10002 and returned by getIgexin_id; it is "" until one has
	 * arrived.
	 */
	private String igexin_id;
	/**
	 * handlePush reads user_id, chat_id, group_id and time_ignore from this. setBean replaces the
	 * whole object, so callers must send back a complete bean.
	 */
	private AidlBean bean = new AidlBean();
	
	public WeimiAIDL.Stub stub = new WeimiAIDL.Stub() {

		@Override
		public AidlBean getBean() throws RemoteException {
			return bean;
		}

		@Override
		public void setBean(AidlBean bean) throws RemoteException {
			WeimiService.this.bean = bean;
			// Only time_ignore and user_id are persisted. chat_id and group_id live only in
			// memory, and onCreate does not restore them.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WeimiService.this).edit();
			editor.putBoolean(SERVICE_TIME_IGNORE, bean.time_ignore);
			editor.putString(SERVICE_SESSION_ID, bean.user_id);
			// commit() writes synchronously, so the values are stored before setBean returns.
			editor.commit();
		}
		
		@Override
		public String getIgexin_id() throws RemoteException {
			return igexin_id;
		}

	};
	
	private static final String SERVICE_SESSION_ID = "service_session_id";
	private static final String SERVICE_TIME_IGNORE = "service_time_ignore";
	private static final String SERVICE_IGEXIN_ID = "service_igexin_id";
	
	/**
	 * Acts only when the payload's user_id is "-1" or equals bean.user_id. With bean.user_id "42",
	 * payloads for "42" or "-1" go on and "7" is dropped. optString gives "" for a missing key, so
	 * a payload without user_id passes only when bean.user_id is also "".
	 */
	private void handlePush(Bundle bundle, JSONObject json) {
		String user_id = json.optString("user_id");
		if (user_id != null && (user_id.equals("-1") || user_id.equals(bean.user_id))) {
			String type = json.optString("type");
			String id = json.optString("id");
			String message = json.optString("content");
			
			// The default target is TabHostActivity with the push type. CLEAR_TOP brings an
			// existing instance forward and closes activities above it instead of stacking a new
			// one.
			Intent intent = new Intent(this, TabHostActivity.class);
			intent.putExtra("type", type);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Most types also forward the id. topic and near carry only the type, and an unlisted
			// type still produces a notification with just the type extra.
			if (type.equals("feed")) {
				intent.putExtra("id", id);
			} else if (type.equals("miyu")) {
				intent.putExtra("id", id);
			} else if (type.equals("topic")) {
				
			} else if (type.equals("topic_show")) {
				intent.putExtra("id", id);
			} else if (type.equals("near")) {
				
			} else if (type.equals("man")) {
				intent.putExtra("id", id);
			} else if (type.equals("user")) {
				intent.putExtra("id", id);
			} else if (type.equals("article")) {
				intent.putExtra("id", id);
			} else if (type.equals("im")) {
				User user = new User();
				user.id = id;
				// If this sender's chat is the one currently open, a "chat" broadcast with the
				// User replaces the notification and processing stops.
				if (bean.chat_id != null && bean.chat_id.equals(id)) {
					intent = new Intent("chat");
					intent.putExtra("user", user);
					sendBroadcast(intent);
					return;
				}
				// quiet hours: no notification between 23:00 and 8:00
				if (bean.time_ignore) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// At 23:30 the hour is 23 and at 07:59 it is 7, so both are suppressed. At
					// 08:00 the hour is 8 and the notification goes out. This check runs only for
					// im and imgroup pushes.
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if (hour >= 23 || hour < 8) {
						return;
					}
				}
				intent.putExtra("id", id);
				intent.putExtra("user", user);
			} else if (type.equals("imgroup")) {
				ImGroup imGroup = new ImGroup();
				imGroup.id = id;
				// Same rule for groups: an open group chat gets a "chat" broadcast carrying the
				// ImGroup instead of a notification.
				if (bean.group_id != null && bean.group_id.equals(id)) {
					intent = new Intent("chat");
					intent.putExtra("imGroup", imGroup);
					sendBroadcast(intent);
					return;
				}
				// Same quiet-hours check as the one-to-one case.
				if (bean.time_ignore) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if (hour >= 23 || hour < 8) {
						return;
					}
				}
				intent.putExtra("id", id);
				intent.putExtra("imGroup", imGroup);
			}
			// Reached for every accepted push except the open-chat and quiet-hours returns. The
			// text is the payload's content, or "" if it is absent.
			MyNotificationManager.sendNotification(message, intent);
		}
	}
	
	@Override
	public void onCreate() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Empty user id and quiet hours off until a client calls setBean.
		bean.user_id = sp.getString(SERVICE_SESSION_ID, "");
		bean.time_ignore = sp.getBoolean(SERVICE_TIME_IGNORE, false);
		igexin_id = sp.getString(SERVICE_IGEXIN_ID, "");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle b = intent.getExtras();
			// Intents without an "action" extra are ignored, and an action value not listed below
			// does nothing.
			if (b != null && b.containsKey("action")) {
				switch(b.getInt("action")) {
					// push message payload
					case 10001: {
						byte[] payload = b.getByteArray("payload");
						if (payload != null) {
							// Decoded with the platform default charset. A payload that is not
							// valid JSON is logged and dropped.
							String data = new String(payload);
							Log.i("nero", data);
							JSONObject json = null;
							try {
								json = new JSONObject(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (json != null) {
								handlePush(b, json);
							}
						}
					} break;
					// push client id
					case 10002: {
						// Kept in memory for getIgexin_id and persisted so onCreate can restore it
						// after the service is recreated.
						igexin_id = b.getString("clientid");
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
						editor.putString(SERVICE_IGEXIN_ID, igexin_id);
						editor.commit();
					} break;
				}
			}
		}
		// Uses the base Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets this same stub, so all clients share one bean.
		return stub;
	}

}
