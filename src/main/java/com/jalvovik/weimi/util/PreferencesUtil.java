/*
 * Wraps the application's default SharedPreferences in one static instance created at class load.
 * It adds typed read and write helpers, a once-per-version prompt flag, and rank prompt checks
 * that compare rank values from WeimiApplication.userLoopResult with stored timestamps. Every
 * write uses commit, which writes on the calling thread and returns whether it succeeded.
 * setRankSelected records the timestamps that isShowRankPrompt and isShowRankTabPrompt compare
 * against.
 */
package com.jalvovik.weimi.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvovik.weimi.application.WeimiApplication;

import java.util.Map;

public final class PreferencesUtil {

	private static SharedPreferences preferences = 
		PreferenceManager.getDefaultSharedPreferences(WeimiApplication.getInstance());
	
	public static SharedPreferences getPreferences(){
		return preferences;
	}
	
	public static boolean hasPromptShown(final int version){
		final String key = "promet"+version;
		// Only the first call for a given version returns false, and that call also marks the key;
		// for example, version 3 uses the key "promet3".
		if(!preferences.getBoolean(key, false)){
			preferences.edit().putBoolean(key, true).commit();
			return false;
		}
		return true;
	}
	
	public static boolean isShowRankPrompt(final String id, final long time){
		// An id that was never selected reads as 0, so any positive time shows the prompt.
		return time > preferences.getLong("rank"+id, 0);
	}
	
	public static boolean isShowRankPrompt(final String id){
		// Returns false when no loop result is loaded or the id has no rank entry; otherwise it
		// makes the same comparison as the two-argument overload.
		return WeimiApplication.userLoopResult != null && 
			WeimiApplication.userLoopResult.ranks.containsKey(id) && WeimiApplication.userLoopResult.ranks.get(id) 
			> preferences.getLong("rank"+id, 0);
	}
	
	public static boolean isShowRankTabPrompt(){
		if(WeimiApplication.userLoopResult != null)
		for (final Map.Entry<String, Long> param : WeimiApplication.userLoopResult.ranks.entrySet()) {
			// An entry shows the tab prompt only if it is newer than both its own stamp and the
			// global "rank" stamp. With ranks {a: 1000}, "ranka" at 0 and "rank" at 500, this
			// returns true. Once setRankSelected on any id writes a later time to "rank", it
			// returns false.
			if(param.getValue() > preferences.getLong("rank"+param.getKey(), 0) && 
					param.getValue() > preferences.getLong("rank", 0)){
				return true;
			}
		}
		return false;
	}
	
	public static void setRankSelected(final String id){
		final SharedPreferences.Editor editor = preferences.edit();  
		final long s = System.currentTimeMillis();
		editor.putLong("rank"+id, s); 
		editor.putLong("rank", s); 
		editor.commit();
	}
	
	public static void clear(){
		final SharedPreferences.Editor editor = preferences.edit();  
		// Removes every key, including the session fields.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 删除含有key的sharedPreference
	 * 
	 * @param key
	 */
	public static boolean deletePreferences(final String key) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		return editor.commit();
	}
	
	/**
	 * 从preferences中读取持久化字符串
	 * 
	 * @param key
	 */
	public static String readStringPreferences(final String key) {
		return preferences.getString(key, "");
	}

	/**
	 * 从preferences中读取持久化数据
	 * 
	 * @param key
	 */
	public static Long readLongPreferences(final String key) {
		return preferences.getLong(key, 0);
	}
	
	/**
	 * 从perferences中读取int整型数值
	 * @param key
	 * @param defaultVal
	 */
	public static int readIntPreferences(final String key , final int defaultVal){
		return preferences.getInt(key, defaultVal);
	}
	
	/**
	 * 从perferences中读取String字符串
	 * @param key
	 * @param defaultVal
	 */
	public static String readStringPreferences(final String key , final String defaultVal){
		return preferences.getString(key, defaultVal);
	}
	
	/**
	 * 从perferences中读取boolean类型
	 * @param key
	 * @param defaultVal
	 */
	public static boolean readBooleanPreferences(final String key , final boolean defaultVal){
		return preferences.getBoolean(key, defaultVal);
	}
	
	/**
	 * String写入preferences
	 * @param key
	 *            配置名称
	 * @param value
	 *            缓存内容
	 */
	public static boolean writeStringPreferences(final String key, final String value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	/**
	 * Long写入preferences
	 * @param key
	 *            配置名称
	 * @param value
	 *            缓存内容
	 */
	public static boolean writeLongPreferences(final String key, final Long value) {
		final SharedPreferences.Editor editor = preferences.edit();
		// value is unboxed, so a null Long throws NullPointerException; the same holds for
		// writeIntPreferences.
		editor.putLong(key, value);
		return editor.commit();
	}
	
	/**
	 * Int写入preferences
	 * @param key 持久化字符串
	 * @param value 缓存内容
	 */
	public static boolean writeIntPreferences(final String key , final Integer value){
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * boolean写入preferences
	 * @param key 持久化字符串
	 * @param value 缓存内容
	 */
	public static boolean writeBooleanPreferences(final String key, final boolean value){
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
}
