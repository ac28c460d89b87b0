/*
 * Fetches data for one man_id from /man/gf and builds a ManGfResult from the reply's data object
 * without checking the error code. The only base-class flag it sets is needRestart.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManGfResult;

import org.json.JSONObject;

public final class ManGfTask extends AbsTask<ManGfResult> {

	public ManGfTask(Activity activity, ManGfRequest request, OnTaskCompleteListener<ManGfResult> completeListener) {
		super(activity, request, completeListener);
		this.needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/man/gf";
	}

	@Override
	protected ManGfResult praseJson(JSONObject json) {
		return ManGfResult.init(json.optJSONObject("data"));
	}

	public static final class ManGfRequest extends AbsRequest {
		
		public String man_id;
		
		public ManGfRequest(String man_id) {
			this.man_id = man_id;
		}
		
	}

}
