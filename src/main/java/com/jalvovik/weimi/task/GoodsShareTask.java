/*
 * Task that calls "/goods/share" with no request or listener. praseJson returns true for any
 * response it is given.
 */
package com.jalvovik.weimi.task;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class GoodsShareTask extends AbsTask<Boolean> {

	public GoodsShareTask(Context context) {
		super(context, null, null);
		needRestart = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "/goods/share";
	}

	@Override
	protected Boolean praseJson(JSONObject root) {
		return true;
	}

}
