// Stand-in for the Renren SDK's com.renn.rennsdk.RennService: answers /v2/user/get from RennClient.birthdays on the UI thread.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RennService {

	/**
	 * No network request is made, unlike the Renren SDK; an id missing from birthdays fails with
	 * RESOURCE_NOT_FOUND.
	 */
	public void sendAsynRequest(final GetUserParam param, final RennExecutor.CallBack callBack) throws RennException {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String birthday = RennClient.birthdays.get(param.getUserId());
				if (birthday == null) {
					callBack.onFailed("RESOURCE_NOT_FOUND", "user " + param.getUserId() + " not found");
					return;
				}
				try {
					JSONObject user = new JSONObject().put("id", param.getUserId())
							.put("basicInformation", new JSONObject().put("birthday", birthday));
					callBack.onSuccess(new RennResponse(user));
				} catch (JSONException e) {
					callBack.onFailed("INTERNAL_ERROR", e.getMessage());
				}
			}
		});
	}
}
