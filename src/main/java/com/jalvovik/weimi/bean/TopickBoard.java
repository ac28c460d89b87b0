/*
 * Parses a board entry with its icon, count, closed-door flag and message, and its list of titles.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爆料标签
 * 
 */
public final class TopickBoard implements Serializable {

	public String id;
	public String icon;
	public int count;
	public String name;
	public boolean door_close;
	public String door_close_msg;
	public String[] titles;

	public static TopickBoard init(JSONObject obj) {
		TopickBoard tb = new TopickBoard();
		tb.id = obj.optString("id");
		tb.icon = obj.optString("icon");
		tb.count = obj.optInt("count");
		tb.name = obj.optString("name");
		tb.door_close = obj.optBoolean("door_close");
		tb.door_close_msg = obj.optString("door_close_msg");

		// titles is read without a null check, so the JSON is expected to carry the array; the
		// String array matches its length and order.
		JSONArray array = obj.optJSONArray("titles");
		tb.titles = new String[array.length()];
		for (int i = 0, length = array.length(); i < length; i++) {
			tb.titles[i] = array.optString(i);
		}

		return tb;
	}

}
