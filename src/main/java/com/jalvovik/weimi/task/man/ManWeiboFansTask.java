/*
 * Requests a man's Weibo fans from /man/weibo_fans using page-based paging. On code 10000 it
 * returns a WeiboUsersResult built from data, and otherwise null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.WeiboUsersResult;

import org.json.JSONObject;

public final class ManWeiboFansTask extends AbsTask<WeiboUsersResult> {

	public ManWeiboFansTask(Activity activity, ManWeiboFansRequest request,
			OnTaskCompleteListener<WeiboUsersResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/weibo_fans";
	}

	@Override
	protected WeiboUsersResult praseJson(JSONObject jobj) {
		WeiboUsersResult result = null;
		// Any code other than 10000, including a missing error field read as 0, makes the task
		// return null.
		switch (jobj.optInt("error")) {
		case 10000:
			result = WeiboUsersResult.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Not declared final, unlike the other request classes here, so it can be subclassed.
	 */
	public static class ManWeiboFansRequest extends AbsRequest {

		public String man_id;
		public int page;
		public int pagesize;
		public String type;

		/**
		 * Pages by a page number and pagesize rather than by offset, and passes type through
		 * unchanged.
		 */
		public ManWeiboFansRequest(String man_id, int page, int pagesize,
				String type) {
			super();
			this.man_id = man_id;
			this.page = page;
			this.pagesize = pagesize;
			this.type = type;
		}

	}
}
