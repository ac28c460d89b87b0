/*
 * Fetches a page of comments for one topic and parses data into a CommentsResult. The request
 * carries the topic id, paging values and sort settings that have defaults.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.CommentsResult;

import org.json.JSONObject;

/** @tags 获取评论 */
public final class TopicGetCommentsTask extends AbsTask<CommentsResult>
{

	public TopicGetCommentsTask(Activity act, TopicGetCommentsRequest request,
			OnTaskCompleteListener<CommentsResult> onTaskCompleteListener)
	{
		super(act, request, onTaskCompleteListener);
	}

	@Override
	protected CommentsResult praseJson(JSONObject json)
	{
		JSONObject object = json.optJSONObject("data");
		return CommentsResult.init(object);
	}

	@Override
	protected String getApiMethodName()
	{
		return "/topic/get_comment";
	}

	public final static class TopicGetCommentsRequest extends AbsRequest
	{
		/**
		 * All three values must be given; there are no paging defaults here, unlike
		 * TopicListRequest.
		 */
		public TopicGetCommentsRequest(String pid, int offs, int siz)
		{
			topicid = pid;
			offset = offs;
			size = siz;
		}

		public String topicid;
		public int offset;
		public int size;
		/**
		 * Sorts by reply_time in ASC order by default. Overwrite these fields after construction
		 * to change the order.
		 */
		public String order = "reply_time";
		public String order_by = "ASC";
	}

}
