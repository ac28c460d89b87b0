/*
 * Adds a topic to the favourites by its topicid. The parse step ignores the response body and
 * always yields true.
 */
package com.jalvovik.weimi.task.topic;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * @tags 收藏话题
 */
public final class TopicFavAddTask extends AbsTask<Boolean> {
	public TopicFavAddTask(Context act, TopicFavAddRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) {

		// The listener's value does not depend on anything in the response body.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/fav/add";
	}

	public final static class TopicFavAddRequest extends AbsRequest {
		public TopicFavAddRequest(String id) {
			topicid = id;
		}

		public String topicid;
	}
}
