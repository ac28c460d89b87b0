/*
 * Creates a new entry for a man at /man/gf/create from a name, year, weibo handle and description.
 * It returns the Interest parsed from the reply's data object. praseJson skips the error-code
 * check, so the result comes from data alone. The constructor sets needToast, needRestart and a
 * loadingText on the base class.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Interest;

import org.json.JSONObject;

/*
 * 新建男神女神
 */
public final class ManGfCreateTask extends AbsTask<Interest> {

	public ManGfCreateTask(Activity activity, ManGfCreateRequest request, OnTaskCompleteListener<Interest> completeListener) {
		super(activity, request, completeListener);
		this.needToast = true;
		this.needRestart = true;
		this.loadingText = "请求中";
	}

	@Override
	protected String getApiMethodName() {
		return "/man/gf/create";
	}

	@Override
	protected Interest praseJson(JSONObject json) {
		return Interest.init(json.optJSONObject("data"));
	}

	public static final class ManGfCreateRequest extends AbsRequest {
		
		public String man_id;
		public String name;
		public String year;
		public String weibo;
		public String desc;
		
		public ManGfCreateRequest(String man_id, String name, String year, String weibo, String desc) {
			this.man_id = man_id;
			this.name = name;
			this.year = year;
			this.weibo = weibo;
			this.desc = desc;
		}
		
	}

}
