/*
 * Posts a score for a man to /man/score and turns the returned data into a Man. The request reuses
 * AbsScoreRequest's fields and adds three share flags.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.request.AbsScoreRequest;

import java.io.Serializable;

import org.json.JSONObject;

/** 为男神评分 */
public final class ManScoreTask extends AbsTask<Man> {

	public ManScoreTask(Activity activity, ManScoreRequest request,
			OnTaskCompleteListener<Man> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
		// Turns on needToast and sets a fixed label string in loadingText, both base-class fields,
		// before the task runs.
		needToast = true;
		loadingText = "评分中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/score";
	}

	@Override
	protected Man praseJson(JSONObject jobj) {
		return Man.init(jobj.optJSONObject("data"));
	}

	/**
	 * All three share flags default to false, so nothing is shared unless the caller sets them.
	 * The class is Serializable.
	 */
	public final static class ManScoreRequest extends AbsScoreRequest
			implements Serializable {

		public boolean share_weibo = false;

		public boolean share_tqqBoolean = false;

		public boolean share_renren = false;

	}
}
