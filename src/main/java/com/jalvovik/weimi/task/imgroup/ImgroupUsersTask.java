/*
 * Fetches a group's members from "/imgroup/users" with method_type set to 0. Each entry of
 * "data.values" becomes a User, and the list keeps the server's order.
 */
package com.jalvovik.weimi.task.imgroup;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImgroupUsersTask extends AbsTask<ArrayList<User>> {

	/**
	 * The parameter type is AbsRequest rather than ImgroupUsersRequest, so the caller chooses
	 * which request object supplies the parameters.
	 */
	public ImgroupUsersTask(Context cont, AbsRequest quest,
			OnTaskCompleteListener<ArrayList<User>> listener) {
		super(cont, quest, listener);

		method_type = 0;

	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/users";
	}

	@Override
	protected ArrayList<User> praseJson(JSONObject response) {
		// A missing "data" or "values" throws NullPointerException; an empty array returns an
		// empty list.
		JSONArray values = response.optJSONObject("data").optJSONArray(
				"values");
		ArrayList<User> list = new ArrayList<User>();
		final int n = values.length();
		// Unlike ImgroupCheckForNewTask, the list is not reversed afterwards.
		for (int i = 0; i < n; i++) {
			list.add(User.init(values.optJSONObject(i)));
		}
		return list;
	}

	public static final class ImgroupUsersRequest extends AbsRequest {
		public String id;

		public ImgroupUsersRequest(String id) {
			this.id = id;
		}
	}

}
