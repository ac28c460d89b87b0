/*
 * Sends the invisible setting to "/user/update_invisible" and builds a User from the reply's
 * "data". The constructor sets the inherited needRestart and needToast flags and a loading text.
 */
package com.jalvovik.weimi.task.user.update;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class UserUpdateInvisiableTask extends AbsTask<User> {

	public UserUpdateInvisiableTask(Activity context, UserUpdateInvisiableRequest request, OnTaskCompleteListener<User> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needRestart = true;
		needToast = true;
		loadingText = "发送中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/update_invisible";
	}

	@Override
	protected User praseJson(JSONObject json) {
		// No error code is checked here, unlike the mobile and nick updates, so "data" is parsed
		// whatever code the reply carries.
		return User.init(json.optJSONObject("data"));
	}

	public final static class UserUpdateInvisiableRequest extends AbsRequest {

		public String invisible;

		public UserUpdateInvisiableRequest(String invisible) {
			this.invisible = invisible;
		}
	}
}
