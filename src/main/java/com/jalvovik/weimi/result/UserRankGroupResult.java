/*
 * Parses a JSON page of Rank entries from the values array, with has_more false when absent.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Rank;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserRankGroupResult implements Serializable {
	public boolean has_more;
	public ArrayList<Rank> ranks = new ArrayList<Rank>();
	
	public static UserRankGroupResult init(JSONObject obj) {
		UserRankGroupResult result = new UserRankGroupResult();
		result.has_more = obj.optBoolean("has_more");
		
		// Expects values to be an array; ranks keep its order.
		JSONArray values = obj.optJSONArray("values");
		int len = values.length();
		for(int i = 0; i < len; i++) {
			result.ranks.add(Rank.init(values.optJSONObject(i)));
		}
		return result;
	}
}
