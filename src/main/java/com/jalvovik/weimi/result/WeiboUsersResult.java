/*
 * Parses a JSON page of WeiboUser entries and its has_more flag, which reads false when absent.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.WeiboUser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeiboUsersResult implements Serializable {
	public boolean hasMore;
	public ArrayList<WeiboUser> weiboUsers = new ArrayList<WeiboUser>();
	
	public static WeiboUsersResult init(JSONObject obj) {
		WeiboUsersResult result = new WeiboUsersResult();
		result.hasMore = obj.optBoolean("has_more");
		
		// Expects values to be an array; each element goes through WeiboUser.init in order.
		JSONArray users = obj.optJSONArray("values");
		int len = users.length();
		for(int i = 0; i < len; i++) {
			result.weiboUsers.add(WeiboUser.init(users.optJSONObject(i)));
		}
		return result;	
	}
}
