/*
 * Task that submits a report made of an id, a content string and a type to "/report/submit", with
 * a toast and a loading text. praseJson returns 1 for any response it is given, whatever its
 * content.
 */
package com.jalvovik.weimi.task;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class ReportSubmitTask extends AbsTask<Integer> {
	
	public static final class ReportSubmitRequest extends AbsRequest {
		
		public String id, content, type;
		
		public ReportSubmitRequest(String id, String content, String type) {
			this.id = id;
			this.content = content;
			this.type = type;
		}
		
	}

	public ReportSubmitTask(Activity context, ReportSubmitRequest request,
			OnTaskCompleteListener<Integer> completeListener) {
		super(context, request, completeListener);
		needToast = true;
		loadingText = "举报中";
	}
	
	@Override
	protected String getApiMethodName() {
		return "/report/submit";
	}

	@Override
	protected Integer praseJson(JSONObject root) {
		return 1;
	}

}
