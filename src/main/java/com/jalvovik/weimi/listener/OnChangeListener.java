/*
 * Declares four callbacks, each given a Fragment, named for resume, pause, stop and start.
 */
package com.jalvovik.weimi.listener;

import android.support.v4.app.Fragment;

public interface OnChangeListener {

	public void onResume(Fragment fragment);
	
	public void onPause(Fragment fragment);
	
	public void onStop(Fragment fragment);
	
	public void onStart(Fragment fragment);
}
