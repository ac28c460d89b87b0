/*
 * Runs one ShareSDK authorization for the platform name a subclass supplies and routes the outcome
 * to the base helper. auth and login both go through authorize, which shows the dialog, attaches a
 * listener and starts the authorization. The login flag decides whether a success goes to
 * getAuthDetailComplete or straight to the listener. An error closes the dialog and shows a toast;
 * a cancel only closes it.
 */
package com.jalvovik.weimi.authhelper;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.jalvovik.weimi.abs.AbsAuthHelper;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.util.ToastUtil;

import java.util.HashMap;

/**
 * Signs in with one platform through ShareSDK. auth() (binding) ends in onAuthComplete(token, uid);
 * login() ends in onLoginComplete with a User carrying the account's name.
 */
abstract class ShareSdkAuthHelper extends AbsAuthHelper {

	private final String platformName;

	ShareSdkAuthHelper(Activity activity, OnAuthCompleteListener listener, String platformName) {
		super(activity, listener);
		this.platformName = platformName;
	}

	@Override
	public void auth() {
		authorize(false);
	}

	@Override
	public void login() {
		authorize(true);
	}

	private void authorize(final boolean login) {
		showDialog();
		Platform platform = ShareSDK.getPlatform(getActivity(), platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				PlatformDb db = platform.getDb();
				// In the login branch dismissDialog is not called, unlike the binding branch. The
				// token, user name and user id from the platform database go to
				// getAuthDetailComplete together with a User carrying that name.
				if (login) {
					User user = new User();
					user.name = db.getUserName();
					getAuthDetailComplete(user, db.getToken(), db.getUserName(), db.getUserId());
				} else {
					dismissDialog();
					// With no listener, a binding result is dropped after the dialog closes.
					if (listener != null)
						listener.onAuthComplete(db.getToken(), db.getUserId());
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				dismissDialog();
				ToastUtil.showErrorToast("授权失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				dismissDialog();
			}
		});
		// The listener is attached before authorize starts, so every callback of this run reaches
		// it.
		platform.authorize();
	}
}
