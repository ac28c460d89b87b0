// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform: its name and share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.wechat.utils.WechatHelper;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
