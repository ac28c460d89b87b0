/*
 * Parses an interest with its agreement count, whether the logged-in user agreed, and the nested
 * ManReason items built by ManReason.init.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 男神女友/兴趣实体类
 * 
 */
public final class Interest implements Serializable {

	public String id;
	public String name;
	public int count;//赞同人数
	public boolean voted;//自己是否已赞同
	public ArrayList<ManReason> reasons;

	/**
	 * reasons stays null when the key is absent.
	 */
	public static Interest init(JSONObject json) {
		Interest interest = new Interest();
		interest.id = json.optString("id");
		interest.name = json.optString("name");
		interest.count = json.optInt("count");
		interest.voted = json.optBoolean("voted");
		if (json.has("reasons")) {
			JSONArray array = json.optJSONArray("reasons");
			// An empty reasons array gives an empty list, which is distinct from the null left by
			// a missing key.
			interest.reasons = new ArrayList<ManReason>();
			for (int i = 0, length = array.length(); i < length; i++) {
				interest.reasons.add(ManReason.init(array.optJSONObject(i)));
			}
		}
		return interest;
	}

}
