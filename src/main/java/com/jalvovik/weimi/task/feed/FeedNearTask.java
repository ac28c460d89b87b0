/*
 * Loads a page of nearby feeds filtered by type and distance, with needLocation set on the task,
 * and builds a FeedNearResult from the response's data object.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.FeedNearResult;

import org.json.JSONObject;

/**
 *  附近动态
 */
public final class FeedNearTask extends AbsTask<FeedNearResult> {

	public FeedNearTask(Activity context, FeedNearRequest request,
			OnTaskCompleteListener<FeedNearResult> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needLocation = true;
	}

	public static final class FeedNearRequest extends AbsRequest {
		public int type;
		/**
		 * distance is sent as a String, while type, offset and size are ints; offset defaults to 0
		 * and size to 24.
		 */
		public String distance;
		
		public int offset;
		public int size = 24;
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/near_with_type";
	}

	@Override
	protected FeedNearResult praseJson(JSONObject json) {
		// Parses data without checking the error field.
		return FeedNearResult.init(json.optJSONObject("data"));
	}
}
