/*
 * Loads one group from "/imgroup/get" and builds an ImGroup from the response's "data" object,
 * with method_type set to 0.
 */
package com.jalvovik.weimi.task.imgroup;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.ImGroup;

import org.json.JSONObject;

public final class ImgroupGetTask extends AbsTask<ImGroup> {

	/**
	 * The parameter type is AbsRequest rather than ImgroupGetRequest, so the caller chooses which
	 * request object supplies the parameters.
	 */
	public ImgroupGetTask(Context cont, AbsRequest quest,
			OnTaskCompleteListener<ImGroup> listener) {
		super(cont, quest, listener);

		method_type = 0;
	}

	@Override
	protected ImGroup praseJson(JSONObject response) {
		// The "data" object goes straight to ImGroup.init with no null check here.
		return ImGroup.init(response.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/get";
	}

	public static final class ImgroupGetRequest extends AbsRequest {
		public String id;

		public ImgroupGetRequest(String id) {
			this.id = id;
		}
	}

}
