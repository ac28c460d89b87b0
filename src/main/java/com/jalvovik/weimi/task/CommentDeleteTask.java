/*
 * Task that sends a comment id to "/feed/comment/delete" and reports the outcome as a Boolean,
 * with a toast and a loading text set.
 */
package com.jalvovik.weimi.task;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class CommentDeleteTask extends AbsTask<Boolean> {
	
	public static final class CommentDeleteRequest extends AbsRequest {
		
		public String id;
		
		public CommentDeleteRequest(String id) {
			this.id = id;
		}
		
	}

	public CommentDeleteTask(Activity context, CommentDeleteRequest request,
			OnTaskCompleteListener<Boolean> completeListener) {
		super(context, request, completeListener);
		needToast = true;
		loadingText = "删除中";
	}
	
	@Override
	protected String getApiMethodName() {
		return "/feed/comment/delete";
	}

	@Override
	protected Boolean praseJson(JSONObject root) {
		// Only error code 10000 counts as success. Any other code yields false, and so does a
		// missing error field, where optInt returns 0.
		switch (root.optInt("error")) {
		case 10000:
			return true;
		}
		return false;
	}

}
