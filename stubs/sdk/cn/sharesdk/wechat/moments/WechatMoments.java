// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform: its name and share parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
