/*
 * Parses a JSON values object into Interest lists, one per label in keys, so the map always holds
 * all five labels.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Interest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManInterestResult implements Serializable {
	/**
	 * Each label is both the JSON key read and the map key written; init reads this public array
	 * at call time, so changing it changes what init looks up.
	 */
	public static String[] keys = new String[]{"经常/喜欢去哪里", "喜欢", "讨厌", "擅长", "害怕"};
	
	public HashMap<String, ArrayList<Interest>> interests = new HashMap<String, ArrayList<Interest>>();
	
	public static ManInterestResult init(JSONObject obj) {
		ManInterestResult result = new ManInterestResult();
		
		JSONObject values = null;
		// A missing or non-object values is replaced by an empty object.
		try {
			values = obj.getJSONObject("values");
		} catch(Exception ex) {
			values = new JSONObject();
		}
		
		int len = keys.length;
		for(int i = 0; i < len; i++) {
			ArrayList<Interest> subs = new ArrayList<Interest>();
			JSONArray datas = values.optJSONArray(keys[i]);
			// optJSONArray gives null for an absent or non-array entry, which leaves that label
			// with an empty list.
			if(datas != null) {
				int len2 = datas.length();
				for(int j = 0; j < len2; ++j) {
					subs.add(Interest.init(datas.optJSONObject(j)));
				}
			}
			result.interests.put(keys[i], subs);
		}
		
		return result;
	}
}
