// Stand-in for the Renren SDK's com.renn.rennsdk.RennExecutor: holds the callback type of an asynchronous request.
package com.renn.rennsdk;

public interface RennExecutor {
	interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
