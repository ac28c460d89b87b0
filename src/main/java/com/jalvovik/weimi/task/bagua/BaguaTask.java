/*
 * Requests one page of bagua feeds for a given type_id and turns the response's data object into a
 * FeedNearResult, the same result type the nearby feed list uses. The page size defaults to 24.
 */
package com.jalvovik.weimi.task.bagua;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.FeedNearResult;

import org.json.JSONObject;

public final class BaguaTask extends AbsTask<FeedNearResult> {

	public BaguaTask(Activity context, BaguaRequest request,
			OnTaskCompleteListener<FeedNearResult> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		// method_type is an inherited field of AbsTask, and this task sets it to 0; the shown code
		// does not say what that value selects.
		method_type = 0;
	}

	public static final class BaguaRequest extends AbsRequest {
		public int type_id;
		public int offset;
		public int size = 24;
	}

	@Override
	protected String getApiMethodName() {
		return "/bagua/bagua";
	}

	@Override
	protected FeedNearResult praseJson(JSONObject json) {
		// optJSONObject returns null when "data" is absent or not an object, so
		// FeedNearResult.init can be handed null.
		return FeedNearResult.init(json.optJSONObject("data"));
	}
}
