/*
 * Searches with a query through /university/search, paging with offset and size, and turns the
 * response's "data" into a ManResult.
 */
package com.jalvovik.weimi.task.university;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * api: /university/search
 **/
public final class UniversitySearchTask extends AbsTask<ManResult> {

	public UniversitySearchTask(Activity activity, UniversitySearchRequest request, OnTaskCompleteListener<ManResult> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/university/search";
	}

	@Override
	protected ManResult praseJson(JSONObject jsonObject) {
		// optInt gives 0 when "error" is absent, and 0 falls to the default branch. So a response
		// with no error field, or with any code other than 10000, yields null instead of a
		// ManResult.
		int error = jsonObject.optInt("error");
		switch (error) {
		case 10000:
			return ManResult.init(jsonObject.optJSONObject("data"));
		default:
			return null;
		}
	}

	public static final class UniversitySearchRequest extends AbsRequest {
		public String id;
		public String query;
		public int offset;
		public int size;

		public UniversitySearchRequest(String id, String query, int offset, int size) {
			this.id = id;
			this.query = query;
			this.offset = offset;
			this.size = size;
		}

	}

}
