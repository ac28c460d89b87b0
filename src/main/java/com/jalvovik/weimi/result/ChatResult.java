/*
 * Builds a page of Chat items from a JSON response object, recording the has_more flag (false when
 * absent) and the parsed list in reverse order.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatResult implements Serializable {
	public boolean hasMore;
	public ArrayList<Chat> list = new ArrayList<Chat>();
	
	public static ChatResult init(JSONObject obj) {
		ChatResult result = new ChatResult();
		result.hasMore = obj.optBoolean("has_more");
		
		JSONArray datas = obj.optJSONArray("values");
		int len = datas.length();
		for(int i = 0; i < len; i++) {
			result.list.add(Chat.init(datas.optJSONObject(i)));
		}
		// Reversal puts the last element of values first, so values [a, b, c] yields list [c, b,
		// a].
		Collections.reverse(result.list);
		return result;
	}
}
