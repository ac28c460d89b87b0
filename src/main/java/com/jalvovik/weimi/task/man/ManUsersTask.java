/*
 * Loads the users linked to one man. The request holds the man id, an int offset and a String
 * size. On code 10000 the data object becomes a ManUsersResult, and on any other code the task
 * yields null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManUsersResult;

import org.json.JSONObject;

public final class ManUsersTask extends AbsTask<ManUsersResult> {

	public ManUsersTask(Activity activity, ManUsersRequest request,
			OnTaskCompleteListener<ManUsersResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return null;
	}

	@Override
	protected ManUsersResult praseJson(JSONObject jobj) {
		ManUsersResult manUsersResult = null;
		// Only code 10000 builds a result, and a missing error field reads as 0 and gives null.
		switch (jobj.optInt("error")) {
		case 10000:
			manUsersResult = ManUsersResult.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return manUsersResult;
	}

	public static final class ManUsersRequest extends AbsRequest {

		/**
		 * Named id here, whereas sibling requests in this package call the same value man_id.
		 */
		public String id;// man id

		public int offset;

		public String size;

		/**
		 * offset is an int and size is a String, and both must be given together with the id.
		 */
		public ManUsersRequest(String id, int offset, String size) {
			super();
			this.id = id;
			this.offset = offset;
			this.size = size;
		}

	}
}
