/*
 * Logs in with an email and password through /user/email_login and parses the response's "data"
 * object into a User with User.init. needToast is set, and loadingText is "登录中" for this call.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

/**
 * api: /user/email_login
 **/
public final class UserEmailLoginTask extends AbsTask<User> {

	public UserEmailLoginTask(Activity activity, UserEmailLoginRequest request, OnTaskCompleteListener<User> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "登录中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/email_login";
	}

	@Override
	protected User praseJson(JSONObject jsonObject) {
		// optJSONObject gives null when "data" is missing or is not an object, and User.init then
		// receives that null.
		return User.init(jsonObject.optJSONObject("data"));
	}

	public static final class UserEmailLoginRequest extends AbsRequest {
		public String email;
		public String password;

		public UserEmailLoginRequest(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}
}
