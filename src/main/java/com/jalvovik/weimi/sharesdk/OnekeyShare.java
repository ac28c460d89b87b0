package com.jalvovik.weimi.sharesdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

/**
 * 一键分享: collects the share content, then shares it to the chosen platform directly (there is
 * no platform grid or edit page); the result is shown by WmWeiboActionListener.
 */
public final class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;

	/** The result is toasted rather than put in the status bar. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	/** No platform used here opens another app, so the path is not needed. */
	public void setAppPath(String appPath) {
	}

	public void setComment(String comment) {
		params.comment = comment;
	}

	public void setSite(String site) {
		params.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		params.siteUrl = siteUrl;
	}

	/** Always silent: there is no edit page to show. */
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		Platform p = ShareSDK.getPlatform(context, platform);
		p.setPlatformActionListener(new WmWeiboActionListener());
		p.share(params);
	}
}
