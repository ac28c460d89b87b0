/*
 * Holds per-man user statistics that init parses from a JSON object, with a fixed serialVersionUID
 * for Java serialization.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public final class ManUser implements Serializable {

	private static final long serialVersionUID = 6959748179160497935L;
	public boolean is_anonymous;
	public double score;
	public int score_count;
	public int comment_count;
	public int baoliao_count;
	public String relation;

	public static ManUser init(JSONObject json) {
		ManUser user = new ManUser();
		user.is_anonymous = json.optBoolean("is_anonymous");
		// optDouble gives NaN rather than 0 when score is missing or not a number, so check for
		// NaN before showing it.
		user.score = json.optDouble("score");
		user.score_count = json.optInt("score_count");
		user.comment_count = json.optInt("comment_count");
		user.baoliao_count = json.optInt("baoliao_count");
		user.relation = json.optString("relation");
		return user;
	}

}
