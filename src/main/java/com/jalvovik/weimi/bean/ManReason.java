/*
 * Holds one refusal reason parsed from JSON: the user id, the anonymous name and the description,
 * each an empty string when its key is absent.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 男神拒绝理由
 * 
 */
public final class ManReason implements Serializable {

	public String user_id;
	public String anonyname;
	public String desc;

	public static ManReason init(JSONObject json) {
		ManReason reason = new ManReason();
		reason.user_id = json.optString("user_id");
		reason.anonyname = json.optString("anonyname");
		reason.desc = json.optString("desc");
		return reason;
	}

}
