/*
 * Reads a picture's two URLs with optString, so a missing key gives an empty string rather than
 * null.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片附件实体类
 * 
 */
public final class Attachment implements Serializable {

	public String thumbnail;//小图
	public String picture;//大图

	public static Attachment init(JSONObject json) {
		Attachment attachment = new Attachment();
		attachment.thumbnail = json.optString("thumbnail");
		attachment.picture = json.optString("picture");
		return attachment;
	}

}
