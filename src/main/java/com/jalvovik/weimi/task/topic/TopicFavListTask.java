/*
 * Fetches a page of favourite topics and parses data into a TopicResult, the same result type the
 * topic list tasks use.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.TopicResult;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能：话题模块
 * </p>
 * 
 */
public final class TopicFavListTask extends AbsTask<TopicResult> {

	/**
	 * Takes the my-topic request type, so paging for favourites is built with
	 * TopicMyTopicRequest(offset, size).
	 */
	public TopicFavListTask(Activity act, TopicMyTopicTask.TopicMyTopicRequest request,
			OnTaskCompleteListener<TopicResult> onTaskCompleteListener) {

		super(act, request, onTaskCompleteListener);
		needLast = true;
		needRestart = true;
	}

	@Override
	protected TopicResult praseJson(JSONObject json) {
		JSONObject object = json.optJSONObject("data");
		return TopicResult.init(object);
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/fav/list";
	}

}
