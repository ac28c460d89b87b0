/*
 * Creates a new interest for a man at /man/interest/create from a name, type and description. It
 * returns the Interest built from the reply's data object, and no error code is checked before
 * parsing. The constructor turns on needToast and needRestart and sets a loadingText on the base
 * class.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Interest;

import org.json.JSONObject;

public final class ManInterestCreateTask extends AbsTask<Interest> {

	public ManInterestCreateTask(Activity activity, ManInterestCreateRequest request, OnTaskCompleteListener<Interest> completeListener) {
		super(activity, request, completeListener);
		this.needToast = true;
		this.needRestart = true;
		this.loadingText = "请求中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/interest/create";
	}

	@Override
	protected Interest praseJson(JSONObject json) {
		return Interest.init(json.optJSONObject("data"));
	}

	public static final class ManInterestCreateRequest extends AbsRequest {
		
		public String man_id;
		public String name;
		public String type;
		public String desc;
		
		public ManInterestCreateRequest(String man_id, String name, String type, String desc) {
			this.man_id = man_id;
			this.name = name;
			this.type = type;
			this.desc = desc;
		}
		
	}

}
