/*
 * Sends a switch value to the no-disturb endpoint and hands the listener the switch value found in
 * the reply. The request's getBody builds the body from one switch pair, and praseJson reads the
 * value from a data object nested inside the outer data object.
 */
package com.jalvovik.weimi.task.system;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能：开启免打扰服务
 * </p>
 * 
 */
public final class SystemNo_disturbTask extends AbsTask<String> {

	public SystemNo_disturbTask(Activity act, SystemNo_disturbRequest request,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		this.needToast = true;
		loadingText = "设置中";
	}

	@Override
	protected String praseJson(JSONObject json) {
		// Walks data, then data again, then switch. optString yields an empty string when switch
		// is absent, but both data levels must be present.
		return json.optJSONObject("data").optJSONObject("data").optString("switch");
	}

	@Override
	protected String getApiMethodName() {
		return "/system/no_disturb";
	}

	public final static class SystemNo_disturbRequest extends AbsRequest {
		public SystemNo_disturbRequest() {
		}
		
		/**
		 * Sent under the parameter name switch, which is a reserved word in Java and so cannot be
		 * the field's name.
		 */
		public String switch_type;

		@Override
		public List<NameValuePair> getBody(Context context) {
			List<NameValuePair> post_vars = new ArrayList<NameValuePair>();
			post_vars.add(new BasicNameValuePair("switch", switch_type));
			return post_vars;
		}
	}

}
