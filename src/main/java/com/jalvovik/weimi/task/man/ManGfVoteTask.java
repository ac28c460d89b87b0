/*
 * Casts a vote for the entry named by gf_id at /man/gf/vote, sending a weibo handle and a
 * description with it. The constructor sets needRestart, needToast and a loadingText on the base
 * class.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Interest;

import org.json.JSONObject;

/*
 * 参加男神女神投票
 */
public final class ManGfVoteTask extends AbsTask<Interest> {

	public ManGfVoteTask(Activity activity,ManGfVoteRequest request, OnTaskCompleteListener<Interest> completeListener) {
		super(activity, request, completeListener);
		this.needRestart = true;
		this.needToast = true;
		this.loadingText = "请求中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/gf/vote";
	}

	@Override
	protected Interest praseJson(JSONObject json) {
		// When data is missing or JSON null, the listener still gets a non-null, empty Interest
		// instead of null.
		return json.isNull("data") ? new Interest() : Interest.init(json.optJSONObject("data"));
	}
	
	public static final class ManGfVoteRequest extends AbsRequest {
		
		public String gf_id;
		public String weibo;
		public String desc;
		
		public ManGfVoteRequest(String gf_id, String weibo, String desc) {
			this.gf_id = gf_id;
			this.weibo = weibo;
			this.desc = desc;
		}
		
	}


}
