/*
 * Parses a user profile from JSON, including message counters from a nested im_count object, and
 * provides a display name for topics.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户实体类
 * 
 */
public final class User implements Serializable {

	public String id;//用户ID
	public String desc;//一句话介绍
	public String anonid, name, username, email, avatar, gender, mobile;
	public boolean locked;
	public String password;
	public boolean enabled;
	public int createdAt;
	public String spaceUrl;
	public boolean virtual;
	public String relationship;
	public String topicnick;
	public String sign;
	public boolean is_register;
	public int miyu_count;//密友数量
	public int new_count;//新的消息数量
	public boolean nosms;//是否屏蔽短信。false:未屏蔽，true：屏蔽
	public boolean is_invisible;//自己是否在线可见。false:可见，true：不可见
	public String last_active;//最后一次活跃的时间
	public String distance;//两人之间的距离
	public int regstep;
	public int im_unread;// 未读
	public int im_all;// 所有

	public static User init(JSONObject json) {
		User user = new User();
		// The id string is parsed as an int and made non-negative before it is turned back into
		// text, so "-42" becomes "42"; a non-numeric id throws NumberFormatException.
		user.id = String.valueOf(Math.abs(Integer.valueOf(json.optString("id"))));
		user.anonid = json.optString("anonid");
		user.regstep = json.optInt("regstep");
		user.name = json.optString("name");
		user.username = json.optString("username");
		// email and mobile are null when their keys are JSON null or missing, unlike most strings
		// here, which default to empty.
		user.email = json.isNull("email") ? null : json.optString("email");
		user.avatar = json.optString("avatar");
		user.mobile = json.isNull("mobile") ? null : json.optString("mobile");
		user.locked = json.optBoolean("locked");
		user.enabled = json.optBoolean("enabled");
		user.createdAt = json.optInt("created_at");
		user.spaceUrl = json.optString("space_url");
		user.virtual = json.optBoolean("virtual");
		user.relationship = json.optString("relationship");
		user.topicnick = json.optString("topicnick");
		user.is_register = json.optBoolean("is_register");
		user.nosms = json.optBoolean("nosms",false);
		user.is_invisible = json.optBoolean("is_invisible",false);
		user.distance = json.optString("distance");
		user.last_active = json.optString("last_active");
		user.miyu_count = json.optInt("miyu_count");
		user.new_count = json.optInt("new_count");
		user.desc=json.optString("desc");
		// sign stays null for a null or missing key.
		if (!json.isNull("sign")) {
			user.sign = json.optString("sign");
		} 
		
		// Without an im_count object, both counters keep 0.
		if(json.optJSONObject("im_count") != null){
			JSONObject im_count=json.optJSONObject("im_count");
			user.im_unread=im_count.optInt("unread");
			user.im_all=im_count.optInt("all");
		}
		return user;
	}

	/**
	 * Falls back to name when topicnick is null or empty, so a user with no topic nickname is
	 * shown by account name.
	 */
	public String getTopicNick() {
		String result = topicnick;
		if (result == null || result.length() == 0) {
			result = name;
		}
		return result;
	}
}
