/*
 * Calls "/imgroup/exit" with the id in ImGroupExitRequest and reports plain success to the
 * listener.
 */
package com.jalvovik.weimi.task.imgroup;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class ImgroupExitTask extends AbsTask<Boolean> {

	public ImgroupExitTask(Activity cont, ImGroupExitRequest quest,
			OnTaskCompleteListener<Boolean> listener) {
		super(cont, quest, listener);

		// These base-class settings are assigned in the constructor, before the task is run.
		needToast = true;
		loadingText = "退出中";
	}

	@Override
	protected Boolean praseJson(JSONObject response) {
		// The reply body is never read; any response parsed here yields true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/exit";
	}

	public static final class ImGroupExitRequest extends AbsRequest {
		public String id;

		public ImGroupExitRequest(String id) {
			this.id = id;
		}
	}

}
