/*
 * Holds one account binding parsed from JSON; access_token maps to accessToken, and any absent key
 * becomes an empty string rather than null.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 绑定信息实体类
 * 
 */
public final class Oauth implements Serializable {

	public String id;
	public String type;
	public String accessToken;
	public String account;

	public static Oauth init(JSONObject json) {
		Oauth oauth = new Oauth();
		oauth.id = json.optString("id");
		oauth.type = json.optString("type");
		oauth.accessToken = json.optString("access_token");
		oauth.account = json.optString("account");
		return oauth;
	}
}
