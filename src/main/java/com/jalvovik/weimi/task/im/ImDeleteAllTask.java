/*
 * Deletes the whole chat history with one user, identified by user_id. It sets needToast and
 * reports true without reading the response.
 */
package com.jalvovik.weimi.task.im;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 *  删除 与对方的全部聊天记录
 */
public final class ImDeleteAllTask extends AbsTask<Boolean> {

	public ImDeleteAllTask(
			Activity context,
			ImDeleteAllRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needToast = true;
	}

	public static final class ImDeleteAllRequest extends AbsRequest {
		public String user_id;
		
		public ImDeleteAllRequest(String user_id) {
			super();
			this.user_id = user_id;
		}
	}

	@Override
	protected String getApiMethodName() {
		return "/im/delete_all";
	}

	@Override
	protected Boolean praseJson(JSONObject json) {
		// Returns true without reading json; whether this runs for failed responses is decided in
		// AbsTask.
		return true;
	}
}
