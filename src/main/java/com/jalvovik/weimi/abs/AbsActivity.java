/*
 * Base activity that registers itself in WeimiApplication.activities, reports resume and pause to
 * MobclickAgent, and sends the volume keys to the music stream. The hasFinishAnimation flag gates
 * finishing, activity launches and non-volume key handling. It is cleared in onStop and set only
 * through setHasFinishAnimation, while onStart passes this activity to a new
 * FinishAnimationThread. While the flag is false, finish, startActivity and startActivityForResult
 * do nothing.
 */
package com.jalvovik.weimi.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.DestoryUtil;

public abstract class AbsActivity extends Activity implements ActivityInterface{

	protected AudioManager audio ;
	public boolean hasFinishAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keyed by class name, so a second instance of the same class overwrites the first entry,
		// and onDestroy removes that name whichever instance it holds.
		WeimiApplication.activities.put(this.getClass().getName(), this);
		super.onCreate(savedInstanceState);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		new FinishAnimationThread(this).start();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hasFinishAnimation = false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true so the key counts as handled: volume keys always are, and any other key
		// is swallowed without reaching the platform while hasFinishAnimation is false.
		boolean finishActivity =  true;
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			if(hasFinishAnimation)
				finishActivity =  super.onKeyDown(keyCode, event);
		}
		return finishActivity;
	}
	
	@Override
	public void startActivity(Intent intent) {
		if(hasFinishAnimation){
			// If the target is already running in this task, the activities above it are closed
			// instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			super.startActivity(intent);
		}
		
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(hasFinishAnimation){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public void finish() {
		if(hasFinishAnimation)
			super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WeimiApplication.activities.remove(this.getClass().getName());
		DestoryUtil.onDestory(this);
	}
	
	@Override
	public void setHasFinishAnimation(boolean hasFinishAnimation) {
		this.hasFinishAnimation = hasFinishAnimation;
	}
}
