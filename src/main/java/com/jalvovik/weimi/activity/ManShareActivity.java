/*
 * Shares one man's profile, passed in the intent along with a path, to several social services or
 * by SMS. All buttons use one click listener. The WeChat, WeChat Moments and QQ buttons go to
 * shareWeixin, which calls ShareSDK platforms directly; the others configure an OnekeyShare from
 * the man's share document and show it for a single platform. Texts and links are built from the
 * man's name, id and score, and links carry a from parameter naming the channel.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.sharesdk.OnekeyShare;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

/**
 * 分享页
 */
public final class ManShareActivity extends AbsActivity {
	private Man man;
	/**
	 * Passed to Man.getShareDocument whenever a share is built; it is read nowhere else.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_share);
		init();
		initListeners();
	}

	public void init() {
		man = (Man) getIntent().getSerializableExtra("man");
		path = getIntent().getStringExtra("path");
	}

	public void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// These three return before any OnekeyShare is built, since shareWeixin sets its
				// own share parameters.
				if (v.getId() == R.id.weixin_friend || v.getId() == R.id.weixin_friends || v.getId() == R.id.qq) {
					shareWeixin(v);
					return;
				}

				// Read here for the keys title, url, text, image_path and image_url; a missing key
				// yields null, which is passed on to OnekeyShare as is.
				final HashMap<String, String> shareDocument = man.getShareDocument(ManShareActivity.this, path);

				OnekeyShare oks = new OnekeyShare();
				// 通知栏标题
				oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
				// 标题
				oks.setTitle(shareDocument.get("title"));
				// 标题的连接
				oks.setTitleUrl(shareDocument.get("url"));
				// 内容
				oks.setText(shareDocument.get("text"));
				// 图片路径
				oks.setImagePath(shareDocument.get("image_path"));
				// 图片的网络路径
				oks.setImageUrl(shareDocument.get("image_url"));
				// 分享链接
				oks.setUrl("http://www.app.example");
				oks.setAppPath("");
				// 点评
				oks.setComment("在示例应用看到了有人对 " + man.name + " 的点评…");
				// 分享软件的名称
				oks.setSite(getResources().getString(R.string.app_name));
				// 分享软件的地址
				oks.setSiteUrl("http://www.app.example");
				// 隐藏九宫格
				oks.setSilent(true);

				// Each platform case sets its platform and replaces the site link with one tagged
				// with its own from value before showing; the SMS case ignores the prepared
				// OnekeyShare and opens the messaging app instead.
				switch (v.getId()) {
				// 短信
				case R.id.sms:
					// smsto: with no number opens a message draft with no recipient, whose text
					// comes from the sms_body extra.
					Uri uri = Uri.parse("smsto:");
					Intent i = new Intent(Intent.ACTION_SENDTO, uri);
					String text = "姑娘们对 " + man.name + " 的点评打分，八卦>>> http://www.app.example/man/"
							+ man.id + "?from=sms 【示例应用】";
					i.putExtra("sms_body", text);
					startActivity(i);
					break;
				// 人人
				case R.id.renren:
					oks.setPlatform(Renren.NAME);
					oks.setSiteUrl("http://www.app.example/?from=renren");
					oks.show(ManShareActivity.this);
					break;
				// 新浪
				case R.id.weibo:
					oks.setPlatform(SinaWeibo.NAME);
					// Replaces the document text with one that names the man twice and adds his
					// average score and a profile link tagged from=weibo.
					String sina1 = "在@示例应用 看到姑娘们对 " + man.name + " 的点评…【" + man.name + "】平均分" + man.score
							+ "。 http://www.app.example/man/" + man.id + "?from=weibo";
					oks.setText(sina1);
					oks.setSiteUrl("http://www.app.example/?from=weibo");
					oks.show(ManShareActivity.this);
					break;
				// 腾讯
				case R.id.tencentWeibo:
					oks.setPlatform(TencentWeibo.NAME);
					// Same text as the weibo case, with the link tagged tqq instead.
					String tencentWeibo = "在@示例应用 看到姑娘们对 " + man.name + " 的点评…【" + man.name + "】平均分" + man.score
							+ "。 http://www.app.example/man/" + man.id + "?from=tqq";
					oks.setText(tencentWeibo);
					oks.setSiteUrl("http://www.app.example/?from=tqq");
					oks.show(ManShareActivity.this);
					break;
				// qq空间
				case R.id.qzone:
					oks.setPlatform(QZone.NAME);
					// 设置点击后跳转的网站地址
					oks.setSiteUrl("http://www.app.example/?from=qzone");
					oks.show(ManShareActivity.this);
					break;
				}
			}
		};

		findViewById(R.id.weixin_friend).setOnClickListener(listener);
		findViewById(R.id.weixin_friends).setOnClickListener(listener);
		findViewById(R.id.qzone).setOnClickListener(listener);
		findViewById(R.id.sms).setOnClickListener(listener);
		findViewById(R.id.renren).setOnClickListener(listener);
		findViewById(R.id.qq).setOnClickListener(listener);
		findViewById(R.id.weibo).setOnClickListener(listener);
		findViewById(R.id.tencentWeibo).setOnClickListener(listener);

	}

	/**
	 * 分享到QQ或微信
	 *
	 * @param v
	 */
	protected void shareWeixin(View v) {
		// Built before the platform check, so it is made even when the client turns out to be
		// unusable; these shares take avatar_path rather than image_path as their image.
		final HashMap<String, String> shareDocument = man.getShareDocument(this, path);
		String title;
		String content;
		String imagePath;
		int shareType = Platform.SHARE_WEBPAGE;

		title = shareDocument.get("title");
		content = shareDocument.get("text");
		imagePath = shareDocument.get("avatar_path");

		// Each branch first checks isValid and stops with an error toast when the client cannot be
		// used.
		if (v.getId() == R.id.qq) {
			Platform qqpf = ShareSDK.getPlatform(this, QQ.NAME);
			if (!qqpf.isValid()) {
				ToastUtil.showErrorToast("QQ未安装或版本过低");
				return;
			}
			QQ.ShareParams qqShareParams = new QQ.ShareParams();
			qqShareParams.imagePath = imagePath;
			qqShareParams.text = content;
			// QQ takes the man's name as its title rather than the document title.
			qqShareParams.title = man.name;
			// The channel tag is appended as a new query string, e.g. a url ending in /man/7
			// becomes /man/7?from=qq.
			qqShareParams.titleUrl = shareDocument.get("url") + "?from=qq";
			qqpf.setPlatformActionListener(new WmWeiboActionListener());
			qqpf.share(qqShareParams);
		} else if (v.getId() == R.id.weixin_friend) {
			Platform wechatpf = ShareSDK.getPlatform(this, Wechat.NAME);
			if (!wechatpf.isValid()) {
				ToastUtil.showErrorToast("微信未安装或版本过低");
				return;
			}
			Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
			wechatShareParams.title = title;
			wechatShareParams.text = content;
			wechatShareParams.url = shareDocument.get("url") + "?from=weixinmsg";
			wechatShareParams.imagePath = imagePath;
			// SHARE_WEBPAGE shares the content as a web page link built from title, text, image
			// and url.
			wechatShareParams.shareType = shareType;
			wechatpf.setPlatformActionListener(new WmWeiboActionListener());
			wechatpf.share(wechatShareParams);
		} else if (v.getId() == R.id.weixin_friends) {
			Platform wmpf = ShareSDK.getPlatform(this, WechatMoments.NAME);
			if (!wmpf.isValid()) {
				ToastUtil.showErrorToast("微信未安装或版本过低");
				return;
			}
			WechatMoments.ShareParams wmShareParams=new WechatMoments.ShareParams();
			wmShareParams.title = title;
			wmShareParams.text = content;
			// Moments uses the same weixinmsg tag as the chat share.
			wmShareParams.url = shareDocument.get("url") + "?from=weixinmsg";
			wmShareParams.imagePath = imagePath;
			wmShareParams.shareType = shareType;
			wmpf.setPlatformActionListener(new WmWeiboActionListener());
			wmpf.share(wmShareParams);
		}
	}
}
