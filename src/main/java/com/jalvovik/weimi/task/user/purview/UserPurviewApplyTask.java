/*
 * Sends a purview apply request with user, target, type and message strings to
 * "/user/purview/apply", and turns the reply into an Integer for the listener.
 */
package com.jalvovik.weimi.task.user.purview;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserPurviewApplyTask extends AbsTask<Integer> {

	public UserPurviewApplyTask(Activity context, UserPurviewApplyRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/purview/apply";
	}

	@Override
	protected Integer praseJson(JSONObject json) {
		// optInt gives 0 when "error" is absent or not numeric, so only an explicit 10000 yields
		// 1. A reply with code 20001, or with no code at all, yields null.
		switch (json.optInt("error")) {
			case 10000:
				return 1;
		}
		return null;
	}

	public static final class UserPurviewApplyRequest extends AbsRequest {

		public String user_id, man_id, type, message;

		public UserPurviewApplyRequest(String user_id, String man_id, String type, String message) {
			this.user_id = user_id;
			this.man_id = man_id;
			this.type = type;
			this.message = message;
		}
	}
}
