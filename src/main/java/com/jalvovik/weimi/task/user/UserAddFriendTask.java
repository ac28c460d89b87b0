/*
 * Sends a friend request to /user/add_friend and returns the response's raw error code as an
 * Integer for the caller to interpret. UserFriendRequest holds a friend id and an optional from
 * value, and UserCancelFriendTask reuses it.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.util.PreferencesUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * api: /user/add_friend
 **/
public final class UserAddFriendTask extends AbsTask<Integer> {

	public UserAddFriendTask(Activity activity, UserFriendRequest request, OnTaskCompleteListener<Integer> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/add_friend";
	}

	@Override
	protected Integer praseJson(JSONObject jsonObject) {
		return jsonObject.optInt("error");
	}

	public static final class UserFriendRequest extends AbsRequest {
		public String friendid;

		public String from;

		public UserFriendRequest(String friendid) {
			this.friendid = friendid;
		}

		public UserFriendRequest(String friendid, String from) {
			this.friendid = friendid;
			this.from = from;
		}

		@Override
		public List<NameValuePair> getBody(Context context) {
			List<NameValuePair> nameValuePairs;
			// When the "weixin_shared" preference is true, a shared=1 pair is appended to the body
			// the base class builds. When the preference is false or was never stored, the default
			// false leaves that body unchanged.
			if (PreferencesUtil.readBooleanPreferences("weixin_shared", false)) {
				nameValuePairs = super.getBody(context);
				nameValuePairs.add(new BasicNameValuePair("shared", "1"));
			} else {
				nameValuePairs = super.getBody(context);
			}
			return nameValuePairs;
		}

	}
}
