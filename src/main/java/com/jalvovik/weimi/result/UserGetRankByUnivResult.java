/*
 * Parses a rank response: Rank.init reads the whole top-level object, and the Man entries come
 * from a data array rather than values.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Rank;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserGetRankByUnivResult implements Serializable {
	public Rank rank;
	public ArrayList<Man> men = new ArrayList<Man>();
	public boolean has_more;

	public static UserGetRankByUnivResult init(JSONObject obj) {
		UserGetRankByUnivResult result = new UserGetRankByUnivResult();
		result.rank = Rank.init(obj);
		result.has_more = obj.optBoolean("has_more");
		// Expects data to be an array; men keeps its order.
		JSONArray jsonArr = obj.optJSONArray("data");
		int len = jsonArr.length();
		for(int i = 0; i < len; i++) {
			Man man = Man.init(jsonArr.optJSONObject(i));
			result.men.add(man);
		}
		return result;
	}
}
