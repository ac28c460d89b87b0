/*
 * Fetches the topic picture ads with no request parameters. Each object in data.values is turned
 * into a TopicPic.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.TopicPic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能：话题模块
 * </p>
 * 
 */
public final class TopicPicadsTask extends AbsTask<ArrayList<TopicPic>> {

	public TopicPicadsTask(Activity act, OnTaskCompleteListener<ArrayList<TopicPic>> onTaskCompleteListener) {
		super(act, null, onTaskCompleteListener);
		this.needRestart = true;
		this.needLast = true;
	}

	@Override
	protected ArrayList<TopicPic> praseJson(JSONObject json) {
		// Expects data and values to be present. An empty array yields an empty list, and the
		// entries keep the server's order.
		JSONArray array = json.optJSONObject("data").optJSONArray("values");
		ArrayList<TopicPic> values = new ArrayList<TopicPic>();
		int len = array.length();
		for (int i = 0; i < len; i++)
			values.add(TopicPic.init(array.optJSONObject(i)));
		return values;
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/picads";
	}

}
