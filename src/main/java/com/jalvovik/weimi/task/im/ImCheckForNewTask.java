/*
 * Polls for new chat messages with one user, optionally after last_id. It reads data.values into
 * Chat objects and reverses the list before returning it.
 */
package com.jalvovik.weimi.task.im;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Chat;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  检查新消息，结果按倒序排列
 */
public final class ImCheckForNewTask extends AbsTask<ArrayList<Chat>> {

	public ImCheckForNewTask(
			Activity context,
			ImCheckForNewRequest request,
			OnTaskCompleteListener<ArrayList<Chat>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public static final class ImCheckForNewRequest extends AbsRequest {
		public String user_id;
		/**
		 * The constructor leaves last_id null; it is assigned separately when needed.
		 */
		public String last_id;
		
		public ImCheckForNewRequest(String user_id) {
			super();
			this.user_id = user_id;
		}
	}

	@Override
	protected String getApiMethodName() {
		return "/im/check_for_new";
	}

	@Override
	protected ArrayList<Chat> praseJson(JSONObject json) {
		// Expects both data and its values array to be present, because the loop below calls
		// array.length() directly.
		JSONArray array = json.optJSONObject("data").optJSONArray("values");
		ArrayList<Chat> list = new ArrayList<Chat>();
		int size = array.length();
		for(int i = 0; i < size; i++){
			list.add(Chat.init(array.optJSONObject(i)));
		}
		// Reverses the server order in place. For example, values parsed as [c3, c2, c1] are
		// returned as [c1, c2, c3].
		Collections.reverse(list);
		return list;
	}
}
