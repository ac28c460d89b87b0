/*
 * Parses a JSON page of User entries and its has_more flag, which reads false when absent.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.User;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsersResult implements Serializable {
	public boolean hasMore;
	public ArrayList<User> users = new ArrayList<User>();
	
	public static UsersResult init(JSONObject obj) {
		UsersResult result = new UsersResult();
		result.hasMore = obj.optBoolean("has_more");
		
		// Expects values to be an array; users keep its order.
		JSONArray users = obj.optJSONArray("values");
		int len = users.length();
		for(int i = 0; i < len; i++) {
			result.users.add(User.init(users.optJSONObject(i)));
		}
		return result;	
	}
}
