/*
 * Invites someone by account through /user/invite_friend. Unlike most tasks here, praseJson passes
 * the whole response object to UserInviteResult.init, not only its "data" member, so every
 * top-level field is available to it.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.UserInviteResult;
import com.jalvovik.weimi.util.PreferencesUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * api: /user/invite_friend
 **/
public final class UserInviteFriendTask extends AbsTask<UserInviteResult> {

	public UserInviteFriendTask(Activity activity, UserInviteFriendRequest request, OnTaskCompleteListener<UserInviteResult> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/user/invite_friend";
	}

	@Override
	protected UserInviteResult praseJson(JSONObject jsonObject) {
		return UserInviteResult.init(jsonObject);
	}

	public static final class UserInviteFriendRequest extends AbsRequest {
		public String account;

		public UserInviteFriendRequest(String account) {
			this.account = account;
		}

		@Override
		public List<NameValuePair> getBody(Context context) {
			List<NameValuePair> nameValuePairs;
			// Follows the same rule as the add-friend request: a true "weixin_shared" preference
			// appends shared=1 to the base body, and the default false leaves the body as built.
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
