package com.jalvovik.weimi.activity;

import com.jalvovik.weimi.R;

/**
 * The app wall: the web page of the "url" extra, in its own layout.
 */
public final class AppWallActivity extends WebActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_appwall;
	}
}
