/*
 * Polls /user/loop_v3 with no request, sets method_type to 0, and parses "data" into a
 * UserLoopResult.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.result.UserLoopResult;

import org.json.JSONObject;

/**
 * api: /user/loop_v3
 **/
public final class UserLoopTask extends AbsTask<UserLoopResult> {

	public UserLoopTask(Activity activity, OnTaskCompleteListener<UserLoopResult> completeListener) {
		super(activity, null, completeListener);
		method_type = 0;
	}

	@Override
	protected String getApiMethodName() {
		return "/user/loop_v3";
	}

	@Override
	protected UserLoopResult praseJson(JSONObject jsonObject) {
		UserLoopResult userLoopResult = UserLoopResult.init(jsonObject.optJSONObject("data"));
		// Each parse overwrites the static WeimiApplication.userLoopResult, so code that reads
		// that field sees the most recent poll result, as the listener does.
		WeimiApplication.userLoopResult = userLoopResult;
		return userLoopResult;
	}
}
