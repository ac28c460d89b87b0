/*
 * Sends a purview ignore request carrying two ids to "/user/purview/ignore". The Integer result is
 * 1 only for error code 10000.
 */
package com.jalvovik.weimi.task.user.purview;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserPurviewIgnoreTask extends AbsTask<Integer> {

	public UserPurviewIgnoreTask(Activity context, UserPurviewIgnoreRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/user/purview/ignore";
	}

	@Override
	protected Integer praseJson(JSONObject json) {
		// A missing "error" reads as 0 through optInt and falls through to null, the same as any
		// code other than 10000.
		switch (json.optInt("error")) {
			case 10000:
				return 1;
		}
		return null;
	}

	public static final class UserPurviewIgnoreRequest extends AbsRequest {

		public String user_id, man_id;

		public UserPurviewIgnoreRequest(String user_id, String man_id) {
			this.user_id = user_id;
			this.man_id = man_id;
		}
	}
}
