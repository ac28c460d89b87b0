/*
 * Fetches a page of topic article history and parses the data object into a
 * TopicArticleHistoryResult. The request carries only paging values.
 */
package com.jalvovik.weimi.task.topic;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.TopicArticleHistoryResult;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能：话题模块
 * </p>
 * 
 */
public final class TopicArticleHistoryTask extends AbsTask<TopicArticleHistoryResult> {

	public TopicArticleHistoryTask(Context act, TopicArticleHistoryRequest request,
			OnTaskCompleteListener<TopicArticleHistoryResult> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		// needLast is set here, but unlike the list tasks, needRestart is left at its inherited
		// value.
		needLast = true;
	}

	@Override
	protected TopicArticleHistoryResult praseJson(JSONObject json) {
		return TopicArticleHistoryResult.init(json.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/article/history";
	}

	public final static class TopicArticleHistoryRequest extends AbsRequest {

		/**
		 * Defaults to offset 0 with 24 items per page, so a fresh request asks for the first page.
		 */
		public int offset;// 偏移量
		public int size = 24;// 返回数量
	}

}
