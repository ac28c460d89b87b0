/*
 * Builds a man list request for /man/list and hands the response's data object to ManResult.init.
 * The nested request class holds the id, offset and size fields, and the base task runs the call
 * with them.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * 列表
 */
public final class ManListTask extends AbsTask<ManResult> {

	public ManListTask(Activity activity, ManListRequest request,
			OnTaskCompleteListener<ManResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
		// Runs after the super constructor, so this 0 replaces any method_type value the base
		// class set.
		method_type = 0;
	}

	@Override
	protected String getApiMethodName() {
		return "/man/list";
	}

	@Override
	protected ManResult praseJson(JSONObject jobj) {
		// The error code is not checked here. When data is absent, optJSONObject gives null and
		// that null goes straight to ManResult.init.
		return ManResult.init(jobj.optJSONObject("data"));
	}

	/**
	 * 男神信息请求类
	 */
	public final static class ManListRequest extends AbsRequest {
		/**
		 * 男神ID
		 */
		public String id;
		public int offset;
		public int size;

		/**
		 * Only id and size are set, so offset stays 0 until the caller changes it.
		 */
		public ManListRequest(String manId, int size) {
			super();
			id = manId;
			this.size = size;
		}

	}
}
