/*
 * Lazily created singleton connection. Once the service binds, it stores the AIDL proxy in the
 * static weimiAIDL and pushes current settings into the service. It overwrites time_ignore from
 * preferences and user_id from the login session, then calls setBean. weimiAIDL stays null until
 * the first connection.
 */
package com.jalvovik.weimi.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalvovik.weimi.aidl.AidlBean;
import com.jalvovik.weimi.aidl.WeimiAIDL;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;

public final class WeimiServiceConnection implements ServiceConnection {
	
	private static WeimiServiceConnection conn;
	public static WeimiAIDL weimiAIDL;
	
	public static WeimiServiceConnection getInstance() {
		if (conn == null) {
			conn = new WeimiServiceConnection();
		}
		return conn;
	}
	
	private WeimiServiceConnection() {}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		weimiAIDL = WeimiAIDL.Stub.asInterface(service);
		try {
			// Fetching the bean first keeps the service's chat_id and group_id, because setBean
			// replaces the whole bean.
			AidlBean bean = weimiAIDL.getBean();
			bean.time_ignore = PreferencesUtil.readBooleanPreferences("time_ignore", false);
			bean.user_id = SessionUtil.getLoginUserId();
			weimiAIDL.setBean(bean);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}

}
