/*
 * Holds a quoted reply that init fills in place from a JSON object.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public final class QuoteComment implements Serializable {

	public String id;
	public String prefix;
	public String content;
	public String topicTitle;
	public String topicContent;

	/**
	 * Assigns each field only when its key exists, so calling init on a reused object keeps
	 * earlier values for absent keys; reply_commentid feeds id and reply_comment feeds content.
	 */
	public void init(JSONObject json) {
		if(json.has("prefix")){
			this.prefix = json.optString("prefix");
		}
		if(json.has("reply_commentid")){
			this.id = json.optString("reply_commentid");
		}
		if(json.has("reply_comment")){
			this.content = json.optString("reply_comment");
		}
		if(json.has("title")){
			this.topicTitle = json.optString("title");
		}
	}

}
