/*
 * Hands Renren.NAME to the shared ShareSDK flow, so sign-in and binding use Renren.
 */
package com.jalvovik.weimi.authhelper;

import android.app.Activity;

import cn.sharesdk.renren.Renren;

/**
 * 人人登录及绑定
 */
public final class RenrenHelper extends ShareSdkAuthHelper {

	public RenrenHelper(Activity activity, OnAuthCompleteListener listener) {
		super(activity, listener, Renren.NAME);
	}
}
