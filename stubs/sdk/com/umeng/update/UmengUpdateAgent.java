// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent: a check compares the app's versionName with
// the latest published version kept in `latest` (null: none published) and answers on the UI thread:
// status 0 with that version when it is newer, otherwise status 1 ("no update").
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int HAS_UPDATE = 0;
	private static final int NO_UPDATE = 1;
	/** The latest published version, such as "1.1"; null means none is published. */
	public static String latest;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null)
			return;
		final UpdateResponse response = new UpdateResponse();
		response.version = latest;
		final int status;
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			status = latest != null && newer(latest, current) ? HAS_UPDATE : NO_UPDATE;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(status, status == HAS_UPDATE ? response : null);
			}
		});
	}

	/** Whether version a is newer than b, part by part as numbers: "1.10" is newer than "1.9". */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p > q;
		}
		return false;
	}
}
