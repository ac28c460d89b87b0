/*
 * Changes the nickname through "/user/update_nick". Its request class is also used by
 * UserUpdateTopicNickTask.
 */
package com.jalvovik.weimi.task.user.update;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class UserUpdateNickTask extends AbsTask<User> {

	public UserUpdateNickTask(Activity context, UserUpdateNickRequest request, OnTaskCompleteListener<User> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/update_nick";
	}

	@Override
	protected User praseJson(JSONObject json) {
		// Error 10000 is the only success case and returns the User from "data"; every other code
		// returns null.
		switch (json.optInt("error")) {
			case 10000:
				return User.init(json.optJSONObject("data"));
		}
		return null;
	}

	public final static class UserUpdateNickRequest extends AbsRequest {

		public String nickname;

		public UserUpdateNickRequest(String nickname) {
			this.nickname = nickname;
		}
	}
}
