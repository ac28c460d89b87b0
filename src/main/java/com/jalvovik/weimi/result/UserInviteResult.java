/*
 * Reads the error code from a JSON response and parses data into a User only when that code is
 * 10000.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.User;

import java.io.Serializable;

import org.json.JSONObject;

public final class UserInviteResult implements Serializable {
	public int error;
	public User user;
	
	public static UserInviteResult init(JSONObject obj) {
		UserInviteResult result = new UserInviteResult();
		result.error = obj.optInt("error");
		// Any other code, including 0 for a missing error, leaves user null.
		if(result.error == 10000) {
			result.user = User.init(obj.optJSONObject("data"));
		}
		
		return result;
	}
}
