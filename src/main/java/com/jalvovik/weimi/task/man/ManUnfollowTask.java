/*
 * Sends a man_id to /man/unfollow and, on code 10000, returns the Man built from the response
 * data. Any other code returns null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;

import org.json.JSONObject;

/**
 * 取消关注
 */
public final class ManUnfollowTask extends AbsTask<Man> {

	public ManUnfollowTask(Activity activity,
			ManUnfollowRequest request,
			OnTaskCompleteListener<Man> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/unfollow";
	}

	@Override
	protected Man praseJson(JSONObject jobj) {
		Man man = null;
		// Success is only code 10000. Every other value, including a missing field read as 0,
		// leaves man null.
		switch (jobj.optInt("error")) {
		case 10000:
			man = Man.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return man;
	}

	public static final class ManUnfollowRequest extends AbsRequest {

		/**
		 * The constructor's id argument is stored in man_id, which is the field name the request
		 * carries.
		 */
		public ManUnfollowRequest(String id) {
			super();
			this.man_id = id;
		}

		public String man_id;

	}

}
