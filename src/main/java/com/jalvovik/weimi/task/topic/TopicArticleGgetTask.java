/*
 * Fetches one topic article by its id and parses the response's data object into a TopicPic.
 */
package com.jalvovik.weimi.task.topic;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.TopicPic;

import org.json.JSONObject;

public final class TopicArticleGgetTask extends AbsTask<TopicPic> {
	public TopicArticleGgetTask(Context act, TopicArticleGetRequest request,
			OnTaskCompleteListener<TopicPic> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		method_type = 0;
	}

	@Override
	protected TopicPic praseJson(JSONObject json) {
		JSONObject argData = json.optJSONObject("data");
		// optJSONObject gives null if data is missing, and TopicPic.init receives that value
		// unchanged.
		return TopicPic.init(argData);
	}

	@Override
	protected String getApiMethodName() {

		return "/topic/article/get";
	}

	public final static class TopicArticleGetRequest extends AbsRequest {
		public String article_id;

		/**
		 * The id is fixed at construction; no other constructor exists.
		 */
		public TopicArticleGetRequest(String a_id) {
			article_id = a_id;
		}
	}
}
