/*
 * Fetches one feed's detail by id. With error 10000 the Feed is read from data.value; every other
 * value gives null.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;

import org.json.JSONObject;

/**
 *  查看动态详情
 */
public final class FeedDetailTask extends AbsTask<Feed> {

	public static final class FeedDetailRequest extends AbsRequest {
		public String id;

		public FeedDetailRequest(String id) {
			super();
			this.id = id;
		}
	}

	public FeedDetailTask(Activity context,
			FeedDetailRequest request,
			OnTaskCompleteListener<Feed> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needRestart = true;
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/detail";
	}

	@Override
	protected Feed praseJson(JSONObject json) {
		Feed value = null;
		switch (json.optInt("error")) {
		case 10000:
			// The feed sits one level deeper here than in the create and praise responses, under
			// data.value. The chained call expects the data object to be present, since
			// optJSONObject returns null when it is missing.
			value = Feed.init(json.optJSONObject("data").optJSONObject("value"));
			break;
		}
		return value;
	}
}
