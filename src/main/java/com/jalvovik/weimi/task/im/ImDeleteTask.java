/*
 * Deletes one chat message by its id. It sets needToast and reports true without reading the
 * response.
 */
package com.jalvovik.weimi.task.im;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 *  删除 对方的某条聊天记录
 */
public final class ImDeleteTask extends AbsTask<Boolean> {

	public ImDeleteTask(
			Activity context,
			ImDeleteRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needToast = true;
	}

	public static final class ImDeleteRequest extends AbsRequest {
		public String id;
		
		public ImDeleteRequest(String id) {
			super();
			this.id = id;
		}
	}

	@Override
	protected String getApiMethodName() {
		return "/im/delete";
	}

	@Override
	protected Boolean praseJson(JSONObject json) {
		// Returns true without reading json; failure handling, if any, happens in AbsTask.
		return true;
	}
}
