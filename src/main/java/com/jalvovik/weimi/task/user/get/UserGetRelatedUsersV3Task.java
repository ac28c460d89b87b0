/*
 * Fetches a mixed list of related users and groups from /user/get_related_users_v3. praseJson
 * reads each entry's type field and builds either a User or an ImGroup. The two kinds share one
 * list typed as Serializable, so callers must tell them apart with instanceof.
 */
package com.jalvovik.weimi.task.user.get;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取相关用户和群组
 */
public final class UserGetRelatedUsersV3Task extends AbsTask<ArrayList<Serializable>> {

	public UserGetRelatedUsersV3Task(Activity context, OnTaskCompleteListener<ArrayList<Serializable>> completeListener) {
		super(context, null, completeListener);
		needRestart = true;
		needLast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/user/get_related_users_v3";
	}

	@Override
	protected ArrayList<Serializable> praseJson(JSONObject json) {

		ArrayList<Serializable> result = new ArrayList<Serializable>();

		JSONArray user_array = json.optJSONArray("data");
		int length = user_array.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = user_array.optJSONObject(i);
			// optString yields an empty string when type is absent. Such entries, and any type
			// other than "user" or "group", are dropped, so the result can be shorter than data.
			String type = item.optString("type");
			if (type.equals("user")) {
				result.add(User.init(item));
			} else if (type.equals("group")) {
				result.add(ImGroup.init(item));
			}
		}

		return result;
	}

}
