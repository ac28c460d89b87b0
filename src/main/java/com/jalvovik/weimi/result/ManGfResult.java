/*
 * Groups Interest entries from a JSON values object into lists keyed by "now" and by each year
 * string from the current year back to 2000, and records the current year.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Interest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManGfResult implements Serializable {
	public int year;
	public HashMap<String, ArrayList<Interest>> gfs = new HashMap<String, ArrayList<Interest>>();
	
	public static ManGfResult init(JSONObject obj) {
		ManGfResult result = new ManGfResult();
		JSONObject values = null;
		// If values is missing or not an object, getJSONObject throws and an empty object takes
		// its place, so every key ends up mapped to an empty list.
		try {
			values = obj.getJSONObject("values");
		} catch(Exception ex) {
			values = new JSONObject();
		}
		
		//现任
		initGfs(result, values, "now");
		
		result.year = Calendar.getInstance().get(Calendar.YEAR);
		// The loop includes 2000, so a current year Y produces Y − 1999 year keys.
		for(int i = result.year; i >= 2000; --i) {
			initGfs(result, values, String.valueOf(i));
		}
		
		return result;
	}
	
	/**
	 * Always puts a list for key, empty when values lacks it, so a lookup of any key built by init
	 * never returns null.
	 */
	private static void initGfs(ManGfResult result, JSONObject values, String key) {
		ArrayList<Interest> gfs = new ArrayList<Interest>();
		if(values.has(key)) {
			JSONArray datas = values.optJSONArray(key);
			int len = datas.length();
			for(int i = 0; i < len; i++) {
				gfs.add(Interest.init(datas.optJSONObject(i)));
			}
		}
		
		result.gfs.put(key, gfs);
	}
}
