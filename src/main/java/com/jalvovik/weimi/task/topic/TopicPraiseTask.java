/*
 * Sends a like for a topic using FeedPraiseTask's request type, and returns the updated Topic from
 * data only when the error field is 10000. The class is not final, unlike the other tasks shown
 * here.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;

import org.json.JSONObject;

public class TopicPraiseTask extends AbsTask<Topic> {

	public TopicPraiseTask(Activity act, FeedPraiseTask.FeedPraiseRequest request, OnTaskCompleteListener<Topic> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);

	}

	@Override
	protected Topic praseJson(JSONObject json) {
		// Stays null for any error value other than 10000, including a missing field, which optInt
		// reads as 0.
		Topic result = null;
		switch (json.optInt("error")) {
			case 10000:
				result = Topic.init(json.optJSONObject("data"));
				break;
		}
		return result;
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/like";
	}
}
