/*
 * Parses a page of Attachment entries with next_id, offset, size and has_more from a JSON response
 * object.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Attachment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotosResult implements Serializable {
	public int next_id = 0;
	public int offset = 0;
	public int size = 24;
	public boolean hasMore;
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	
	public static PhotosResult init(JSONObject obj) {
		PhotosResult result = new PhotosResult();
		// These reads always replace the defaults; absent keys give 0, and false for has_more.
		result.next_id = obj.optInt("next_id");
		result.offset = obj.optInt("offset");
		result.size = obj.optInt("size");
		result.hasMore = obj.optBoolean("has_more");
		
		// Expects values to be an array; each element goes through Attachment.init in order.
		JSONArray datas = obj.optJSONArray("values");
		int len = datas.length();
		for(int i = 0; i < len; i++) {
			result.attachments.add(Attachment.init(datas.optJSONObject(i)));
		}
		return result;
	}
}
