/*
 * Deletes one feed by id, showing a loading text meaning "deleting", and reports true without
 * reading the response body.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class FeedDeleteTask extends AbsTask<Boolean> {

	public static final class FeedDeleteRequest extends AbsRequest{
		public String id;

		public FeedDeleteRequest(String id) {
			super();
			this.id = id;
		}
	}
	
	public FeedDeleteTask(
			Activity context,
			FeedDeleteRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needToast = true;
		loadingText = "删除中";
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/delete";
	}

	@Override
	protected Boolean praseJson(JSONObject json) {
		// Returns true without reading json; whether praseJson runs for failed responses is
		// decided in AbsTask.
		return true;
	}
}
