// Stand-in for ShareSDK's cn.sharesdk.wechat.favorite.WechatFavorite platform: its name and share parameters.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";

	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
