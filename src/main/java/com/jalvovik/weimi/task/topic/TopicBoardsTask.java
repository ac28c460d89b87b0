/*
 * Fetches the list of topic boards with no request parameters. Each object in data.values becomes
 * a TopickBoard, and the list keeps the server's order.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.TopickBoard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TopicBoardsTask extends AbsTask<ArrayList<TopickBoard>> {

	public TopicBoardsTask(Activity act, OnTaskCompleteListener<ArrayList<TopickBoard>> onTaskCompleteListener) {
		super(act, null, onTaskCompleteListener);
		this.needRestart = true;
		this.needLast = true;
	}

	@Override
	protected ArrayList<TopickBoard> praseJson(JSONObject json) {

		JSONObject data = json.optJSONObject("data");
		ArrayList<TopickBoard> topics = new ArrayList<TopickBoard>();
		// Expects data and values to be present. An empty values array yields an empty list rather
		// than null, and three entries yield a list of three boards.
		JSONArray values = data.optJSONArray("values");
		int len = values.length();
		for (int j = 0; j < len; j++)
			topics.add(TopickBoard.init(values.optJSONObject(j)));

		return topics;
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/boards_new";
	}

}
