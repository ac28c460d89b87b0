/*
 * Requests one page of a group's chat history from "/imgroup/list" and hands the "data" object to
 * ChatResult.init.
 */
package com.jalvovik.weimi.task.imgroup;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ChatResult;

import org.json.JSONObject;

public final class ImgroupListTask extends AbsTask<ChatResult> {

	public ImgroupListTask(Activity cont, ImgroupListRequest quest,
			OnTaskCompleteListener<ChatResult> listener) {
		super(cont, quest, listener);
	}

	@Override
	protected ChatResult praseJson(JSONObject response) {
		return ChatResult.init(response.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/list";
	}

	public static final class ImgroupListRequest extends AbsRequest {
		public String id;
		/**
		 * Left null unless the caller assigns it before the task runs.
		 */
		public String last_id;
		/**
		 * Defaults to 24; callers may overwrite it before the task runs.
		 */
		public int size = 24;

		public ImgroupListRequest(String id) {
			this.id = id;
		}
	}

}
