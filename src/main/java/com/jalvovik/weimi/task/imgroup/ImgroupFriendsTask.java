/*
 * Calls "/imgroup/friends" with the id in ImGroupFriendsRequest, with method_type set to 0, and
 * reports success without reading the reply.
 */
package com.jalvovik.weimi.task.imgroup;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class ImgroupFriendsTask extends AbsTask<Boolean> {

	public ImgroupFriendsTask(Activity cont, ImGroupFriendsRequest quest,
			OnTaskCompleteListener<Boolean> listener) {
		super(cont, quest, listener);

		method_type = 0;
	}

	@Override
	protected Boolean praseJson(JSONObject response) {

		// The response is ignored, so every reply that reaches parsing gives true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/friends";
	}

	public static final class ImGroupFriendsRequest extends AbsRequest {
		public String id;

		public ImGroupFriendsRequest(String id) {
			this.id = id;
		}
	}

}
