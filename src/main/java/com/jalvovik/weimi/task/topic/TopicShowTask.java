/*
 * Fetches a single topic from /topic/show, passing the request's topic id through the shared task
 * machinery and turning the response's "data" object into a Topic with Topic.init.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Topic;

import org.json.JSONObject;

/**
 * api: /topic/show
 **/
public final class TopicShowTask extends AbsTask<Topic> {

	public TopicShowTask(Activity activity, TopicShowRequest request, OnTaskCompleteListener<Topic> completeListener) {
		super(activity, request, completeListener);
		// Of the tasks in these files, only this one sets needRestart.
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/show";
	}

	@Override
	protected Topic praseJson(JSONObject jsonObject) {
		return Topic.init(jsonObject.optJSONObject("data"));
	}

	public static final class TopicShowRequest extends AbsRequest {
		public String topicid;

		public TopicShowRequest(String topicid) {
			this.topicid = topicid;
		}
	}
}
