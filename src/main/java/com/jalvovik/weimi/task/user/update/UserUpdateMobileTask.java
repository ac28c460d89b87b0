/*
 * Updates the account's mobile number through "/user/update_mobile" and gives the refreshed User
 * on success.
 */
package com.jalvovik.weimi.task.user.update;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class UserUpdateMobileTask extends AbsTask<User> {

	public UserUpdateMobileTask(Activity context, UserUpdateMobileRequest request, OnTaskCompleteListener<User> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/update_mobile";
	}

	@Override
	protected User praseJson(JSONObject json) {
		// Only error 10000 builds a User from "data". Any other code, including a missing one that
		// optInt reads as 0, yields null, so listeners must accept a null result.
		switch (json.optInt("error")) {
			case 10000:
				return User.init(json.optJSONObject("data"));
		}
		return null;
	}

	public final static class UserUpdateMobileRequest extends AbsRequest {

		public String mobile;

		public UserUpdateMobileRequest(String mobile) {
			this.mobile = mobile;
		}
	}
}
