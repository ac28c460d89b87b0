/*
 * Deletes a topic by its id. The listener receives 1 when the response's error field is 10000, and
 * null otherwise.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * @tags 话题删除
 * 
 * */
public final class TopicDeleteTask extends AbsTask<Integer>
{

	public TopicDeleteTask(Activity act, TopicDeleteRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener)
	{
		super(act, request, onTaskCompleteListener);

	}

	@Override
	protected Integer praseJson(JSONObject json)
	{
		Integer result = null;
		// optInt returns 0 when error is missing, so that case yields null like any value other
		// than 10000.
		switch (json.optInt("error"))
		{
		case 10000:
			result = 1;
			break;
		}
		return result;
	}

	@Override
	protected String getApiMethodName()
	{
		return "/topic/delete";
	}

	public final static class TopicDeleteRequest extends AbsRequest
	{
		public String id;

		public TopicDeleteRequest(String id)
		{
			this.id = id;
		}

	}

}
