/*
 * Parses a JSON page of Man entries and its has_more flag; isExpired is never set here and stays
 * false.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Man;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManResult implements Serializable {
	public boolean has_more;
	public boolean isExpired;
	public ArrayList<Man> men = new ArrayList<Man>();
	
	public static ManResult init(JSONObject obj) {
		ManResult result = new ManResult();
		result.has_more = obj.optBoolean("has_more");
		
		// Expects values to be an array; men keeps the order of its elements.
		JSONArray values = obj.optJSONArray("values");
		int len = values.length();
		for(int i = 0; i < len; i++) {
			JSONObject valueObj = values.optJSONObject(i);
			result.men.add(Man.init(valueObj));
		}
		
		return result;
	}
}
