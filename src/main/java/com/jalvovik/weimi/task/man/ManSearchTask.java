/*
 * Searches men by name through /man/search, paged by offset and size. Code 10000 gives a parsed
 * ManResult, code 12011 gives an empty ManResult marked isExpired, and any other code gives null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * 搜索
 */
public final class ManSearchTask extends AbsTask<ManResult> {

	public ManSearchTask(Activity activity, ManSearchRequest request,
			OnTaskCompleteListener<ManResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/search";
	}

	@Override
	protected ManResult praseJson(JSONObject jobj) {
		ManResult manSearchResult = null;
		// For example, an error of 12011 skips ManResult.init entirely, and the caller gets a
		// fresh ManResult with only isExpired set to true.
		switch (jobj.optInt("error")) {
		case 10000:
			manSearchResult = ManResult.init(jobj.optJSONObject("data"));
			break;
		case 12011:
			manSearchResult = new ManResult();
			manSearchResult.isExpired = true;
			break;
		default:
			break;
		}
		return manSearchResult;
	}

	/**
	 * 男神信息搜索请求类
	 */
	public final static class ManSearchRequest extends AbsRequest {

		public ManSearchRequest() {
			super();
		}

		public ManSearchRequest(String name) {
			super();
			this.name = name;
		}

		/**
		 * Field initializers run before this body, so the size passed here replaces the default of
		 * 24.
		 */
		public ManSearchRequest(String name, int offset, int size) {
			super();
			this.name = name;
			this.offset = offset;
			this.size = size;
		}

		/** 搜索的男神名称 */
		public String name;

		/**
		 * Defaults to 0. The no-argument and one-argument constructors keep size at 24.
		 */
		public int offset;
		/** 该次返回的男神数量 */
		public int size = 24;

	}
}
