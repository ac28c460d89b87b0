package com.jalvovik.weimi.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class UserLoopResult implements Serializable {
	public boolean notification;
	public boolean requests;
	public int guimi_total_count;
	public Map<String, Integer> feeds = new HashMap<String, Integer>();
	public Map<String, ImResult> im = new HashMap<String, ImResult>();
	public Map<String, ImResult> imgroup = new HashMap<String, ImResult>();
	public Map<String, Long> ranks = new HashMap<String, Long>();
	
	/**
	 * id repeats the map key it is stored under.
	 */
	static public final class ImResult {
		public ImResult(String id) {
			this.id = id;
		}
		public String id;
		public int unread;
		public int all;
	}
	
	/**
	 * Each map is filled only when its field is present; otherwise it stays empty.
	 */
	public static UserLoopResult init(JSONObject obj) {
		UserLoopResult result = new UserLoopResult();
		result.notification = obj.optBoolean("notification");
		result.requests = obj.optBoolean("requests");
		result.guimi_total_count = obj.optInt("guimi_total_count");
		obj.optJSONObject("feeds");
		if(obj.has("feeds")) {
			JSONObject feedsObj = obj.optJSONObject("feeds");
			Iterator<String> iter = feedsObj.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				// Non-numeric counts become 0.
				result.feeds.put(key, feedsObj.optInt(key));
			}
		}
		
		if(obj.has("im")) {
			JSONObject imObj = obj.optJSONObject("im");
			Iterator<String> iter = imObj.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				ImResult im = new ImResult(key);
				JSONObject imSubObj = imObj.optJSONObject(key);
				im.unread = imSubObj.optInt("unread");
				im.all = imSubObj.optInt("all");
				result.im.put(key, im);
			}
		}
		
		if(obj.has("imgroup")) {
			JSONObject imObj = obj.optJSONObject("imgroup");
			Iterator<String> iter = imObj.keys();
			while(iter.hasNext()) {
				String key = iter.next();
				ImResult im = new ImResult(key);
				JSONObject imSubObj = imObj.optJSONObject(key);
				im.unread = imSubObj.optInt("unread");
				im.all = imSubObj.optInt("all");
				result.imgroup.put(key, im);
			}
		}
		
		if(obj.has("ranks")) {
			JSONObject ranksObj = obj.optJSONObject("ranks");
			Iterator<String> iter = ranksObj.keys();
			while(iter.hasNext()) {
				// Groups are flattened: if a rank_id appears in several groups, the last one read
				// overwrites the earlier ones.
				String rank_id_group = iter.next();
				JSONObject rankTimeObj = ranksObj.optJSONObject(rank_id_group);
				Iterator<String> iter2 = rankTimeObj.keys();
				while(iter2.hasNext()) {
					String rank_id = iter2.next();
					long time = rankTimeObj.optLong(rank_id);
					// Zero, negative or non-numeric times are dropped.
					if(time > 0) {
						// values in seconds are turned into milliseconds
						if(time < 10000000000l) {
							time *= 1000;
						}
						result.ranks.put(rank_id, time);
					}
				}
			}
		}
		
		return result;
	}
}
