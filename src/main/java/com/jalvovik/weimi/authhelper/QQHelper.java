/*
 * Hands QQ.NAME to the shared ShareSDK flow, so sign-in and binding use QQ.
 */
package com.jalvovik.weimi.authhelper;

import android.app.Activity;

import cn.sharesdk.tencent.qq.QQ;

/**
 * QQ登录及绑定
 */
public final class QQHelper extends ShareSdkAuthHelper {

	public QQHelper(Activity activity, OnAuthCompleteListener listener) {
		super(activity, listener, QQ.NAME);
	}
}
