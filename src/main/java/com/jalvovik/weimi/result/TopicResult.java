/*
 * Parses a JSON page of Topic entries and its has_more flag; page is not read and stays 0.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicResult implements Serializable {
	public int page;
	public boolean hasMore;
	public ArrayList<Topic> topics = new ArrayList<Topic>();
	
	public static TopicResult init(JSONObject obj) {
		TopicResult result = new TopicResult();
		result.hasMore = obj.optBoolean("has_more");
		// Without a values key, topics stays empty rather than anything being parsed.
		if(obj.has("values")) {
			JSONArray datas = obj.optJSONArray("values");
			int len = datas.length();
			for(int i = 0; i < len; i++) {
				result.topics.add(Topic.init(datas.optJSONObject(i)));
			}
		}
		
		return result;
	}
}
