/*
 * Parses a page of ManUser entries with next_id, size and has_more from a JSON response object.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.ManUser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManUsersResult implements Serializable {
	public int next_id = 0;
	public int size = 24;
	/**
	 * Boxed Boolean: null on a new instance, but init always sets it, to false for a missing
	 * has_more.
	 */
	public Boolean hasMore;
	public ArrayList<ManUser> manUsers = new ArrayList<ManUser>();
	 
	public static ManUsersResult init(JSONObject obj) {
		ManUsersResult result = new ManUsersResult();
		result.next_id = obj.optInt("next_id");
		// A missing size gives 0, replacing the default of 24.
		result.size = obj.optInt("size");
		result.hasMore = obj.optBoolean("has_more");
		
		JSONArray users = obj.optJSONArray("values");
		int len = users.length();
		for(int i = 0; i < len; i++) {
			result.manUsers.add(ManUser.init(users.optJSONObject(i)));
		}
		return result;
	}
}
