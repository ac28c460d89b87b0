/*
 * Withdraws an invitation through /user/cancel_invite_friend, sending the account given to
 * UserCancelInviteFriendRequest.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * api: /user/cancel_invite_friend
 **/
public final class UserCancelInviteFriendTask extends AbsTask<Boolean> {

	public UserCancelInviteFriendTask(Activity activity, UserCancelInviteFriendRequest request, OnTaskCompleteListener<Boolean> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/cancel_invite_friend";
	}

	@Override
	protected Boolean praseJson(JSONObject jsonObject) {
		// The response content is ignored. Any response that gets this far maps to true, so the
		// listener learns only that the call reached parsing.
		return true;
	}

	public static class UserCancelInviteFriendRequest extends AbsRequest {
		public String account;

		public UserCancelInviteFriendRequest(String account) {
			this.account = account;
		}
	}
}
