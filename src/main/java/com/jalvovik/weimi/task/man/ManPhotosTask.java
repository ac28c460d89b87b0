/*
 * Loads a man's photos from /man/photos, paged by offset with a default size of 24. A PhotosResult
 * is returned only when the response reports code 10000. The constructor also turns on the base
 * class's needRestart flag.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.PhotosResult;

import org.json.JSONObject;

public final class ManPhotosTask extends AbsTask<PhotosResult> {

	public ManPhotosTask(Activity activity, ManPhotosRequest request,
			OnTaskCompleteListener<PhotosResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
		// Set after the super constructor so that it overrides the base class's value for this
		// task.
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/man/photos";
	}

	@Override
	protected PhotosResult praseJson(JSONObject jobj) {
		PhotosResult result = null;
		// Only code 10000 builds a result. Any other code returns null, and so does a missing
		// error field, which optInt reads as 0.
		switch (jobj.optInt("error")) {
		case 10000:
			result = PhotosResult.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 男神相册请求类
	 */
	public final static class ManPhotosRequest extends AbsRequest {
		/**
		 * 男神ID
		 */
		public String id;

		/**
		 * Defaults to 24 items per call, and offset starts at 0, so the first call asks for items
		 * 0 to 23.
		 */
		public int size = 24;
		public int offset;

		public ManPhotosRequest(String manId) {
			super();
			id = manId;
		}

	}
}
