/*
 * Shows a topic picture page in a WebView and offers a share menu for it. The TopicPic comes
 * either as an intent extra or, failing that, is fetched by an "id" extra through a background
 * task whose callback stores it and calls loadUrl. Before loading, loadUrl copies the HTTP
 * client's cookies whose domain matches the page host into the WebView cookie store, so the page
 * request carries the same session. The topicPic field is shared with the share menu, which does
 * nothing until it has been set.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.task.topic.TopicArticleGgetTask;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

public final class TopicPicActivity extends AbsActivity {

  private WebView webView;
  private ProgressBar progressBar;
  
  /**
   * Set from the intent in init or by the fetch callback, and stays null if neither yields a
   * value; loadUrl is only called once it is non-null.
   */
  private TopicPic topicPic;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_topic_pic);
    init();
    initListeners();
  }

  private void init() {
    webView = (WebView) findViewById(R.id.webview);
    progressBar = (ProgressBar) findViewById(android.R.id.progress);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setPluginsEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setSupportZoom(true);
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    // The initial scale is a percentage, so 25 opens the page at a quarter size; built-in zoom
    // controls let the user zoom back in.
    webView.setInitialScale(25);

    // An extra passed from the list screen is used directly, so no fetch is needed; otherwise the
    // page is fetched by id and loaded when the fetch completes.
    topicPic = (TopicPic) getIntent().getSerializableExtra("topicPic");
    if (topicPic != null) {
      loadUrl();
    }else{
      startTask();
    }

  }

  private void loadUrl() {
    // An empty url loads nothing and leaves the WebView blank.
    if (topicPic.url.length() > 0) {
      // Copied into a new list so the loop walks a snapshot of the client's cookie store.
      List<Cookie> cookies = new ArrayList<Cookie>(HttpManger.getCookie().getCookies());
      if (!cookies.isEmpty()){
        // Copy the HTTP client's cookies into the WebView so the page sees the same session
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies left from earlier pages are dropped before the matching ones are added.
        cookieManager.removeSessionCookie();
        String host = Uri.parse(topicPic.url).getHost();
        for(Cookie cookie : cookies){
          // Cookies for other hosts are skipped so they are not attached to this page.
          if (!domainMatches(host, cookie.getDomain())) {
            continue;
          }
          // Only name, value and domain are carried over; path, expiry and secure flags are not
          // set on the WebView cookie.
          String str = cookie.getName() + "=" + cookie.getValue() + "; domain="+cookie.getDomain();
          cookieManager.setCookie(topicPic.url, str);
          CookieSyncManager.getInstance().sync();
        }
      }
      webView.loadUrl(topicPic.url);
    }
  }

  /**
   * Compares case-insensitively, ignoring one leading dot on the cookie domain; the host must
   * equal the domain or end with a dot plus it. For example host "img.y.z" with domain ".y.z"
   * trims to "y.z" and matches by suffix, while host "xy.z" with domain "y.z" fails because the
   * suffix check needs the dot. A null host, a null or empty domain, or a domain that is only a
   * dot returns false.
   */
  private static boolean domainMatches(String host, String domain) {
    if (host == null || domain == null || domain.length() == 0) {
      return false;
    }
    String h = host.toLowerCase(Locale.US);
    String d = domain.toLowerCase(Locale.US);
    if (d.startsWith(".")) {
      d = d.substring(1);
    }
    return d.length() > 0 && (h.equals(d) || h.endsWith("." + d));
  }

  private void initListeners() {

    // Hides the bar once loading reaches 100, shows it for any lower value, and updates its
    // position either way.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
          if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
          } else {
            progressBar.setVisibility(View.VISIBLE);
          }
          progressBar.setProgress(newProgress);
        }
      }
    });

    // Downloads are handed to whatever app handles the URL through a view intent rather than being
    // saved by the WebView.
    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    });

    // Every clicked link loads in this same WebView and returns true, so navigation stays in the
    // activity and builds the history that onKeyDown walks back through.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
    
    
    // Registering the button makes onCreateContextMenu run for it, and the click listener opens
    // that menu on a normal tap rather than only on a long press.
    View btn_right = findViewById(R.id.btn_right);
    registerForContextMenu(btn_right);
    btn_right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        view.showContextMenu();
      }
    });

  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Item ids 0 to 4 are the switch cases in onContextItemSelected, so the order here must stay
    // in step with them.
    menu.setHeaderTitle("分享到");
    menu.add(0, 0, 0, "微信好友");
    menu.add(0, 1, 0, "微信朋友圈");
    menu.add(0, 2, 0, "微信收藏");
    menu.add(0, 3, 0, "QQ");
    menu.add(0, 4, 0, "QQ空间");
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    
    // Until the page data has arrived there is nothing to share, so the selection is consumed
    // without action.
    if (topicPic == null) {
      return true;
    }
    // Every share target receives the page url with the dlapp=1 parameter appended.
    String url = topicPic.url + "&dlapp=1";
    switch (item.getItemId()) {
    case 0:
      {
        // The three Wechat cases differ only in platform class: each checks isValid first and
        // shows an error toast otherwise, and shares a web page whose image is the file path
        // FileUtil derives from the picture url.
        Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
        if (platform.isValid()) {
          Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
          wechatShareParams.title = topicPic.title;
          wechatShareParams.text = topicPic.desc;
          wechatShareParams.url = url;
          wechatShareParams.imagePath = FileUtil.urlToFilename(topicPic.pic);
          wechatShareParams.shareType = Platform.SHARE_WEBPAGE;
          platform.setPlatformActionListener(new WmWeiboActionListener());
          platform.share(wechatShareParams);
        } else {
          ToastUtil.showErrorToast("微信未安装或版本过低");
        }
        break;
      }
    case 1:
      {
        Platform platform = ShareSDK.getPlatform(this, WechatMoments.NAME);
        if (platform.isValid()) {
          WechatMoments.ShareParams wmShareParams = new WechatMoments.ShareParams();
          wmShareParams.title = topicPic.title;
          wmShareParams.text = topicPic.desc;
          wmShareParams.url = url;
          wmShareParams.imagePath = FileUtil.urlToFilename(topicPic.pic);
          wmShareParams.shareType = Platform.SHARE_WEBPAGE;
          platform.setPlatformActionListener(new WmWeiboActionListener());
          platform.share(wmShareParams);
        } else {
          ToastUtil.showErrorToast("微信未安装或版本过低");
        }
        break;
      }
    case 2:
      {
        Platform platform = ShareSDK.getPlatform(this, WechatFavorite.NAME);
        if (platform.isValid()) {
          WechatFavorite.ShareParams wfShareParams = new WechatFavorite.ShareParams();
          wfShareParams.title = topicPic.title;
          wfShareParams.text = topicPic.desc;
          wfShareParams.url = url;
          wfShareParams.imagePath = FileUtil.urlToFilename(topicPic.pic);
          wfShareParams.shareType = Platform.SHARE_WEBPAGE;
          platform.setPlatformActionListener(new WmWeiboActionListener());
          platform.share(wfShareParams);
        } else {
          ToastUtil.showErrorToast("微信未安装或版本过低");
        }
        break;
      }
      case 3:
      {
        Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
        if (platform.isValid()) {
          QQ.ShareParams qqShareParams = new QQ.ShareParams();
          qqShareParams.title = topicPic.title;
          qqShareParams.text = topicPic.desc;
          // QQ takes the link in titleUrl and sets no share type.
          qqShareParams.titleUrl = url;
          qqShareParams.imagePath =  FileUtil.urlToFilename(topicPic.pic);
          
          platform.setPlatformActionListener(new WmWeiboActionListener());
          platform.share(qqShareParams);
        } else {
          ToastUtil.showErrorToast("QQ未安装或版本过低");
        }
        break;
      }
    case 4:
      {
        Platform platform = ShareSDK.getPlatform(this, QZone.NAME);
        // Newlines are stripped from the description in place, so later shares from this screen
        // also get the stripped text. Unlike the other cases there is no isValid check, and the
        // image is passed by its remote url rather than a file path.
        topicPic.desc = topicPic.desc.replaceAll("\n", "");
        QZone.ShareParams qzoneParams = new QZone.ShareParams();
        qzoneParams.title = topicPic.title;
        qzoneParams.text = topicPic.desc;
        qzoneParams.titleUrl = url;
        qzoneParams.siteUrl = url;
        qzoneParams.imageUrl = topicPic.pic;
        qzoneParams.site = getResources().getString(R.string.app_name);
        platform.setPlatformActionListener(new WmWeiboActionListener());
        platform.share(qzoneParams);
        break;
      }
    }
    return true;
  }

  private void startTask() {
    // Does nothing when the "id" extra is missing or empty, leaving topicPic null and the page
    // blank.
    String id = getIntent().getStringExtra("id");
    if (id != null && id.length() > 0) {
      TopicArticleGgetTask task =
          new TopicArticleGgetTask(this, new TopicArticleGgetTask.TopicArticleGetRequest(id),
              new AbsTask.OnTaskCompleteListener<TopicPic>() {

                @Override
                public void onComplete(TopicPic result) {
                  // The result becomes the field read by the share menu, then the page is loaded
                  // from it.
                  topicPic = result;
                  loadUrl();
                }
              });
      task.start();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back steps through WebView history first; only when there is none does the default handling
     // take over.
     if((event.getKeyCode()==KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
       webView.goBack();
       return true;  
      }  
     return super.onKeyDown(keyCode, event);
  }
}
