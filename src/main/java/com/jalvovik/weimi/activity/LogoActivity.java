/*
 * Shows a full-screen logo, starts WeimiService, starts the location manager and sound pool, then
 * after two seconds opens either IndexActivity or TabHostActivity depending on whether a session
 * exists. The back key is ignored while the logo is shown. test builds a TabHostActivity intent
 * with type and id extras and sends it as a notification.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.manager.MyLocationManager;
import com.jalvovik.weimi.manager.MyNotificationManager;
import com.jalvovik.weimi.manager.SoundSpoolManager;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.util.SessionUtil;

public final class LogoActivity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundResource(R.drawable.logo);
		setContentView(view);
		// The service is started rather than bound; IndexActivity later binds to the same service
		// class.
		startService(new Intent(this,WeimiService.class));
		init();
		// The delay is 2000 ms, posted on the logo view, and is the only path out of this screen
		// because back is swallowed.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				toMain();
			}
		}, 2000);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init() {
		MyLocationManager.start(false);
		SoundSpoolManager.initSoundPool();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the splash cannot be dismissed early.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both branches set the flag, play the same transition and finish; only the target activity
	 * differs.
	 */
	private void toMain() {
		if (!SessionUtil.isLogin()) {
			hasFinishAnimation = true;
			startActivity(new Intent(this, IndexActivity.class));
			overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
			finish();
		} else {
			hasFinishAnimation = true;
			startActivity(new Intent(this, TabHostActivity.class));
			overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
			finish();
		}
	}
	
	/**
	 * Every action except "topic" and "near" attaches content as the "id" extra. With the fixed
	 * values here, "article" gets id "36" and the notification text is "test".
	 */
	protected void test(){
		String action = "article";
		String content= "36";
		String subtitle = "test";
		Intent intent = new Intent(this, TabHostActivity.class);
		intent.putExtra("type", action);
		// CLEAR_TOP with RESET_TASK_IF_NEEDED makes the notification bring up the existing
		// TabHostActivity task instead of stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (action.equals("feed")) {
			intent.putExtra("id", content);
		} else if (action.equals("miyu")) {
			intent.putExtra("id", content);
		} else if (action.equals("topic")) {
		} else if (action.equals("topic_show")) {
			intent.putExtra("id", content);
		} else if (action.equals("near")) {
		} else if (action.equals("man")) {
			intent.putExtra("id", content);
		} else if (action.equals("user")) {
			intent.putExtra("id", content);
		} else if (action.equals("article")) {
			intent.putExtra("id", content);
		} 
		MyNotificationManager.sendNotification(subtitle, intent);
	}
	
}
