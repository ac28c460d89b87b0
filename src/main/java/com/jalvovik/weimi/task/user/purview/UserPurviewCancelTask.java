/*
 * Posts to "/user/purview/cancel" and reports 1 to the listener when the reply's "error" is 10000,
 * and null otherwise.
 */
package com.jalvovik.weimi.task.user.purview;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserPurviewCancelTask extends AbsTask<Integer> {

	public UserPurviewCancelTask(Activity context, UserPurviewCancelRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/purview/cancel";
	}

	@Override
	protected Integer praseJson(JSONObject json) {
		switch (json.optInt("error")) {
			case 10000:
				return 1;
		}
		return null;
	}

	public final static class UserPurviewCancelRequest extends AbsRequest {

		/**
		 * No constructor is declared, so callers set these public fields after construction; any
		 * field left unset stays null.
		 */
		public String user_id, man_id, type;

	}
}
