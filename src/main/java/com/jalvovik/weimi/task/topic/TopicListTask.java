/*
 * Fetches a page of topics from one board and parses data into a TopicResult. The request holds
 * the board id along with paging and sort fields.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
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
public final class TopicListTask extends AbsTask<TopicResult> {

	public TopicListTask(Activity act, TopicListRequest request,
			OnTaskCompleteListener<TopicResult> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
	}

	@Override
	protected TopicResult praseJson(JSONObject json) {
		JSONObject object = json.optJSONObject("data");
		return TopicResult.init(object);
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/list";
	}

	public final static class TopicListRequest extends AbsRequest {
		public TopicListRequest(String id) {
			boardid = id;
		}

		/**
		 * sort stays null unless set. offset starts at 0 and size defaults to 24, so a fresh
		 * request asks for the first 24 topics of the board.
		 */
		public String sort;
		public int offset;// 偏移量
		public int size = 24;// 返回数量
		public String boardid;
	}

}
