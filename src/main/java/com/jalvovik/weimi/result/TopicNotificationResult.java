/*
 * Parses a JSON page of TopicNotification entries and its has_more flag into a new result.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.TopicNotification;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicNotificationResult implements Serializable {
	public boolean has_more;
	public ArrayList<TopicNotification> topicNotifications = new ArrayList<TopicNotification>();
	
	public static TopicNotificationResult init(JSONObject obj) {
		TopicNotificationResult tnr = new TopicNotificationResult();
		tnr.has_more = obj.optBoolean("has_more");
		// Expects values to be an array; entries keep their order, and a missing has_more reads as
		// false.
		JSONArray jsonArr = obj.optJSONArray("values");
		int len = jsonArr.length();
		for(int i = 0; i < len; i++) {
			tnr.topicNotifications.add(TopicNotification.init(jsonArr.optJSONObject(i)));
		}
		return tnr;
	}
}
