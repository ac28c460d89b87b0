/*
 * Fetches three lists of strings in one request and stores them in static fields of
 * WeimiApplication instead of handing them to the listener. praseJson fills questions, hotags and
 * scoretags from the arrays under the response's data object, in that order, and returns null.
 * Callers therefore read those static fields once the task has completed.
 */
package com.jalvovik.weimi.task.system;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SystemListTask extends AbsTask<String[]> {
	public static final String KEY_ASK = "ask";
	public static final String KEY_HOTAG = "hotag";
	public static final String KEY_SCORETAG = "scoretag";

	public SystemListTask(Activity act, SystemListRequest request,
			OnTaskCompleteListener<String[]> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		this.method_type = 0;
		this.needLast = true;
		this.needRestart = true;
	}

	@Override
	protected String[] praseJson(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		JSONArray array = data.optJSONArray(KEY_ASK);
		int length = array.length();
		WeimiApplication.questions = new String[array.length()];
		for (int i = 0; i < length; i++)
			WeimiApplication.questions[i] = array.optString(i);
		array = data.optJSONArray(KEY_HOTAG);
		length = array.length();
		WeimiApplication.hotags = new String[array.length()];
		for (int i = 0; i < length; i++)
			WeimiApplication.hotags[i] = array.optString(i);
		array = data.optJSONArray(KEY_SCORETAG);
		length = array.length();
		WeimiApplication.scoretags = new String[array.length()];
		for (int i = 0; i < length; i++)
			WeimiApplication.scoretags[i] = array.optString(i);
		// Always null, because the parsed values live only in the static fields set above.
		return null;
	}

	@Override
	protected String getApiMethodName() {
		return "/system/list";
	}

	/**
	 * Carries key and an optional man_id; the no-argument constructor leaves both null.
	 */
	public final static class SystemListRequest extends AbsRequest {
		public SystemListRequest() {
		}

		public SystemListRequest(String key, String man_id) {
			this.key = key;
			this.man_id = man_id;
		}

		public SystemListRequest(String key) {
			this.key = key;
		}

		public String key;
		public String man_id;
	}

}
