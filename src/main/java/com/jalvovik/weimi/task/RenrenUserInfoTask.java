/*
 * Task that fetches a user's name and avatar from the Renren user API and maps them into a User.
 * The request carries the token, the user id and a fixed version "1.0". The task sets method_type
 * to 0 and shows an authorising text.
 */
package com.jalvovik.weimi.task;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RenrenUserInfoTask extends AbsTask<User> {
	
	public static final class RenrenUserInfoRequest extends AbsRequest {
		
		public String userId, access_token, v;
		
		public RenrenUserInfoRequest(String access_token, String uid) {
			v = "1.0";
			// Encoded with the single-argument URLEncoder.encode, which uses the platform default
			// charset.
			this.access_token = URLEncoder.encode(access_token);
			userId = uid;
		}
		
	}

	public RenrenUserInfoTask(Activity context,
			RenrenUserInfoRequest request,
			OnTaskCompleteListener<User> completeListener) {
		super(context, request, completeListener);
		needToast = true;
		needRestart = true;
		method_type = 0;
		loadingText = "授权中...";
	}
	
	@Override
	protected String getApiMethodName() {
		return "https://api.renren.com/v2/user/get";
	}

	@Override
	protected User praseJson(JSONObject root) {
		User user = new User();
		JSONObject response = root.optJSONObject("response");
		// name and the avatar array are both read from the nested "response" object, not the root.
		JSONArray avatars = response.optJSONArray("avatar");
		user.name = response.optString("name");
		// Takes the url of the third avatar entry, index 2 of the avatar array.
		user.avatar = avatars.optJSONObject(2).optString("url");
		return user;
	}

}
