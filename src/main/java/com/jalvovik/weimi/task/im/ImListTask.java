/*
 * Loads a page of chat messages with one user and builds a ChatResult from the response's data
 * object. The page is positioned by last_id and holds up to size entries, 24 by default.
 */
package com.jalvovik.weimi.task.im;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ChatResult;

import org.json.JSONObject;

/**
 *  聊天列表
 */
public final class ImListTask extends AbsTask<ChatResult> {

	public ImListTask(
			Activity context,
			ImListRequest request,
			OnTaskCompleteListener<ChatResult> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public static final class ImListRequest extends AbsRequest {
		public String user_id;
		/**
		 * The constructor leaves last_id null; it is assigned separately for later pages.
		 */
		public String last_id;
		public int size = 24;
		
		public ImListRequest(String user_id) {
			super();
			this.user_id = user_id;
		}
	}

	@Override
	protected String getApiMethodName() {
		return "/im/list";
	}

	@Override
	protected ChatResult praseJson(JSONObject json) {
		// Parses data without checking the error field.
		return ChatResult.init(json.optJSONObject("data"));
	}
}
