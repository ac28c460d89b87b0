/*
 * Fetches the interest list for one man from /man/interest and hands the reply's data object to
 * ManInterestResult.init without an error-code check. The constructor sets needRestart on the base
 * class, and the request carries only man_id.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManInterestResult;

import org.json.JSONObject;

/*
 * 男神女神列表
 */
public final class ManInterestTask extends AbsTask<ManInterestResult> {

	public ManInterestTask(Activity activity, ManInterestRequest request, OnTaskCompleteListener<ManInterestResult> completeListener) {
		super(activity, request, completeListener);
		this.needRestart = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "/man/interest";
	}
	
	@Override
	protected ManInterestResult praseJson(JSONObject json) {
		return ManInterestResult.init(json.optJSONObject("data"));
	}
	
	public static final class ManInterestRequest extends AbsRequest {
		
		public String man_id;
		
		public ManInterestRequest(String man_id) {
			this.man_id = man_id;
		}
		
	}


}
