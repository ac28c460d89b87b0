/*
 * Sends a praise action for a feed, given an id and a type string. On error 10000 it returns the
 * Feed parsed from data; any other value gives null.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;

import org.json.JSONObject;

public final class FeedPraiseTask extends AbsTask<Feed> {

	public static final class FeedPraiseRequest extends AbsRequest {
		public String id;
		public String type;
		
		/**
		 * The no-argument constructor leaves id and type null, so both must be assigned before the
		 * request is used.
		 */
		public FeedPraiseRequest(){}

		public FeedPraiseRequest(String id, String type) {
			super();
			this.id = id;
			this.type = type;
		}
	}

	public FeedPraiseTask(Activity context,
			FeedPraiseRequest request,
			OnTaskCompleteListener<Feed> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/praise";
	}

	@Override
	protected Feed praseJson(JSONObject json) {
		Feed feed = null;
		// A missing "error" reads as 0 and therefore also returns null.
		switch (json.optInt("error")) {
		case 10000:
			feed = Feed.init(json.optJSONObject("data"));
			break;
		}
		return feed;
	}
}
