/*
 * Changes a group's push status through "/imgroup/update_push_status" using the id and status in
 * ImgroupUpdatePushStatusRequest. The returned "data" object is parsed into an ImGroup. The
 * constructor also sets needToast and a loading text on the base task.
 */
package com.jalvovik.weimi.task.imgroup;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.ImGroup;

import org.json.JSONObject;

public final class ImgroupUpdatePushStatusTask extends AbsTask<ImGroup> {

	public ImgroupUpdatePushStatusTask(Context cont,
			ImgroupUpdatePushStatusRequest quest,
			OnTaskCompleteListener<ImGroup> listener) {
		super(cont, quest, listener);

		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/update_push_status";
	}

	@Override
	protected ImGroup praseJson(JSONObject response) {
		return ImGroup.init(response.optJSONObject("data"));
	}

	public static final class ImgroupUpdatePushStatusRequest extends AbsRequest {
		public String id;
		/**
		 * Held as a String; nothing in this class checks which values are allowed.
		 */
		public String status;

		public ImgroupUpdatePushStatusRequest(String id, String status) {
			this.id = id;
			this.status = status;
		}
	}

}
