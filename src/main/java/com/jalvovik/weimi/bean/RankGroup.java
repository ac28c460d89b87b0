/*
 * Parses a ranking group and builds its Rank entries from the data array, in array order.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜分组实体类
 * 
 */
public final class RankGroup implements Serializable {

	public String id, name;
	public boolean has_more;
	public ArrayList<Rank> ranks=new ArrayList<Rank>();

	public static RankGroup init(JSONObject json) {
		RankGroup rankGroup = new RankGroup();
		rankGroup.id = json.optString("id");
		rankGroup.name = json.optString("name");
		rankGroup.has_more = json.optBoolean("has_more");
		// The data array is read without a null check, so group JSON is expected to carry it;
		// ranks starts empty and grows only here.
		JSONArray array=json.optJSONArray("data");
		for(int i=0,l=array.length();i<l;i++){
			rankGroup.ranks.add(Rank.init(array.optJSONObject(i)));
		}
		return rankGroup;
	}
}
