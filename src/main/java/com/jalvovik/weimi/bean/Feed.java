/*
 * Parses a gossip or score post from one JSON object, handing the nested user, man, attachments,
 * comments and scores to their own init methods. getShareDocument then turns a parsed feed into
 * the key/value map used for sharing. That map holds a bracketed man name followed by either the
 * score list or the text, a title, a link ending in the feed id, and an image file name.
 */
package com.jalvovik.weimi.bean;

import android.content.Context;

import com.jalvovik.weimi.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爆料/打分动态实体类
 * 
 */
public final class Feed implements Serializable {

	public String id;
	public String type;//score:打分 其他:爆料
	public User user;
	public Man man;
	public String content;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public String audio;
	public int audioSecond;
	public int commentCount;
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	public long createdAt;//秒
	public long updated_at;//秒
	public String feedPurview;//open/not_open/applying
	public String purview;
	public int praise;
	public boolean praised;
	public int praiseStatusCode;
	public int relationship;//0~7，其他值不显示
	public String relationship_label;
	public ArrayList<Score> scores = new ArrayList<Score>();

	/**
	 * user and man stay null without their keys; audio stays null when absent, and relationship
	 * is -1.
	 */
	public static Feed init(JSONObject json) {
		Feed feed = new Feed();
		feed.id = json.optString("id");
		feed.type = json.optString("type");
		if (!json.isNull("user")) {
			feed.user = User.init(json.optJSONObject("user"));
		}
		if (!json.isNull("man")) {
			feed.man = Man.init(json.optJSONObject("man"));
		}
		feed.content = json.optString("content");
		// Each array is read only when its key is present; otherwise the pre-built empty list
		// stays, so callers can iterate without null checks.
		if (json.has("attachments")) {
			JSONArray array = json.optJSONArray("attachments");
			for (int i = 0, length = array.length(); i < length; i++) {
				feed.attachments.add(Attachment.init(array.optJSONObject(i)));
			}
		}
		feed.audio = json.isNull("audio") ? null : json.optString("audio");
		feed.audioSecond = json.optInt("audio_seconds");
		feed.commentCount = json.optInt("comment_count");
		if (json.has("comments")) {
			JSONArray array = json.optJSONArray("comments");
			for (int i = 0, length = array.length(); i < length; i++) {
				feed.comments.add(Comment.init(array.optJSONObject(i)));
			}
		}
		feed.createdAt = json.optLong("created_at");
		feed.updated_at = json.optLong("updated_at");
		feed.feedPurview = json.optString("feed_purview");
		feed.purview = json.optString("purview");
		feed.praise = json.optInt("praise");
		feed.praised = json.optBoolean("praised");
		feed.praiseStatusCode = json.optInt("praise_status_code");
		// The default of -1 marks a missing relationship and lies outside the 0~7 range that is
		// displayed.
		feed.relationship = json.optInt("relationship", -1);
		feed.relationship_label = json.optString("relationship_label");
		if (json.has("scores")) {
			JSONArray array = json.optJSONArray("scores");
			for (int i = 0, length = array.length(); i < length; i++) {
				feed.scores.add(Score.init(array.optJSONObject(i)));
			}
		}
		return feed;
	}

	/**
	 * Needs man. Returns the keys title, text, url and image (the cached file of the first
	 * picture, or of the man's avatar).
	 */
	public HashMap<String, String> getShareDocument(Context context) {
		HashMap<String, String> document = new HashMap<String, String>();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("【");
		sBuilder.append(man.name);
		sBuilder.append("】");
		// Only type "score" lists the scores; every other type uses content. For example, man "A"
		// with scores x=8 and y=7 gives "【A】x8分 y7分 ", with a trailing space.
		if ("score".equals(type)) {
			for (Score score : scores) {
				sBuilder.append(score.name);
				sBuilder.append(score.score);
				sBuilder.append("分 ");
			}
		} else {
			sBuilder.append(content);
		}
		document.put("title", "姑娘们对 " + man.name + " 的点评八卦");
		document.put("text", sBuilder.toString());
		// The link is a fixed prefix followed by this feed's id.
		document.put("url", "http://www.site.example/feed/" + id);
		// The first attachment's thumbnail is preferred; with no attachments the man's avatar is
		// used instead.
		String image = attachments.size() > 0 ? attachments.get(0).thumbnail : man.avatar;
		document.put("image", FileUtil.urlToFilename(image));
		return document;
	}

}
