/*
 * Loads one page of comments for a feed, picked by feed id, offset and size, and builds a
 * CommentsResult from the response. The result is built only when the response's error field
 * equals 10000; every other value gives null.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.CommentsResult;

import org.json.JSONObject;

/**
 *  查看feed的评论列表
 */
public final class FeedCommentsTask extends AbsTask<CommentsResult> {

	public static final class FeedCommentsRequest extends AbsRequest{
		public String id;
		public int offset;
		public int size;
		
		public FeedCommentsRequest(String id, int offset, int size) {
			super();
			this.id = id;
			this.offset = offset;
			this.size = size;
		}
	}
	
	public FeedCommentsTask(
			Activity context, 
			FeedCommentsRequest request,
			OnTaskCompleteListener<CommentsResult> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/comments";
	}

	@Override
	protected CommentsResult praseJson(JSONObject json) {
		CommentsResult value = null;
		// optInt yields 0 when "error" is missing, so such a response also returns null. For
		// example, {"error":10000,"data":{...}} is parsed, and any other error value skips the
		// switch.
		switch(json.optInt("error")){
		case 10000:
			JSONObject data = json.optJSONObject("data");
			value = CommentsResult.init(data);
			break;
		}
		
		return value;
	}
}
