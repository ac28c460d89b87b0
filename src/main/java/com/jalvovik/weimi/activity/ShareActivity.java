/*
 * Shows a screen of share buttons that send a fixed invitation message by SMS or to one of seven
 * social platforms through ShareSDK. When the activity is created, a background thread copies two
 * bundled drawables into the application's cache directory so their file paths are ready when a
 * button is tapped. The two synchronized getters own the cached path fields, and the click handler
 * calls the same getters, so it waits for the copy or repeats it if it has not yet happened. Each
 * tap builds that platform's ShareParams, attaches a WmWeiboActionListener and calls share.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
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
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.task.GoodsShareTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ShareActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Absolute cache-file path of the small share image, null until getImagePathSmall has copied
     * it successfully; read and written only inside the synchronized getter.
     */
    private String imgSmall;
    /**
     * Path of the large image, handled like imgSmall; only the QZone share uses it.
     */
    private String imgLarge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Runs before any tap can arrive, but the copy itself happens off the UI thread, so a
        // quick tap may reach a getter before the background thread does.
        init();
        initListeners();
    }

    /**
     * Lazily resolves the small image path: the first call fixes the path and copies the raw
     * drawable only if no file exists there yet. A file left by an earlier run is reused without
     * reading the resource. Returns null if the copy throws.
     */
    protected synchronized String getImagePathSmall() {

        if (null == imgSmall) {
            imgSmall = WeimiApplication.getCachePath() + "/pic.png";
            File file = new File(imgSmall);
            if (!file.exists()) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getResources().openRawResource(R.drawable.ico_big);
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    // read returns -1 at end of stream, which ends the loop; every chunk read is
                    // written out with its exact byte count.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Resetting the field and deleting the partial file lets the next call retry
                    // from scratch. Without the delete, the exists check would keep returning a
                    // truncated image on every later call.
                    imgSmall = null;
                    file.delete();
                } finally {
                    // Needed on the exception path, where the explicit closes above were skipped;
                    // after a normal copy the streams are closed a second time here.
                    closeQuietly(fos);
                    closeQuietly(is);
                }
            }
        }

        return imgSmall;
    }

    protected synchronized String getImagePathLarge() {

        // Unlike the small image, this copy runs on the first call of each activity instance
        // whether or not the file already exists, overwriting it. On failure the field returns to
        // null so a later call copies again, but the file is left as written.
        if (null == imgLarge) {
            imgLarge = WeimiApplication.getCachePath() + "/weimi_share_large.png";
            File file = new File(imgLarge);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().openRawResource(R.drawable.share_large);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (Throwable t) {
                t.printStackTrace();
                imgLarge = null;
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
            }
        }

        return imgLarge;
    }

    /**
     * Closes a possibly null stream and drops any IOException, so cleanup in a finally block never
     * replaces the error that caused it.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void init() {
        new Thread() {
            public void run() {
                // Background priority keeps the file copying from competing with the UI thread
                // while the screen is first drawn.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Each getter holds the activity's lock for the whole copy, so a tap in the
                // meantime blocks on the UI thread until that copy completes, then reuses its
                // result.
                getImagePathSmall();
                getImagePathLarge();
            };
        }.start();
    }

    /**
     * onClick dispatches on these same eight ids; its switch has no default, so any other id would
     * do nothing.
     */
    private void initListeners() {
        findViewById(R.id.weibo).setOnClickListener(this);
        findViewById(R.id.weixin_friend).setOnClickListener(this);
        findViewById(R.id.weixin_friends).setOnClickListener(this);
        findViewById(R.id.tqq).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.qzone).setOnClickListener(this);
        findViewById(R.id.renren).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // SMS needs no ShareSDK platform: it opens the messaging app with no recipient and the
        // body in the sms_body extra. It returns before the image path is resolved.
        if (v.getId() == R.id.sms) {
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", "薇蜜是专为女生闺蜜设计的手机APP，下载一个试试吧：http://www.app-site.example/app?from=sms");
            startActivity(intent);
            return;
        }

        String title = "薇蜜 - 女生闺蜜专属APP";
        String desc = "适合女生闺蜜一起玩的手机APP，私密心情空间，情感八卦社区，男神极品排行榜。";
        // May be null if copying failed; every platform branch except QZone passes it as the local
        // image.
        String path = getImagePathSmall();
        // ShareSDK share type used for WeChat shares
        int shareType = Platform.SHARE_WEBPAGE;

        switch (v.getId()) {
        case R.id.tqq:
            // 微博客户端分享
            Platform tencentweibo = ShareSDK.getPlatform(ShareActivity.this, TencentWeibo.NAME);
            TencentWeibo.ShareParams tweiboParams = new TencentWeibo.ShareParams();
            tweiboParams.text = "我刚刚安装了薇蜜，这是专为女生闺蜜设计的手机APP。iPhone、安卓手机客户端下载：http://www.app-site.example/?from=tqq";
            tweiboParams.imageUrl = "http://www.app-site.example/bundles/appweb/images/share_large.png";
            tweiboParams.imagePath = path;
            tencentweibo.setPlatformActionListener(new WmWeiboActionListener());
            tencentweibo.share(tweiboParams);
            break;
        case R.id.weibo:
            // 微博客户端分享
            Platform sispf = ShareSDK.getPlatform(ShareActivity.this, SinaWeibo.NAME);
            SinaWeibo.ShareParams sweiboParams = new SinaWeibo.ShareParams();
            sweiboParams.text = "我刚刚安装了@薇蜜 ，专为女生闺蜜设计的手机APP[挤眼]iPhone、安卓手机客户端下载：http://www.app-site.example/?from=weibo";
            sweiboParams.imageUrl = "http://www.app-site.example/bundles/appweb/images/share_large.png";
            sweiboParams.imagePath = path;
            sispf.setPlatformActionListener(new WmWeiboActionListener());
            sispf.share(sweiboParams);
            break;
        case R.id.weixin_friend:
            // 微信分享
            Platform wechatpf = ShareSDK.getPlatform(ShareActivity.this, Wechat.NAME);
            // The WeChat, Moments and QQ branches call isValid and show an error toast instead of
            // sharing when the client is unavailable. The Tencent Weibo, Sina Weibo, QZone and
            // Renren branches share without this check.
            if (!wechatpf.isValid()) {
                ToastUtil.showErrorToast("微信未安装或版本过低");
                return;
            }

            Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
            wechatShareParams.title = title;
            wechatShareParams.text = desc;
            wechatShareParams.url = "http://www.app-site.example/app?from=weixinmsg";
            wechatShareParams.imagePath = path;
            wechatShareParams.shareType = shareType;
            wechatpf.setPlatformActionListener(new WmWeiboActionListener());
            wechatpf.share(wechatShareParams);
            break;
        case R.id.weixin_friends:
            // 朋友圈的社交分享
            Platform wmpf = ShareSDK.getPlatform(ShareActivity.this, WechatMoments.NAME);
            if (!wmpf.isValid()) {
                ToastUtil.showErrorToast("微信未安装或版本过低");
                return;
            }

            WechatMoments.ShareParams wmShareParams = new WechatMoments.ShareParams();
            wmShareParams.title = title;
            wmShareParams.text = desc;
            // The link ends with the logged-in user's id, so each user's Moments share carries a
            // distinct referral URL.
            wmShareParams.url = "http://www.app-site.example/app?ref=wxmoment_app_" + SessionUtil.getLoginUserId();
            wmShareParams.imagePath = path;
            wmShareParams.shareType = shareType;
            // Only this branch extends the listener. After the base handling, onComplete stores
            // the weixin_shared flag and starts a GoodsShareTask. Other callbacks get only the
            // base behaviour.
            wmpf.setPlatformActionListener(new WmWeiboActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    super.onComplete(platform, i, stringObjectHashMap);
                    PreferencesUtil.writeBooleanPreferences("weixin_shared", true);
                    new GoodsShareTask(ShareActivity.this).start();
                }
            });
            wmpf.share(wmShareParams);
            break;
        case R.id.qq:
            // qq需要安装QQ客户端
            Platform qqpf = ShareSDK.getPlatform(ShareActivity.this, QQ.NAME);
            if (!qqpf.isValid()) {
                ToastUtil.showErrorToast("QQ未安装或版本过低");
                return;
            }

            QQ.ShareParams qqShareParams = new QQ.ShareParams();
            qqShareParams.imagePath = path;
            qqShareParams.text = desc;
            qqShareParams.title = title;
            qqShareParams.titleUrl = "http://www.app-site.example/?from=qq"; // 标题的超链接
            qqpf.setPlatformActionListener(new WmWeiboActionListener());
            qqpf.share(qqShareParams);
            break;
        case R.id.qzone:
            // QZone
            Platform zone = ShareSDK.getPlatform(ShareActivity.this, QZone.NAME);
            QZone.ShareParams zoneParam = new QZone.ShareParams();
            zoneParam.title = title; // 分享标题
            zoneParam.text = "我刚刚安装了薇蜜，/转圈 这是专为女生闺蜜设计的手机APP，/可爱 iPhone、安卓手机客户端下载：http://www.app-site.example/?from=qzone";
            zoneParam.imageUrl = "http://www.app-site.example/bundles/appweb/images/share_large.png";
            zoneParam.titleUrl = "http://www.app-site.example/?from=qzone"; // 标题的超链接
            zoneParam.site = getResources().getString(R.string.app_name);
            zoneParam.siteUrl = "http://www.app-site.example/?from=qzone";
            // The only branch that sends the large image, which triggers its copy here if the
            // background thread has not finished it yet.
            zoneParam.imagePath = getImagePathLarge();
            zone.setPlatformActionListener(new WmWeiboActionListener());
            zone.share(zoneParam);
            break;
        case R.id.renren:
            // 人人的社交分享
            Platform renrenpf = ShareSDK.getPlatform(ShareActivity.this, Renren.NAME);
            Renren.ShareParams renrenShareParams = new Renren.ShareParams();
            renrenShareParams.text = "我刚刚安装了@薇蜜 ，专为女生闺蜜设计的手机APP[挤眼]iPhone、安卓手机客户端下载：http://www.app-site.example/?from=renren";
            renrenShareParams.imagePath = path;
            renrenShareParams.comment = "适合女生闺蜜一起玩的手机APP，私密心情空间，情感八卦社区，男神极品排行榜。";
            renrenShareParams.imageUrl = "http://www.app-site.example/bundles/appweb/images/share_large.png";
            renrenShareParams.titleUrl = "http://www.app-site.example/?from=renren"; // 标题的超链接
            renrenpf.setPlatformActionListener(new WmWeiboActionListener());
            renrenpf.share(renrenShareParams);
            break;
        }

    }

}
