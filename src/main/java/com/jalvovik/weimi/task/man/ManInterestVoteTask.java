/*
 * Votes for an interest at /man/interest/vote with a description, and sets needRestart, needToast
 * and a loadingText on the base class. Like the gf vote task, it returns an empty Interest instead
 * of null when data is missing or JSON null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Interest;

import org.json.JSONObject;

public final class ManInterestVoteTask extends AbsTask<Interest> {

	public ManInterestVoteTask(Activity activity,ManInterestVoteRequest request, OnTaskCompleteListener<Interest> completeListener) {
		super(activity, request, completeListener);
		this.needRestart = true;
		this.needToast = true;
		this.loadingText = "请求中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/interest/vote";
	}

	@Override
	protected Interest praseJson(JSONObject json) {
		return json.isNull("data") ? new Interest() : Interest.init(json.optJSONObject("data"));
	}
	
	/**
	 * 投票请求
	 */
	public static final class ManInterestVoteRequest extends AbsRequest {
		
		public String interest_id;
		public String desc;
		
		/**
		 * The first argument is named gf_id, but it is stored in the interest_id field.
		 */
		public ManInterestVoteRequest(String gf_id, String desc) {
			this.interest_id = gf_id;
			this.desc = desc;
		}
		
	}


}
