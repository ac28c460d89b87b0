/*
 * Updates the user's sign through "/user/update_sign" with the inherited needRestart flag set, and
 * parses the reply's "data" into a User.
 */
package com.jalvovik.weimi.task.user.update;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class UserUpdateSignTask extends AbsTask<User> {

	public UserUpdateSignTask(Activity context, UserUpdateSignRequest request, OnTaskCompleteListener<User> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/user/update_sign";
	}

	@Override
	protected User praseJson(JSONObject json) {
		// No error code gate is applied, so the User is built from "data" whenever praseJson is
		// reached.
		return User.init(json.optJSONObject("data"));
	}

	public final static class UserUpdateSignRequest extends AbsRequest {

		public String sign;

		public UserUpdateSignRequest(String sign) {
			this.sign = sign;
		}
	}
}
