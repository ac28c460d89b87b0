/*
 * Posts to "/user/purview/permit" with user, target and type fields; error 10000 maps to 1 and
 * anything else to null.
 */
package com.jalvovik.weimi.task.user.purview;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserPurviewPermitTask extends AbsTask<Integer> {

	public UserPurviewPermitTask(Activity context, UserPurviewPermitRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/purview/permit";
	}

	@Override
	protected Integer praseJson(JSONObject json) {
		switch (json.optInt("error")) {
			case 10000:
				return 1;
		}
		return null;
	}

	public static final class UserPurviewPermitRequest extends AbsRequest {

		/**
		 * These fields are filled by assignment after the default constructor runs; unset ones
		 * remain null when the request is sent.
		 */
		public String user_id, man_id, type;

	}
}
