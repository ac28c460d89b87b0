/*
 * Hands SinaWeibo.NAME to the shared ShareSDK flow, so sign-in and binding use Sina Weibo.
 */
package com.jalvovik.weimi.authhelper;

import android.app.Activity;

import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 新浪微博登录及绑定
 */
public final class SinaHelper extends ShareSdkAuthHelper {

	public SinaHelper(Activity activity, OnAuthCompleteListener listener) {
		super(activity, listener, SinaWeibo.NAME);
	}
}
