/*
 * Parses one ranking entry, reading province details only for university rankings and an optional
 * image set from a nested data object.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 排行榜实体类
 * 
 */
public final class Rank implements Serializable {

	public String id, description, name, type, univ_id, province_id, province_name;
	public boolean faved;// 是否被关注
	public String big;
	public String[] small;

	public static Rank init(JSONObject json) {
		Rank rank = new Rank();
		rank.id = json.optString("id");
		rank.description = json.optString("description");
		rank.name = json.optString("name");
		// Defaulting type to an empty string lets the equals check below run when the key is
		// absent.
		rank.type = json.optString("type", "");
		rank.faved = json.optBoolean("faved");
		if(rank.type.equals("univ")){
			rank.univ_id = json.optString("univ_id");
			// For univ rankings the province object is read without a null check, so such JSON is
			// expected to carry one.
			JSONObject province=json.optJSONObject("province");
			rank.province_id=province.optString("id");
			rank.province_name=province.optString("name");
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			if (data.has("big")) {
				rank.big = data.optString("big");
			}
			// small is sized to the JSON array's length, so two entries give a two-element array;
			// it stays null when data has no small key.
			if (data.has("small")) {
				JSONArray smallArray = data.optJSONArray("small");
				rank.small = new String[smallArray.length()];
				for (int i = 0, length = smallArray.length(); i < length; i++) {
					rank.small[i] = smallArray.optString(i);
				}
			}
		}
		return rank;
	}
}
