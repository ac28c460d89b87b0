/*
 * Copies the score and comment strings from a JSON object; optString gives an empty string, not
 * null, for a missing key.
 */
package com.jalvovik.weimi.result;

import java.io.Serializable;

import org.json.JSONObject;

public final class CoupleRateResult implements Serializable {
	public String score;
	public String comment;
	
	public static CoupleRateResult init(JSONObject obj) {
		CoupleRateResult result = new CoupleRateResult();
		result.score = obj.optString("score");
		result.comment = obj.optString("comment");
		return result;
	}
}
