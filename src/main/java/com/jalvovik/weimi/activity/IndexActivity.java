/*
 * Implements the sign-in screen: on creation it initializes the push MessageManager, binds
 * WeimiService through a shared connection (unbound in onDestroy), and on first run launches
 * GuideActivity for a result. Choosing a provider stores its name in oauth_type and starts that
 * provider's helper. onActivityResult uses oauth_type to route the returned result to the matching
 * helper. Every helper reports to completeListener, which runs UserOauthLoginNoEmailTask. That
 * task's result either stores the user and opens TabHostActivity or opens RegInviteActivity.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsAuthHelper;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.authhelper.QQHelper;
import com.jalvovik.weimi.authhelper.RenrenHelper;
import com.jalvovik.weimi.authhelper.SinaHelper;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.task.user.oauth.UserOauthLoginNoEmailTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;

public final class IndexActivity extends AbsActivity {

	private TextView txtQQ;
	/**
	 * Starts as an empty string, so the equals checks in onActivityResult do not throw before any
	 * provider has been chosen.
	 */
	private String oauth_type = "";
	/**
	 * The same connection object is passed to bindService and to unbindService, so the unbind in
	 * onDestroy matches the bind made in onCreate.
	 */
	private ServiceConnection conn = WeimiServiceConnection.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		MessageManager.getInstance().initialize(getApplicationContext());
		init();
		initListeners();
		Intent intent = new Intent(getApplicationContext(), WeimiService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept across recreation so that a result arriving after the activity is rebuilt still
		// reaches the helper for the chosen provider.
		outState.putString("oauth_type", oauth_type);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("oauth_type"))
			oauth_type = savedInstanceState.getString("oauth_type");
	}

	private RenrenHelper renrenHelper;
	/**
	 * The Sina and QQ helpers are static and are the only helpers onActivityResult forwards to;
	 * the Renren helper is an instance field.
	 */
	private static SinaHelper sinaHelper;
	private static QQHelper qqHelper;

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// 1 * 10000 is the request code init uses for GuideActivity, and the shortcut flag makes
		// this branch run at most once. If the flag is already set, a guide result falls through
		// to the oauth_type checks, which do nothing while oauth_type is still empty.
		if (requestCode == 1 * 10000 && !PreferencesUtil.readBooleanPreferences("shortcut", false)) {
			PreferencesUtil.writeBooleanPreferences("shortcut", true);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));// 快捷方式的标题
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);// 快捷方式的图标
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// The shortcut opens LogoActivity as a launcher entry point, not this screen.
			Intent intent = new Intent(getApplicationContext(), LogoActivity.class);// 下次进入的类
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcut);
			MobclickAgent.onEvent(getApplicationContext(), "login");
		} else if (oauth_type.equals("weibo") && sinaHelper != null) {
			sinaHelper.authorizeCallBack(requestCode, responseCode, data, completeListener);
		} else if (oauth_type.equals("qq") && qqHelper != null) {
			qqHelper.authorizeCallBack(requestCode, responseCode, data, completeListener);
		}
	}

	/**
	 * Both overloads end in startLogin; the four-argument form passes null for the three token
	 * fields.
	 */
	AbsAuthHelper.OnAuthCompleteListener completeListener = new AbsAuthHelper.OnAuthCompleteListener() {
		@Override
		public void onLoginComplete(User loginuser, String oauth_token, String oauth_username, String oauth_id) {
			startLogin(loginuser, oauth_token, oauth_username, oauth_id,null,null,null);
		}

		@Override
		public void onLoginComplete(User loginuser, String oauth_token, String oauth_username, String oauth_id,String token_type, String mac_key, String mac_algorithm) {
			startLogin(loginuser, oauth_token, oauth_username, oauth_id,token_type,mac_key,mac_algorithm);
		}

		private void startLogin(final User loginuser, String oauth_token, String oauth_username, String oauth_id,String token_type, String mac_key, String mac_algorithm) {
			// Clearing the helpers means a later activity result fails the null checks in
			// onActivityResult and is not sent to a finished login attempt.
			sinaHelper = null;
			renrenHelper = null;
			qqHelper = null;
			// oauth_type is read here, when the login starts, so it must still hold the provider
			// that produced this token.
			UserOauthLoginNoEmailTask task = new UserOauthLoginNoEmailTask(IndexActivity.this, new UserOauthLoginNoEmailTask.UserOauthLoginNoEmailRequest(oauth_type, oauth_token, oauth_id), new AbsTask.OnTaskCompleteListener<User>() {
				@Override
				public void onComplete(User user) {
					hasFinishAnimation = true;
					// When is_register is false, the returned user is saved as the session and the
					// tab screen replaces this one. Otherwise RegInviteActivity opens with the uid
					// and, if present, the provider's user, and this screen stays on the back
					// stack.
					if (!user.is_register) {
						User registeredUser = user;
						SessionUtil.writePreferencesUser(registeredUser);
						Intent intent = new Intent(IndexActivity.this, TabHostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(IndexActivity.this, RegInviteActivity.class);
                        intent.putExtra("uid",  user.id);
						if(loginuser != null)
							intent.putExtra("user", loginuser);
						startActivity(intent);
					}
				}
			});
			// The request object the task built is fetched back so the token fields can be filled
			// in before start.
			UserOauthLoginNoEmailTask.UserOauthLoginNoEmailRequest request = (UserOauthLoginNoEmailTask.UserOauthLoginNoEmailRequest) task.request;
			
			// token_type alone decides the case: either all three MAC fields are copied, or all
			// three are cleared. For example, the four-argument callback gives null and leaves
			// none set.
			if(token_type != null){
				request.token_type = token_type;
				request.mac_key = mac_key;
				request.mac_algorithm = mac_algorithm;
			} else {
				request.mac_algorithm = null;
				request.mac_key = null;
				request.token_type = null;
			}
			
			task.start();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the whole process only when hasFinishAnimation is set and the
		// launching intent's "type" extra is true or absent (the default is true). Otherwise the
		// default back handling runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (hasFinishAnimation) && (getIntent().getBooleanExtra("type", true))) {
			finish();
			overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void init() {
		// While the "guide" preference is false, the guide is shown and its result is handled in
		// onActivityResult under code 10000.
		if (!PreferencesUtil.readBooleanPreferences("guide", false)) {
			hasFinishAnimation = true;
			startActivityForResult(new Intent(this, GuideActivity.class), 1 * 10000);
			MobclickAgent.onEvent(getApplicationContext(), "welcome");
		}
		txtQQ = (TextView) findViewById(R.id.qq);
		txtQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initListeners() {
		// One listener serves all four login views and dispatches on the clicked view's id.
		View.OnClickListener loginOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.weibo:
					oauth_type = "weibo";
					sinaHelper = new SinaHelper(IndexActivity.this, completeListener);
					sinaHelper.login();
					MobclickAgent.onEvent(getApplicationContext(), "clickbind");
					break;
				case R.id.renren:
					oauth_type = "renren";
					renrenHelper = new RenrenHelper(IndexActivity.this, completeListener);
					renrenHelper.login();
					MobclickAgent.onEvent(getApplicationContext(), "clickbind");
					break;
				case R.id.qq:
					// QQ login needs confirmation. oauth_type and the helper change only on the
					// positive button, so cancelling keeps the previous choice.
					Dialog qqDialog = new AlertDialog.Builder(IndexActivity.this).setMessage("QQ登录无法查看好友八卦，建议使用微博或人人登陆，确认使用QQ登录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									oauth_type = "qq";
									qqHelper = new QQHelper(IndexActivity.this, completeListener);
									qqHelper.login();
									MobclickAgent.onEvent(getApplicationContext(), "clickbind");
								}
							}).setNegativeButton("取消", null).create();
					qqDialog.setCanceledOnTouchOutside(true);
					qqDialog.show();
					break;
				case R.id.email:
					// Email login leaves oauth_type unchanged and is handled entirely by
					// EmailLoginActivity.
					startActivity(new Intent(IndexActivity.this, EmailLoginActivity.class));
					break;
				}
			}
		};
		findViewById(R.id.weibo).setOnClickListener(loginOnClickListener);
		findViewById(R.id.renren).setOnClickListener(loginOnClickListener);
		findViewById(R.id.email).setOnClickListener(loginOnClickListener);
		// txtQQ is assigned in init, so onCreate must call init before initListeners.
		txtQQ.setOnClickListener(loginOnClickListener);
	}
	
}
