/*
 * Shows two photos and a score with a comment, all taken from intent extras, and shares a
 * screenshot of the screen to a chosen social platform. A share-button click goes through
 * ShareListener.onStart to startShare. startShare switches the layout into its shareable form and,
 * in a later UI-thread task, saves the root view's drawing cache as a JPEG, shows a progress
 * dialog and hands the image to the platform. A platform callback, a failed install check or a
 * cancelled dialog then calls stopShare, which restores the layout and clears isSharing. isSharing
 * keeps a second share from starting while one is running.
 */
package com.jalvovik.weimi.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.ImageLoaderManager;
import com.jalvovik.weimi.result.CoupleRateResult;
import com.jalvovik.weimi.task.CoupleRateTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.io.File;
import java.util.HashMap;

public final class PhotoTest2Activity extends AbsActivity implements View.OnClickListener {

	private ImageView imgFemale;
	private ImageView imgMale;
	private View ellipse;
	private View logo;
	private View shareLay;
	private View codeLay;
	private View root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_test_2);
		// init must run first, because the pre-draw listener set up in initListeners reads
		// imgFemale and imgMale.
		init();
		initListeners();
		
		// Initialises the sharing SDK here, before any click can reach ShareSDK.getPlatform in
		// startShare.
		ShareSDK.initSDK(getApplicationContext());
	}

	private void init() {
		imgFemale = (ImageView)findViewById(R.id.imgFemale);
		imgMale = (ImageView)findViewById(R.id.imgMale);
		TextView txtScore = (TextView)findViewById(R.id.txtScore);
		TextView txtComment = (TextView)findViewById(R.id.txtComment);
		
		ellipse = findViewById(R.id.ellipse);
		logo = findViewById(R.id.logo);
		codeLay = findViewById(R.id.codeLay);
		shareLay = findViewById(R.id.shareLay);
		root = findViewById(R.id.root);
		
		// The intent must carry both "request" and "score" extras. If either is missing,
		// getSerializableExtra returns null and the field access below throws.
		CoupleRateTask.CoupleRateRequest request = (CoupleRateTask.CoupleRateRequest)getIntent().getSerializableExtra("request");
		AsyncImageManager.loadFromSdcard(imgFemale, request.female_pic.getPath());
		AsyncImageManager.loadFromSdcard(imgMale, request.male_pic.getPath());
		
		CoupleRateResult rate = (CoupleRateResult)getIntent().getSerializableExtra("score");
		// Appends a unit suffix to the number, so a score of 85 shows as "85 分".
		txtScore.setText(rate.score + " 分");
		txtComment.setText(rate.comment);
		
		// Created before any click can arrive, because onClick dereferences shareListener
		// directly.
		shareListener = new ShareListener();
	}
	
	protected void initListeners() {
		findViewById(R.id.weixi_friend).setOnClickListener(this);
		findViewById(R.id.weixi_friends).setOnClickListener(this);
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.renren).setOnClickListener(this);
		
		imgFemale.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Unregisters itself at once, so the sizing below runs only on the first pre-draw.
				imgFemale.getViewTreeObserver().removeOnPreDrawListener(this);
				// Each photo becomes a square whose side is half the screen width minus
				// DipUtil.getIntDip(20f). On a 1080 px screen where that call returns 60, the side
				// is 540 - 60 = 480 px.
				int width = (getResources().getDisplayMetrics().widthPixels >> 1) - DipUtil.getIntDip(20f);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgFemale.getLayoutParams();
				params.height = width;
				params.width = width;
				imgFemale.setLayoutParams(params);
				
				params = (RelativeLayout.LayoutParams) imgMale.getLayoutParams();
				params.height = width;
				params.width = width;
				imgMale.setLayoutParams(params);
				
				// Returning false cancels this draw pass, so the next pass uses the new square
				// sizes.
				return false;
			}
		});
	}
	
	/**
	 * True from startShare until stopShare resets it. Taps made during a share are ignored.
	 */
	private boolean isSharing;
	/**
	 * Replaced by showDialog on every share and dismissed in stopShare.
	 */
	private Dialog dialog;
	private ShareListener shareListener;
	
	private void startShare(final View view) {
		if(!isSharing) {
			isSharing = true;
			
			// Hides the share buttons and ellipse and shows the logo and code area, so the
			// screenshot holds the branded layout and no controls.
			ellipse.setVisibility(View.GONE);
			logo.setVisibility(View.VISIBLE);
			codeLay.setVisibility(View.VISIBLE);
			shareLay.setVisibility(View.GONE);
			
			// The capture runs later on the UI thread, after this click handler returns, so the
			// drawing cache reflects the view changes above.
			root.post(new Runnable() {
				@Override
				public void run() {
					String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/camera/";
					File file = new File(path);
					
					// When the camera folder exists, the image gets a new name there, such as
					// DCIM/camera/<millis>.jpg. Otherwise it goes to a fixed upload.jpg under the
					// cache path and is overwritten on every share.
					if(file.exists()) {
						path += System.currentTimeMillis() + ".jpg";
					} else {
						path = WeimiApplication.getCachePath() + "/upload.jpg";
					}
					
					showDialog();
					// The drawing cache is enabled only for this save, then destroyed to release
					// its bitmap.
					root.setDrawingCacheEnabled(true);
					ImageLoaderManager.saveBitmapToFile(path, root.getDrawingCache());
					root.setDrawingCacheEnabled(false);
					root.destroyDrawingCache();
					
					switch(view.getId()) {
					case R.id.weixi_friend: {
						Platform wechatpf = ShareSDK.getPlatform(PhotoTest2Activity.this, Wechat.NAME);
						// An invalid platform shows an error toast. stopShare then restores the
						// layout and dismisses the dialog, and the return skips sharing.
						if(!wechatpf.isValid()) {
							ToastUtil.showErrorToast("微信未安装或版本过低");
							stopShare();
							return;
						}
						
						Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
						wechatShareParams.imagePath = path;
						wechatShareParams.shareType = Platform.SHARE_IMAGE;
						
						// The listener is attached before share so that completion, cancel and
						// error all end in stopShare.
						wechatpf.setPlatformActionListener(shareListener);
						wechatpf.share(wechatShareParams);
						break;
					}
					case R.id.weixi_friends: {
						Platform wmpf = ShareSDK.getPlatform(PhotoTest2Activity.this, WechatMoments.NAME);
						if(!wmpf.isValid()) {
							ToastUtil.showErrorToast("微信未安装或版本过低");
							stopShare();
							return;
						}
						
						WechatMoments.ShareParams wmShareParams = new WechatMoments.ShareParams();
						wmShareParams.imagePath = path;
						wmShareParams.shareType = Platform.SHARE_IMAGE;
						
						wmpf.setPlatformActionListener(shareListener);
						wmpf.share(wmShareParams);
						break;
					}
					case R.id.sina: {
						SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
						sp.text = "#夫妻相大测试# 下载薇蜜APP，测测两个人的夫妻相指数！下载地址：http://www.app-download.example/app?from=fqxweiboshare";
						sp.imagePath = path;
						
						Platform weibo = ShareSDK.getPlatform(PhotoTest2Activity.this, SinaWeibo.NAME);  
						weibo.setPlatformActionListener(shareListener);
						weibo.share(sp);
						break;
					}
					case R.id.renren: {
						// Sends a title, text, comment and link along with the image path.
						Renren.ShareParams sp = new Renren.ShareParams();
						sp.imagePath = path;
						sp.title = "薇蜜-闺蜜姐妹必备，匿名八卦神器";
						sp.text = "闺蜜姐妹专属私密分享，匿名点评八卦爆料社区。一个可以点评男盆友的闺蜜应用……";
						sp.comment = "#夫妻相大测试# 下载薇蜜APP，测测两个人的夫妻相指数！下载地址：http://www.app-download.example/app?from=fqxrenrenshare";
						sp.titleUrl = "http://www.app-download.example/app?from=fqxrenrenshare";
						
						Platform renren = ShareSDK.getPlatform(PhotoTest2Activity.this, Renren.NAME);
						renren.setPlatformActionListener(shareListener);
						renren.share(sp);
						break;
					}
					}
				}
			});
		}
	}
	
	private void stopShare() {
		// When the activity is finishing, nothing is reset, including isSharing and the dialog.
		if (!isFinishing()) {
			isSharing = false;
			
			ellipse.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
			codeLay.setVisibility(View.GONE);
			shareLay.setVisibility(View.VISIBLE);
			
			if (dialog != null && dialog.isShowing()) {
				// Any exception from dismiss is swallowed, so the layout reset above still stands.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
	
	private void showDialog() {
		// Builds a new dialog each time and overwrites the previous reference.
		dialog = new Dialog(this, R.style.transparent_dialog);
		dialog.setContentView(R.layout.progress);
		TextView text1 = (TextView)dialog.findViewById(android.R.id.text1);
		text1.setText("分享中");
		// Touches outside the dialog do not cancel it, but a cancel such as the back key runs
		// stopShare.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				stopShare();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// All four share buttons share this handler. The id of v later picks the platform inside
		// startShare.
		shareListener.onStart(v);
	}
	
	/** 分享平台监听器，当分享完成后会收到完成回调 */
	public final class ShareListener extends WmWeiboActionListener {
		public void onStart(View v) {
			startShare(v);
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			// Each callback keeps the base-class handling and then restores the screen through
			// stopShare.
			super.onCancel(arg0, arg1);
			stopShare();
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			super.onComplete(arg0, arg1, arg2);
			stopShare();
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			super.onError(arg0, arg1, arg2);
			stopShare();
		}
	}
	
}
