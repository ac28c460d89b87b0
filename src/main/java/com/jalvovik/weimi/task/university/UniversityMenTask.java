/*
 * Requests a page of people from /university/get_man_list and parses "data" into a ManResult. The
 * constructor sets id, bid and size. offset is not taken by the constructor, so it starts at
 * Java's default of 0 and is a public field the caller can change between calls to page through
 * the list.
 */
package com.jalvovik.weimi.task.university;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * api: /university/get_man_list
 **/
public final class UniversityMenTask extends AbsTask<ManResult> {

	public UniversityMenTask(Activity activity, UniversityMenRequest request, OnTaskCompleteListener<ManResult> completeListener) {
		super(activity, request, completeListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/university/get_man_list";
	}

	@Override
	protected ManResult praseJson(JSONObject jsonObject) {
		return ManResult.init(jsonObject.optJSONObject("data"));
	}

	public static final class UniversityMenRequest extends AbsRequest {

		public int offset;
		public String id;
		public String bid;
		public int size;

		public UniversityMenRequest(String id, String bid, int size) {
			this.id = id;
			this.bid = bid;
			this.size = size;
		}
	}
}
