/*
 * Holds one typed segment of a topic body; init fills type and value in place and reads absent
 * keys as empty strings.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 话题内容类
 * 
 */
public final class TopicContent implements Serializable {

	public String type;
	public String value;

	public void init(JSONObject json) {
		this.type = json.optString("type");
		this.value = json.optString("value");
	}

}
