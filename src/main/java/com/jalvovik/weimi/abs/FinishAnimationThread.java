package com.jalvovik.weimi.abs;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Started in onStart: once the opening transition is over (500 ms), lets the activity navigate
 * again by setting hasFinishAnimation on the UI thread.
 */
class FinishAnimationThread extends Thread {

	private final WeakReference<Activity> activity;

	FinishAnimationThread(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	@Override
	public void run() {
		try {
			sleep(500);
		} catch (InterruptedException e) {
			return;
		}
		final Activity a = activity.get();
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ActivityInterface) a).setHasFinishAnimation(true);
				}
			});
		}
	}
}
