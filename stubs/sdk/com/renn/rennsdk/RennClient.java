// Stand-in for the Renren SDK's com.renn.rennsdk.RennClient: always signed in, answers user look-ups from the users it keeps.
package com.renn.rennsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RennClient {
	/** The Renren users this stand-in knows: user id to birthday "year-month-day". */
	public static final Map<Long, String> birthdays = new HashMap<Long, String>();
	private static final RennClient instance = new RennClient();
	private final RennService service = new RennService();

	public static RennClient getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
	}

	public boolean isLogin() {
		return true;
	}

	public boolean isAuthorizeValid() {
		return true;
	}

	public boolean isAuthorizeExpired() {
		return false;
	}

	public RennService getRennService() {
		return service;
	}
}
