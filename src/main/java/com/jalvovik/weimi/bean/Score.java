package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打分项实体类
 * 
 */
public final class Score implements Serializable {

	public String name;
	public String score = "?";//"?"表示未打分

	public Score(String name) {
		this.name = name;
	}

	public static Score init(JSONObject json) {
		Score score = new Score(json.optString("name"));
		score.score = json.isNull("score") ? score.score : json.optString("score");
		return score;
	}

	/**
	 * Requests send a list of scores as its toString(), so each item is a JSON object.
	 */
	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			jo.put("score", score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

}
