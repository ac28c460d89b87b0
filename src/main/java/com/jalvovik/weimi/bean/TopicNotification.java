/*
 * Parses a notification together with its data payload and sender, and converts it into a Comment
 * or a Topic for reuse elsewhere.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通知实体类
 * 
 */
public final class TopicNotification implements Serializable {

	public String id;
	public String type;
	public String typeid;
	public String typeparam;
	public boolean is_read;
	public String message;
	public long created_at;

	public String prefix;
	public String reply_commentid;
	public String reply_comment;
	public String title;
	public String content;
	public int current_floor;

	public User user;

	public static TopicNotification init(JSONObject obj) {
		TopicNotification tn = new TopicNotification();
		tn.id = obj.optString("id");
		tn.type = obj.optString("type");
		tn.typeid = obj.optString("typeid");
		tn.typeparam = obj.optString("typeparam");
		// is_read arrives as a number: 1 gives true, while 0 or a missing key gives false.
		tn.is_read = obj.optInt("is_read") != 0;
		tn.message = obj.optString("message");
		tn.created_at = obj.optLong("created_at");

		// The data and byuser objects are used without null checks, so each notification JSON is
		// expected to carry both.
		JSONObject objData = obj.optJSONObject("data");
		tn.prefix = objData.optString("prefix");
		tn.reply_commentid = objData.optString("reply_commentid");
		tn.reply_comment = objData.optString("reply_comment");
		tn.title = objData.optString("title");
		tn.content = objData.optString("content");
		tn.current_floor = objData.optInt("current_floor");

		tn.user = User.init(obj.optJSONObject("byuser"));

		return tn;
	}

	/**
	 * The comment id comes from reply_commentid and its time from created_at; other Comment fields
	 * keep their defaults.
	 */
	public Comment toComment() {
		Comment comment = new Comment();
		comment.id = reply_commentid;
		comment.content = content;
		comment.user = user;
		comment.time = created_at;
		return comment;
	}

	/**
	 * typeid becomes the topic id, and only id, title and user are set.
	 */
	public Topic toTopic() {
		Topic topic = new Topic();
		topic.id = typeid;
		topic.title = title;
		topic.user = user;
		return topic;
	}

}
