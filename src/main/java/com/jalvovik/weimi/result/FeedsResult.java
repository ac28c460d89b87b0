/*
 * Parses a page of Feed items with its id, next_id, offset, size and has_more from a JSON response
 * object.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Feed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedsResult implements Serializable {
	public String id;
	public int next_id = 0;
	public int offset = 0;
	public int size = 24;
	public boolean hasMore;
	public ArrayList<Feed> feeds = new ArrayList<Feed>();
	
	public static FeedsResult init(JSONObject obj) {
		FeedsResult result = new FeedsResult();
		// optString returns an empty string for a missing id, and the int reads replace the
		// defaults with 0 when their keys are absent.
		result.id = obj.optString("id");
		result.next_id = obj.optInt("next_id");
		result.offset = obj.optInt("offset");
		result.size = obj.optInt("size");
		result.hasMore = obj.optBoolean("has_more");
		
		// Expects values to be an array; elements keep their order.
		JSONArray datas = obj.optJSONArray("values");
		int len = datas.length();
		for(int i = 0; i < len; i++) {
			result.feeds.add(Feed.init(datas.optJSONObject(i)));
		}
		return result;
	}
}
