/*
 * Requests /man/score/info for one man_id and, on code 10000, turns data.values into a list of
 * Score objects. Any other code makes the task yield null instead of a list.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Score;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManScoreInfoTask extends AbsTask<ArrayList<Score>> {

	public ManScoreInfoTask(Activity activity, ManScoreInfoRequest request,
			OnTaskCompleteListener<ArrayList<Score>> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/score/info";
	}

	@Override
	protected ArrayList<Score> praseJson(JSONObject jobj) {
		ArrayList<Score> result = null;
		// A null result means the code was not 10000, while an empty list means success with no
		// scores. Callers can tell the two apart.
		switch (jobj.optInt("error")) {
		case 10000:
			result = new ArrayList<Score>();
			JSONArray jsonArray = jobj.optJSONObject("data").optJSONArray(
					"values");
			// Calls length on every pass and adds one Score for each element, keeping array order.
			for (int i = 0; i < jsonArray.length(); i++) {
				result.add(Score.init(jsonArray.optJSONObject(i)));
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Unlike most requests in this package, this one names its field man_id instead of id.
	 */
	public final static class ManScoreInfoRequest extends AbsRequest {

		public String man_id;

		public ManScoreInfoRequest(String man_id) {
			super();
			this.man_id = man_id;
		}
	}
}
