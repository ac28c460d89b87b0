/*
 * Loads the province and university lists, keeps them in WeimiApplication.provinceAndUniversity
 * and also passes them to the listener. Parsing happens only when the error field equals 10000.
 * For any other value the result is null and the cached value is left as it was.
 */
package com.jalvovik.weimi.task.system;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.result.ProvinceAndUniversityResult;

import org.json.JSONObject;

public final class SystemUniversityListTask extends AbsTask<ProvinceAndUniversityResult>
{
	public SystemUniversityListTask(Activity act, OnTaskCompleteListener<ProvinceAndUniversityResult> onTaskCompleteListener)
	{
		// Passes a null request because this call sends no parameters of its own.
		super(act, null, onTaskCompleteListener);
		method_type = 0;
		needLast = true;
		needRestart = true;
	}

	@Override
	protected ProvinceAndUniversityResult praseJson(JSONObject json)
	{
		ProvinceAndUniversityResult result = null;

		switch (json.optInt("error"))
		{
		case 10000:
			JSONObject data = json.optJSONObject("data");
			result = ProvinceAndUniversityResult.init(data);
			WeimiApplication.provinceAndUniversity = result;
			break;
		}

		return result;
	}

	@Override
	protected String getApiMethodName()
	{
		return "/system/university_list";
	}
}
