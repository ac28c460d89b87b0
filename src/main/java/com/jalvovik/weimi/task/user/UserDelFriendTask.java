/*
 * Removes a friend through /user/del_friend and reports true once the response is parsed, without
 * reading its content.
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * api: /user/del_friend
 **/
public final class UserDelFriendTask extends AbsTask<Boolean> {

	public UserDelFriendTask(Activity activity, UserDelFriendRequest request, OnTaskCompleteListener<Boolean> completeListener) {
		super(activity, request, completeListener);
		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/del_friend";
	}

	@Override
	protected Boolean praseJson(JSONObject jsonObject) {
		return true;
	}

	public static class UserDelFriendRequest extends AbsRequest {
		public String friendid;

		/**
		 * The constructor argument is named account, but it is stored in friendid, which is the
		 * field the request carries.
		 */
		public UserDelFriendRequest(String account) {
			this.friendid = account;
		}
	}
}
