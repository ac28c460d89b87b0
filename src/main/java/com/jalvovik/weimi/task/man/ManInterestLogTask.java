/*
 * Fetches the records for a man and a type from /man/interest_log and returns them as a list of
 * Interest objects. The constructor sets needRestart. praseJson reads the array nested at
 * data.values without checking the error code.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Interest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 男神女神投票记录
 */
public final class ManInterestLogTask extends AbsTask<ArrayList<Interest>> {

	public ManInterestLogTask(Activity activity,ManInterestLogRequest request, OnTaskCompleteListener<ArrayList<Interest>> completeListener) {
		super(activity, request, completeListener);
		
		this.needRestart = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "/man/interest_log";
	}
	
	@Override
	protected ArrayList<Interest> praseJson(JSONObject json) {
		// The list keeps the array's order, so a values array of three objects yields three
		// Interests at indexes 0 to 2.
		ArrayList<Interest> list = new ArrayList<Interest>();
		JSONArray values = json.optJSONObject("data").optJSONArray("values");
		int size = values.length();
		for (int i = 0; i < size; i++) {
			list.add(Interest.init(values.optJSONObject(i)));
		}
		
		return list;
	}
	
	public static final class ManInterestLogRequest extends AbsRequest {
		
		public String man_id;
		public String type;
		
		public ManInterestLogRequest(String man_id, String type) {
			this.man_id = man_id;
			this.type = type;
		}
		
	}


}
