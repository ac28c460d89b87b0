/*
 * Parses a JSON page of comments into paging fields, a total count and a Comment list; which
 * paging fields are read depends on whether next_id is present.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Comment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentsResult implements Serializable {
	public int next_id = 0;
	public int offset = 0;
	public int size = 24;
	public int page;
	public int count = 0;
	public boolean hasMore;
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	public static CommentsResult init(JSONObject obj) {
		CommentsResult result = new CommentsResult();
		// With next_id present, next_id, offset and size are read and page stays 0; otherwise only
		// page is read and next_id, offset and size keep 0, 0 and 24.
		if(obj.has("next_id")) {
			result.next_id = obj.optInt("next_id");
			result.offset = obj.optInt("offset");
			result.size = obj.optInt("size");
		} else {
			result.page = obj.optInt("page");
		}
		// count keeps 0 when the key is absent.
		if(obj.has("count")) {
			result.count = obj.optInt("count");
		}
		result.hasMore = obj.optBoolean("has_more");
		// Without a values key, comments stays empty.
		if(obj.has("values")) {
			JSONArray datas = obj.optJSONArray("values");
			int len = datas.length();
			for(int i = 0; i < len; i++) {
				result.comments.add(Comment.init(datas.optJSONObject(i)));
			}
		}
		
		return result;
	}
}
