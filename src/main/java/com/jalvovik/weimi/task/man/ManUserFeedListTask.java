/*
 * Fetches a feed list for a user and man pair from /man/user/feed/list. The request carries
 * user_id, man_id, an anonymity flag, an offset and a size. A FeedsResult is returned only on code
 * 10000, and null otherwise.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.FeedsResult;

import org.json.JSONObject;

public final class ManUserFeedListTask extends AbsTask<FeedsResult> {

	public ManUserFeedListTask(Activity activity, ManUserFeedListRequest request,
			OnTaskCompleteListener<FeedsResult> onTaskCompleteListener) {
		super(activity, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "/man/user/feed/list";
	}

	@Override
	protected FeedsResult praseJson(JSONObject jobj) {
		FeedsResult result = null;
		// Any code other than 10000, or a missing error field read as 0, leaves the result null.
		switch (jobj.optInt("error")) {
		case 10000:
			result = FeedsResult.init(jobj.optJSONObject("data"));
			break;
		default:
			break;
		}
		return result;
	}
	
	public static final class ManUserFeedListRequest extends AbsRequest{
		
		/**
		 * All five fields must be given here because there is no other constructor. Note that
		 * offset is an int while size is a String.
		 */
		public ManUserFeedListRequest(String user_id, String man_id,
				boolean is_anonymous, int offset, String size) {
			super();
			this.user_id = user_id;
			this.man_id = man_id;
			this.is_anonymous = is_anonymous;
			this.offset = offset;
			this.size = size;
		}

		public String user_id;
		public String man_id;
		/**
		 * This field starts at false only when the constructor is passed false, since there is no
		 * field default.
		 */
		public boolean is_anonymous;
		public int offset;
		public String size;
		
	}

}
