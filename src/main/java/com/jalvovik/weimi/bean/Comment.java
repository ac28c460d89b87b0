/*
 * Builds a comment from a server JSON object, nesting User and Man only when their keys are
 * present and non-null, and collecting picture URLs into pics.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论实体类
 * 
 */
public final class Comment implements Serializable {

	public String id;
	public String content;
	public String contentOrigin;//不含回复前缀的内容
	public String prefix;//被回复的人，不是回复时为null
	public long time;//秒
	public User user;
	public Man man;
	public ArrayList<String> pics = new ArrayList<String>();
	public String audio;
	public int audioSeconds;

	public static Comment init(JSONObject json) {
		Comment comment = new Comment();
		comment.id = json.optString("id");
		comment.content = json.optString("content");
		comment.contentOrigin = json.optString("content_origin");
		// isNull is true both for a missing key and for JSON null, so either case leaves prefix
		// null.
		comment.prefix = json.isNull("prefix") ? null : json.optString("prefix");
		comment.time = json.optLong("created_at");
		if (!json.isNull("user")) {
			comment.user = User.init(json.optJSONObject("user"));
		}
		if (!json.isNull("man")) {
			comment.man = Man.init(json.optJSONObject("man"));
		}
		JSONArray pics = json.optJSONArray("pics");
		// A missing pics key leaves the list empty, since the loop also tests pics for null.
		for (int i = 0; pics != null && i < pics.length(); i++) {
			comment.pics.add(pics.optString(i));
		}
		comment.audio = json.isNull("audio") ? null : json.optString("audio", null);
		// audio_seconds may be fractional; rint rounds to the nearest integer with ties to even,
		// so 3.6 gives 4, 2.5 gives 2, and a missing key gives 0.
		comment.audioSeconds = (int) Math.rint(json.optDouble("audio_seconds", 0));
		return comment;
	}

}
