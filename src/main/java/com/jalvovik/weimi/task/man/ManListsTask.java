/*
 * Fetches /man/lists with no request object and turns the data.values array into an ordered list
 * of Rank objects, one for each element.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManListsTask extends AbsTask<ArrayList<Rank>> {

	public ManListsTask(Activity activity,
			OnTaskCompleteListener<ArrayList<Rank>> onTaskCompleteListener) {
		// Passes null as the request, so this task sends no parameters of its own.
		super(activity, null, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/lists";
	}

	@Override
	protected ArrayList<Rank> praseJson(JSONObject jobj) {
		ArrayList<Rank> values = new ArrayList<Rank>();
		JSONArray jsonArray = jobj.optJSONObject("data").optJSONArray("values");
		// The length is read once before the loop. Each element becomes one Rank in array order,
		// and an empty values array gives an empty list.
		for (int i = 0, count = jsonArray.length(); i < count; i++) {
			values.add(Rank.init(jsonArray.optJSONObject(i)));
		}
		return values;
	}

}
