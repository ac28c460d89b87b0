package com.jalvovik.weimi.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.jalvovik.weimi.abs.ActivityInterface;
import com.jalvovik.weimi.bean.BaguaType;
import com.jalvovik.weimi.result.ProvinceAndUniversityResult;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.service.WeimiServiceConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeimiApplication extends Application {

	private static WeimiApplication instance;

	/**
	 * Live activities by class name; AbsActivity and AbsFragmentActivity keep it up to date.
	 */
	public static Map<String, Activity> activities = new HashMap<String, Activity>();
	public static UserLoopResult userLoopResult;
	public static ProvinceAndUniversityResult provinceAndUniversity;
	public static String[] questions;
	public static String[] hotags;
	public static String[] scoretags;
	public static ArrayList<BaguaType> baguaTypes;
	public static boolean isVerticalScrolling;
	public static boolean isHorizontalScrolling;

	@Override
	public void onCreate() {
		// First, because PreferencesUtil and the managers read it as their Context.
		instance = this;
		super.onCreate();
		try {
			WeimiPreferences.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkDir();
	}

	public static WeimiApplication getInstance() {
		return instance;
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The cache directory, ending in "/": on external storage when mounted, else the internal one.
	 */
	public static String getCachePath() {
		File dir = hasSdCard() ? instance.getExternalCacheDir() : null;
		if (dir == null)
			dir = instance.getCacheDir();
		return dir.getAbsolutePath() + "/";
	}

	public static void checkDir() {
		new File(getCachePath()).mkdirs();
	}

	/**
	 * The push client id: from the bound WeimiService, else as the service last stored it.
	 */
	public static String getIgexinId() {
		if (WeimiServiceConnection.weimiAIDL != null) {
			try {
				return WeimiServiceConnection.weimiAIDL.getIgexin_id();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return PreferenceManager.getDefaultSharedPreferences(instance).getString("service_igexin_id", "");
	}

	@SuppressWarnings("unchecked")
	public static <A extends Activity> A getActivity(Class<A> cls) {
		return (A) activities.get(cls.getName());
	}

	/**
	 * Finishes every registered activity. Works on a copy, since onDestroy removes entries.
	 */
	public static void finishActivities() {
		for (Activity activity : new ArrayList<Activity>(activities.values())) {
			if (activity instanceof ActivityInterface)
				((ActivityInterface) activity).setHasFinishAnimation(true);
			activity.finish();
		}
	}
}
