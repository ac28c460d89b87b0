/*
 * Parses a group chat from JSON. creator is parsed only when present, and the users and uids
 * arrays are copied into lists that start empty. Counts, timestamps and push_status come from opt
 * getters, so missing keys give 0 or false.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊实体类
 * 
 */
public final class ImGroup implements Serializable {

	public String id;
	public String name;
	public User creator;
	public ArrayList<User> users = new ArrayList<User>();
	public ArrayList<String> uids = new ArrayList<String>();
	public int user_count;
	public boolean push_status;//是否接收推送
	public long updated_at;
	public long latest_timestamp;
	public int unread_count;//未读
	public int message_count;//所有

	public static ImGroup init(JSONObject json) {
		ImGroup group = new ImGroup();
		group.id = json.optString("id");
		// name is null for a missing key or JSON null. UserRelatedAdapter shows "群聊" in that case,
		// and also for an empty name.
		group.name = json.isNull("name") ? null : json.optString("name");
		if (!json.isNull("creator")) {
			group.creator = User.init(json.optJSONObject("creator"));
		}
		if (json.has("users")) {
			JSONArray array = json.optJSONArray("users");
			for (int i = 0, length = array.length(); i < length; i++) {
				group.users.add(User.init(array.optJSONObject(i)));
			}
		}
		if (json.has("uids")) {
			JSONArray array = json.optJSONArray("uids");
			for (int i = 0, length = array.length(); i < length; i++) {
				group.uids.add(array.optString(i));
			}
		}
		group.user_count = json.optInt("user_count");
		group.push_status = json.optBoolean("push_status");
		group.updated_at = json.optLong("updated_at");
		group.latest_timestamp = json.optLong("latest_timestamp");
		// unread_count and message_count feed UserRelatedAdapter.setMessages, where any non-zero
		// unread count is shown instead of the total.
		group.unread_count = json.optInt("unread_count");
		group.message_count = json.optInt("message_count");
		return group;
	}

}
