/*
 * Logs the user out through /user/logout with no request object, so the base class is given null
 * for it.
 */
package com.jalvovik.weimi.task.user;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * api: /user/logout
 **/
public final class UserLogoutTask extends AbsTask<Boolean> {

	public UserLogoutTask(Context context, OnTaskCompleteListener<Boolean> completeListener) {
		super(context, null, completeListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/logout";
	}

	@Override
	protected Boolean praseJson(JSONObject jsonObject) {
		// Always true once parsed.
		return true;
	}
}
