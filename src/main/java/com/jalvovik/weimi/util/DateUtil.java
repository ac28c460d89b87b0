package com.jalvovik.weimi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	/**
	 * Callers pass seconds (chat and feed times) or milliseconds (topics); values below 10^11
	 * are taken as seconds.
	 */
	private static long toMillis(long time) {
		return time < 100000000000L ? time * 1000L : time;
	}

	/**
	 * "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else "yyyy年M月d日".
	 */
	public static String getChatTime(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(toMillis(time));
		Calendar now = Calendar.getInstance();
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			pattern = "昨天 HH:mm";
		} else if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日";
		} else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else {
			pattern = "M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
	}

	/**
	 * How long ago: "刚刚", "N分钟前", "N小时前", "N天前", then the date.
	 */
	public static String getCreateTime(long time) {
		long millis = toMillis(time);
		long minutes = (System.currentTimeMillis() - millis) / 60000L;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * The zodiac sign of a birthday; month is 1-based.
	 */
	public static String getConstellation(int month, int day) {
		return day < SIGN_START[month - 1] ? SIGNS[month - 1] : SIGNS[month];
	}
}
