/*
 * Asks "/imgroup/check_for_new" for a group's chat entries and turns the "data.values" array into
 * a list of Chat objects, in the reverse of the server's order. The constructor sets method_type
 * to 0 before any request runs. The request carries the group id plus last_id, which stays null
 * unless the caller assigns it.
 */
package com.jalvovik.weimi.task.imgroup;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Chat;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImgroupCheckForNewTask extends AbsTask<ArrayList<Chat>> {

	public ImgroupCheckForNewTask(Activity cont, ImgroupCheckForNewRequest quest,
			OnTaskCompleteListener<ArrayList<Chat>> listener) {
		super(cont, quest, listener);

		method_type = 0;
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/check_for_new";
	}

	@Override
	protected ArrayList<Chat> praseJson(JSONObject response) {
		// optJSONObject returns null when a key is absent, so a reply without "data" or "values"
		// throws NullPointerException here instead of yielding an empty list.
		JSONArray datas = response.optJSONObject("data").optJSONArray("values");
		ArrayList<Chat> list = new ArrayList<Chat>();
		final int n = datas.length();
		for (int i = 0; i < n; i++) {
			list.add(Chat.init(datas.optJSONObject(i)));
		}
		// Reversal example: values [a, b, c] come back as [c, b, a].
		Collections.reverse(list);
		return list;
	}

	public static final class ImgroupCheckForNewRequest extends AbsRequest {
		public String id;
		public String last_id;

		public ImgroupCheckForNewRequest(String id) {
			this.id = id;
		}
	}

}
