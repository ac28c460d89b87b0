/*
 * Saves an email address through /user/save_male_email and reports the outcome as an Integer.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * api: /user/save_male_email
 **/
public final class UserSaveMaleEmailTask extends AbsTask<Integer> {

	public UserSaveMaleEmailTask(Activity activity, UserSaveMaleEmailRequest request, OnTaskCompleteListener<Integer> completeListener) {
		super(activity, request, completeListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/save_male_email";
	}

	@Override
	protected Integer praseJson(JSONObject jsonObject) {
		// Error code 10000 gives 1. Any other code gives null, including the 0 that optInt returns
		// when "error" is absent, so callers must check for null instead of comparing numbers.
		int error = jsonObject.optInt("error");
		switch (error) {
		case 10000:
			return 1;
		default:
			return null;
		}
	}

	public static final class UserSaveMaleEmailRequest extends AbsRequest {
		public String email;

		public UserSaveMaleEmailRequest(String email) {
			this.email = email;
		}
	}
}
