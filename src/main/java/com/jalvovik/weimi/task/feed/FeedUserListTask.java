/*
 * Lists one user's feeds page by page and builds a FeedsResult from the response's data object.
 * The user id is fixed at construction, while offset and size are public fields set afterwards.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.FeedsResult;

import org.json.JSONObject;

/**
 *  用户的动态列表
 */
public final class FeedUserListTask extends AbsTask<FeedsResult> {

	public static final class FeedUserListRequest extends AbsRequest {
		public String id;
		
		public int offset;
		/**
		 * Default page size of 24, the same as the bagua, nearby and chat list requests.
		 */
		public int size = 24;

		public FeedUserListRequest(String id) {
			super();
			this.id = id;
		}
	}

	public FeedUserListTask(Activity context,
			FeedUserListRequest request,
			OnTaskCompleteListener<FeedsResult> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/user_list";
	}

	@Override
	protected FeedsResult praseJson(JSONObject json) {
		// Parses data without checking the error field; a missing data object reaches
		// FeedsResult.init as null.
		return FeedsResult.init(json.optJSONObject("data"));
	}
}
