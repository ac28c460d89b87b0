/*
 * Renames a group through "/imgroup/update_group_name" using the id and new name in
 * ImgroupUpdateGroupNameRequest. The returned "data" object is parsed into the updated ImGroup.
 * The constructor also sets needToast and a loading text on the base task.
 */
package com.jalvovik.weimi.task.imgroup;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.ImGroup;

import org.json.JSONObject;

public final class ImgroupUpdateGroupNameTask extends AbsTask<ImGroup> {

	public ImgroupUpdateGroupNameTask(Context cont,
			ImgroupUpdateGroupNameRequest quest,
			OnTaskCompleteListener<ImGroup> listener) {
		super(cont, quest, listener);

		needToast=true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/update_group_name";
	}

	@Override
	protected ImGroup praseJson(JSONObject response) {
		// The reply's "data" object goes to ImGroup.init unchecked; any other fields in the reply
		// are ignored.
		return ImGroup.init(response.optJSONObject("data"));
	}

	public static final class ImgroupUpdateGroupNameRequest extends AbsRequest {
		public String id;
		public String name;

		public ImgroupUpdateGroupNameRequest(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
