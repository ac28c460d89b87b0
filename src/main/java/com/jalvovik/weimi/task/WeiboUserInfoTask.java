/*
 * Task that fetches a Weibo user profile using an access token and uid, with method_type set to 0.
 * It keeps only the large avatar URL in the returned User.
 */
package com.jalvovik.weimi.task;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

public final class WeiboUserInfoTask extends AbsTask<User> {
	
	public static final class WeiboUserInfoRequest extends AbsRequest {
		
		public String uid, access_token;
		
		public WeiboUserInfoRequest(String access_token, String uid) {
			this.access_token = access_token;
			this.uid = uid;
		}
		
	}

	public WeiboUserInfoTask(Activity context, WeiboUserInfoRequest request,
			OnTaskCompleteListener<User> completeListener) {
		super(context, request, completeListener);
		needToast = true;
		method_type = 0;
	}
	
	@Override
	protected String getApiMethodName() {
		return "https://api.weibo.com/2/users/show.json";
	}

	@Override
	protected User praseJson(JSONObject root) {
		User user = new User();
		// Only avatar_large is read, from the top-level object. Other User fields keep their
		// defaults, and a missing key gives "".
		user.avatar = root.optString("avatar_large");
		return user;
	}

}
