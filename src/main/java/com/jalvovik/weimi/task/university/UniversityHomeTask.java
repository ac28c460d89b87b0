/*
 * Loads a ranking list from /university/home. The request carries an id, and the result is an
 * ArrayList of Rank built from the "values" array nested inside the response's "data" object.
 */
package com.jalvovik.weimi.task.university;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * api: /university/home
 **/
public final class UniversityHomeTask extends AbsTask<ArrayList<Rank>> {

	public UniversityHomeTask(Activity activity, UniversityHomeRequest request, OnTaskCompleteListener<ArrayList<Rank>> completeListener) {
		super(activity, request, completeListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/university/home";
	}

	@Override
	protected ArrayList<Rank> praseJson(JSONObject jsonObject) {
		ArrayList<Rank> rankList = new ArrayList<Rank>();
		JSONObject dataValue = jsonObject.optJSONObject("data");
		JSONArray valuesList = dataValue.optJSONArray("values");
		// Entries are converted in array order, so list index i matches array index i. An empty
		// "values" array gives an empty list.
		for (int i = 0, size = valuesList.length(); i < size; i++) {
			rankList.add(Rank.init(valuesList.optJSONObject(i)));
		}
		return rankList;
	}

	public static final class UniversityHomeRequest extends AbsRequest {
		public String id;
	}
}
