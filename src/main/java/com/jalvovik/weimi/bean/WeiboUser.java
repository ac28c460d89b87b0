/*
 * Holds a Weibo friend parsed from JSON and writes its id and name back out as a small JSON
 * string.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 微博好友实体类
 * 
 */
public final class WeiboUser implements Serializable {

	public String id;
	public String name;
	public String avatar;
	/**
	 * selected is never read from JSON and starts false, so it holds only local selection state.
	 */
	public Boolean selected = false;
	public Boolean invited = false; // 是否是已邀请

	public static WeiboUser init(JSONObject json) {
		WeiboUser user = new WeiboUser();
		user.id = json.optString("idstr");
		user.name = json.optString("name");
		user.avatar = json.optString("profile_image_url");
		user.invited = json.optBoolean("invited", false);
		return user;
	}

	/**
	 * Gives, for example, {"weiboid":"123","weiboname":"abc"}; a null id or name leaves that key
	 * out, and the JSONException branch only logs, so an incomplete object can still be returned.
	 */
	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("weiboid", id);
			jo.put("weiboname", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

}
