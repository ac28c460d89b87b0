/*
 * Sends a nickname to "/user/update_topicnick" using UserUpdateNickTask's request class, so the
 * request fields match that task and only the path differs.
 */
package com.jalvovik.weimi.task.user.update;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class UserUpdateTopicNickTask extends AbsTask<User> {

	public UserUpdateTopicNickTask(Activity context, UserUpdateNickTask.UserUpdateNickRequest request, OnTaskCompleteListener<User> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/update_topicnick";
	}

	@Override
	protected User praseJson(JSONObject json) {
		// Returns the User built from "data" only for error 10000, and null otherwise.
		switch (json.optInt("error")) {
			case 10000:
				return User.init(json.optJSONObject("data"));
		}
		return null;
	}

}
