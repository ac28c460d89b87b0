package com.jalvovik.weimi.application;

/**
 * App version, set at start from the package, and the newer version the update check reports.
 */
public final class WeimiPreferences {

	public static String version;
	public static String newVersion;
}
