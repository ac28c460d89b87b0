/*
 * Callback interface through which callers adjust share parameters per platform.
 */
package com.jalvovik.weimi.sharesdk;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	
	/**
	 * 在分享前最后修改分享内容。
	 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
