/*
 * Cancels a friend request through /user/cancel_friend. It reuses
 * UserAddFriendTask.UserFriendRequest, so the shared=1 pair is added here too when "weixin_shared"
 * is set.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * api: /user/cancel_friend
 **/
public final class UserCancelFriendTask extends AbsTask<Boolean> {

	public UserCancelFriendTask(Activity activity, UserAddFriendTask.UserFriendRequest request, OnTaskCompleteListener<Boolean> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/cancel_friend";
	}

	@Override
	protected Boolean praseJson(JSONObject jsonObject) {
		// Returns true whenever parsing is reached; the response content is not read.
		return true;
	}

}
