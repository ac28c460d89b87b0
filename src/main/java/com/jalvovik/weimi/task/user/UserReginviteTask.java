/*
 * Registers an account from an invitation through /user/reginvite, sending the uid, the mobile
 * number and the inviting friend's account, and parses the returned "data" into a User. The
 * request body also carries an igexinid value, read from WeimiApplication when the body is built.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * api: /user/reginvite
 **/
public final class UserReginviteTask extends AbsTask<User> {

	public UserReginviteTask(Activity activity, UserReginviteRequest request, OnTaskCompleteListener<User> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "注册中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/reginvite";
	}

	@Override
	protected User praseJson(JSONObject jsonObject) {
		return User.init(jsonObject.optJSONObject("data"));
	}

	public static final class UserReginviteRequest extends AbsRequest {
		public String uid;
		public String mobile;
		public String friend_account;

		public UserReginviteRequest(String uid, String mobile, String friend_account) {
			this.uid = uid;
			this.mobile = mobile;
			this.friend_account = friend_account;
		}

		@Override
		public List<NameValuePair> getBody(Context context) {
			// The igexinid pair is appended on every call, after the pairs the base class builds,
			// so its value is whatever WeimiApplication.getIgexinId returns at that moment.
			List<NameValuePair> nameValuePairs = super.getBody(context);
			nameValuePairs.add(new BasicNameValuePair("igexinid", WeimiApplication.getIgexinId()));
			return nameValuePairs;
		}
	}
}
