/*
 * Removes a topic from the favourites by its topicid. The parse step ignores the response body and
 * always yields true.
 */
package com.jalvovik.weimi.task.topic;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/** @tags 取消收藏话题 */
public final class TopicFavDelTask extends AbsTask<Boolean>
{
	public TopicFavDelTask(Context act, TopicFavDelRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener)
	{
		super(act, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json)
	{
		// Returns true whatever the response holds; the JSON is not read.
		return true;
	}

	@Override
	protected String getApiMethodName()
	{
		return "/topic/fav/del";
	}

	public final static class TopicFavDelRequest extends AbsRequest
	{
		public TopicFavDelRequest(String id)
		{
			topicid = id;
		}

		public String topicid;
	}
}
