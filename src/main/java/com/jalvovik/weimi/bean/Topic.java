/*
 * Builds a Topic from JSON, including its body segments, embedded comments, author and related
 * man. Scalar fields are read first. Then user, content, comments and man are parsed only when
 * their keys exist, through User.init, TopicContent.init, Comment.init and Man.init.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题实体类
 * 
 */
public final class Topic implements Serializable {

	public String id;
	public String title;
	/**
	 * content and comments start empty, so they are never null even when the JSON omits them.
	 */
	public List<TopicContent> content = new ArrayList<TopicContent>();
	public List<Comment> comments = new ArrayList<Comment>();
	public long createdAt;
	public long updatedAt;
	public int commentCount;
	public int isTop;
	public String description;
	public boolean hasImg;
	public String audio;
	public int audioSeconds;
	public int praise;
	public boolean praised; // 是否已赞
	public int praiseStatusCode;
	public boolean fav;
	public Man man;
	public User user;
	public String url;
	public String man_id;

	public static Topic init(JSONObject json) {
		Topic topic = new Topic();
		topic.id = json.optString("id");
		topic.title = json.optString("title");
		topic.createdAt = json.optLong("created_at");
		topic.updatedAt = json.optLong("updated_at");
		topic.commentCount = json.optInt("comment_count");
		topic.isTop = json.optInt("is_top");
		topic.description = json.optString("description");
		topic.hasImg = json.optBoolean("has_pic");
		// audio stays null when the key is missing or JSON null, rather than an empty string or
		// the text "null".
		topic.audio = json.isNull("audio") ? null : json.optString("audio", null);
		// Math.rint rounds half to even before the cast, so 2.5 seconds becomes 2, 3.5 becomes 4,
		// and a missing value becomes 0.
		topic.audioSeconds = (int) Math.rint(json.optDouble("audio_seconds", 0));
		topic.praise = json.optInt("praise");
		topic.praised = json.optBoolean("praised", false);
		topic.praiseStatusCode = json.optInt("praise_status_code");
		topic.fav = json.optBoolean("fav");
		topic.url = json.optString("url");
		topic.man_id = json.optString("man_id");
		// Without a user key, user stays null.
		if (json.has("user")) {
			topic.user = User.init(json.optJSONObject("user"));
		}
		JSONArray contentArray;
		if (json.has("content")) {
			contentArray = json.optJSONArray("content");
			for (int i = 0, length = contentArray.length(); i < length; i++) {
				// TopicContent is filled in place by its instance init rather than by a static
				// factory.
				TopicContent content = new TopicContent();
				content.init(contentArray.optJSONObject(i));
				topic.content.add(content);
			}
		}
		JSONArray commentsArray;
		if (json.has("comments")) {
			commentsArray = json.optJSONArray("comments");
			for (int i = 0, length = commentsArray.length(); i < length; i++) {
				topic.comments.add(Comment.init(commentsArray.optJSONObject(i)));
			}
		}
		if (json.has("man")) {
			// The nested man goes through the same Man.init used for top-level men, so it gets the
			// same defaults.
			topic.man = Man.init(json.optJSONObject("man"));
		}
		return topic;
	}

}
