/*
 * Parses a JSON page of TopicPic entries and its has_more flag, keeping the order of the values
 * array, which must be present.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.TopicPic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicArticleHistoryResult implements Serializable {
	public boolean has_more;
	public ArrayList<TopicPic> list = new ArrayList<TopicPic>();
	
	public static TopicArticleHistoryResult init(JSONObject obj) {
		TopicArticleHistoryResult result = new TopicArticleHistoryResult();
		// A missing has_more reads as false.
		result.has_more = obj.optBoolean("has_more");
		JSONArray jsonArr = obj.optJSONArray("values");
		int len = jsonArr.length();
		for(int i = 0; i < len; i++) {
			result.list.add(TopicPic.init(jsonArr.optJSONObject(i)));
		}
		
		return result;
	}
}
