/*
 * Fetches the list of bagua types and maps each element of data.values to a BaguaType, keeping the
 * server's order. It sends no request object and sets the needLast, needRestart and method_type
 * fields inherited from AbsTask.
 */
package com.jalvovik.weimi.task.bagua;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.BaguaType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BaguaTypesTask extends AbsTask<ArrayList<BaguaType>> {

	public BaguaTypesTask(Activity context,
			OnTaskCompleteListener<ArrayList<BaguaType>> onTaskCompleteListener) {
		super(context, null, onTaskCompleteListener);
		needLast = true;
		needRestart = true;
		method_type = 0;
	}

	@Override
	protected String getApiMethodName() {
		return "/bagua/types";
	}

	@Override
	protected ArrayList<BaguaType> praseJson(JSONObject json) {
		ArrayList<BaguaType> list = new ArrayList<BaguaType>();
		JSONObject data = json.optJSONObject("data");
		// Expects the response to hold a data object with a values array: optJSONObject and
		// optJSONArray return null otherwise, and the next lines dereference both.
		JSONArray array = data.optJSONArray("values");
		int length = array.length();
		for(int i = 0; i < length; i++){
			// An element that is not an object comes back from optJSONObject as null and is passed
			// to BaguaType.init unchanged.
			list.add(BaguaType.init(array.optJSONObject(i)));
		}
		return list;
	}
}
