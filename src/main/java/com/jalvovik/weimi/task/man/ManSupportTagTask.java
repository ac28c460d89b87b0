/*
 * Submits a support vote for one tag to /man/support/tag and returns the updated Tag on code
 * 10000. Any other code returns null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Tag;

import org.json.JSONObject;

/**
 * 帮Ta投票
 */
public final class ManSupportTagTask extends AbsTask<Tag> {

	public ManSupportTagTask(Activity activity,
			ManSupportTagRequest request,
			OnTaskCompleteListener<Tag> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
		// Enables the base class's needToast and gives it a fixed label string in loadingText for
		// this submission.
		needToast = true;
		loadingText = "提交中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/support/tag";
	}

	@Override
	protected Tag praseJson(JSONObject jobj) {
		Tag tag = null;
		// A missing error field reads as 0 and falls to default, so only an explicit 10000 is
		// taken as success.
		switch (jobj.optInt("error")) {
		case 10000:
			tag = Tag.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return tag;
	}

	/**
	 * 投票请求类
	 */
	public static final class ManSupportTagRequest extends AbsRequest {
		public ManSupportTagRequest(String tag_id) {
			super();
			this.tag_id = tag_id;
		}

		public String tag_id;
	}
}
