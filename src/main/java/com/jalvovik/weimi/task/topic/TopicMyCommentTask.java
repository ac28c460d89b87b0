/*
 * Fetches topics the user has commented on and parses data into a TopicResult. The constructor
 * accepts any AbsRequest, so a paging request such as TopicMyTopicRequest can be passed in.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.TopicResult;

import org.json.JSONObject;

/** @tags 我的评论 */
public final class TopicMyCommentTask extends AbsTask<TopicResult>
{

	/**
	 * The parameter is typed as the base AbsRequest, so the compiler does not restrict which
	 * request subtype is passed in.
	 */
	public TopicMyCommentTask(Activity act,AbsRequest request,
			AbsTask.OnTaskCompleteListener<TopicResult> onTaskCompleteListener)
	{
		super(act, request, onTaskCompleteListener);
		this.method_type = 0;
		this.needLast = true;
		this.needRestart = true;
	}

	@Override
	protected TopicResult praseJson(JSONObject json)
	{
		return TopicResult.init(json.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName()
	{
		return "/topic/my_topic_of_comment";
	}

}
