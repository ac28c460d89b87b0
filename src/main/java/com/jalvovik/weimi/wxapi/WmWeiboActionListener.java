package com.jalvovik.weimi.wxapi;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.jalvovik.weimi.util.ToastUtil;

import java.util.HashMap;

/**
 * 分享结果监听器: tells the user how a share ended. The SDK calls back on the UI thread; screens
 * extend it and call super first.
 */
public class WmWeiboActionListener implements PlatformActionListener {

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		ToastUtil.showOkToast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		ToastUtil.showErrorToast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastUtil.showErrorToast("分享已取消");
	}
}
