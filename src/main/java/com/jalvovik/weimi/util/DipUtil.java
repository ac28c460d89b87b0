/*
 * Converts dp values to pixels and reports the screen size, all read from the application's
 * current display metrics.
 */
package com.jalvovik.weimi.util;

import com.jalvovik.weimi.application.WeimiApplication;

public final class DipUtil {

	public static int getIntDip(final float value){
		// Truncates toward zero rather than rounding: at density 1.5, 10 dp gives 15.0 and returns
		// 15, but 7 dp gives 10.5 and returns 10.
		return (int) getFloatDip(value);
	}
	
	public static float getFloatDip(final float value){
		return value * (
				WeimiApplication.getInstance().getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(){
		return WeimiApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(){
		return WeimiApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}
	
}
