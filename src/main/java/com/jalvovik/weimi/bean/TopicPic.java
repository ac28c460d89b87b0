/*
 * Parses one picture entry from JSON.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图片实体类
 * 
 */
public final class TopicPic implements Serializable {
	public String url;
	public String pic;
	public String title;
	public String type;
	public String topic_id;
	public String desc;
	
	public long timestamp;
	
	public static TopicPic init(JSONObject obj) {
		TopicPic pic = new TopicPic();
		
		pic.url =  obj.optString("url");
		pic.pic = obj.optString("pic");
		pic.title = obj.optString("title");
		pic.type = obj.optString("type");
		pic.topic_id = obj.optString("topic_id");
		pic.timestamp = obj.optLong("timestamp");
		
		// A null or missing desc becomes a single space rather than null, so desc is always a
		// non-null string.
		if (!obj.isNull("desc")) {
			pic.desc = obj.optString("desc");
		} else {
			pic.desc = " ";
		}
		
		return pic;
	}
}
