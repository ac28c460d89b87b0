/*
 * Fetches nearby users: it sends a WitchMirrorNearRequest to the "/witch_mirror/nearby" API path,
 * and praseJson turns the reply's "data" object into a UsersResult.
 */
package com.jalvovik.weimi.task.witch_mirror;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.UsersResult;

import org.json.JSONObject;

public final class WitchMirrorNearbyTask extends AbsTask<UsersResult> {

	public WitchMirrorNearbyTask(Activity context ,final WitchMirrorNearRequest request,final AbsTask.OnTaskCompleteListener<UsersResult> completeListener){
		super(context, request, completeListener);
		this.needRestart = true;
		this.method_type = 0;
		this.needLocation = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "/witch_mirror/nearby";
	}

	@Override
	protected UsersResult praseJson(final JSONObject jsonObject) {
		// optJSONObject yields null when "data" is missing or is not an object, so
		// UsersResult.init receives null in that case.
		return UsersResult.init(jsonObject.optJSONObject("data"));
	}
	
	public static final class WitchMirrorNearRequest extends AbsRequest{
		public int size = 24;
		public int offset;
	}

}
