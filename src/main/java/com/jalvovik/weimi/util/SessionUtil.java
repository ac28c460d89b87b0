/*
 * Persists the logged-in User as SESSION_* entries in PreferencesUtil's shared preferences,
 * rebuilds a User from those entries, and logs out by removing them along with cookies and private
 * files. Login state is just the presence of SESSION_ID, so writePreferencesUser, isLogin and
 * getPreferencesUser all hinge on that key. When no session exists, getPreferencesUser sends the
 * user back to IndexActivity, and setPassword and removePassword do the same because they call it.
 */
package com.jalvovik.weimi.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvovik.weimi.activity.IndexActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.DBManager;

/**
 * 会话工具 包括写入本地，读取本地和清空本地
 * 
 */
public final class SessionUtil {

	/**
	 * 持久化用户信息
	 * 
	 * @param user
	 *            用户
	 */
	public static void writePreferencesUser(final User user) {
		final SharedPreferences.Editor editor = PreferencesUtil.getPreferences().edit();

		// putString with a null value removes the key, so saving a user whose id is null leaves
		// isLogin false after the commit.
		editor.putString("SESSION_ID", user.id);
		editor.putString("SESSION_ANONID", user.anonid);
		editor.putInt("SESSION_REGSTEP", user.regstep);
		editor.putString("SESSION_NAME", user.name);
		editor.putString("SESSION_TOPIC_NICKNAME", user.topicnick);
		editor.putString("SESSION_EMAIL", user.email);
		editor.putString("SESSION_AVATAR", user.avatar);
		editor.putString("SESSION_MOBILE", user.mobile);
		editor.putBoolean("SESSION_LOCKED", user.locked);
		editor.putBoolean("SESSION_ENABLED", user.enabled);
		editor.putInt("SESSION_CREATEDAT", user.createdAt);
		editor.putString("SESSION_SPACEURL", user.spaceUrl);
		editor.putBoolean("SESSION_VIRTUAL", user.virtual);
		// removePassword relies on the same rule: a null password drops this key, and getPassword
		// then returns null.
		editor.putString("SESSION_PASSWORD", user.password);
		editor.putBoolean("SESSION_is_invisible", user.is_invisible);
		editor.putString("SESSION_SIGN", user.sign);

		editor.commit();
	}

	/**
	 * 清除缓存用户信息
	 */
	public static void clearUser() {
		final SharedPreferences.Editor editor = PreferencesUtil.getPreferences().edit();

		editor.remove("SESSION_ID");
		editor.remove("SESSION_ANONID");
		editor.remove("SESSION_REGSTEP");
		editor.remove("SESSION_NAME");
		editor.remove("SESSION_TOPIC_NICKNAME");
		editor.remove("SESSION_EMAIL");
		editor.remove("SESSION_AVATAR");
		editor.remove("SESSION_MOBILE");
		editor.remove("SESSION_LOCKED");
		editor.remove("SESSION_ENABLED");
		editor.remove("SESSION_CREATEDAT");
		editor.remove("SESSION_SPACEURL");
		editor.remove("SESSION_VIRTUAL");
		editor.remove("SESSION_PASSWORD");
		editor.remove("SESSION_SIGN");
		editor.remove("SESSION_is_invisible");
		// Also drops weixin_shared, which writePreferencesUser never writes.
		editor.remove("weixin_shared");

		editor.commit();
		

		final Context context = WeimiApplication.getInstance();

	    final DBManager helper = new DBManager(context, "cookie.db", null, 1);
	    helper.clearCookieTable();
		
		// Deletes every file in the app's private files directory, not just session data.
		for (String filename : context.fileList()) {
			context.deleteFile(filename);
		}
	}
	
	public static boolean isLogin(){
		// A null default tells a missing key apart from a stored empty id.
		return PreferencesUtil.getPreferences().getString("SESSION_ID", null) != null;
	}

	/**
	 * 获取登录用户
	 */
	public static User getPreferencesUser() {
		if(isLogin()){
			final SharedPreferences preferences = PreferencesUtil.getPreferences();

			final User user = new User();
			user.id = preferences.getString("SESSION_ID", null);
			user.anonid = preferences.getString("SESSION_ANONID", null);
			user.regstep = preferences.getInt("SESSION_REGSTEP", 0);
			user.name = preferences.getString("SESSION_NAME", null);
			user.topicnick = preferences.getString("SESSION_TOPIC_NICKNAME", null);
			user.email = preferences.getString("SESSION_EMAIL", null);
			user.avatar = preferences.getString("SESSION_AVATAR", null);
			user.mobile = preferences.getString("SESSION_MOBILE", null);
			user.locked = preferences.getBoolean("SESSION_LOCKED", false);
			// enabled defaults to true while the other flags default to false, so a missing key
			// reads as an enabled account.
			user.enabled = preferences.getBoolean("SESSION_ENABLED", true);
			user.createdAt = preferences.getInt("SESSION_CREATEDAT", 0);
			user.spaceUrl = preferences.getString("SESSION_SPACEURL", null);
			user.virtual = preferences.getBoolean("SESSION_VIRTUAL", false);
			user.password= preferences.getString("SESSION_PASSWORD", null);
			user.sign = preferences.getString("SESSION_SIGN", null);
			user.is_invisible = preferences.getBoolean("SESSION_is_invisible", false);
			return user;
		}else{
			// Without a session this logs out. It shows an error toast, clears the stored data,
			// starts IndexActivity in a new cleared task (NEW_TASK is required when starting from
			// the application context), calls WeimiApplication.finishActivities and returns null,
			// so callers must check for null.
			ToastUtil.showErrorToast("账号过期,请重新登录");
			clearUser();
			WeimiApplication.getInstance().startActivity(
					new Intent(WeimiApplication.getInstance() , IndexActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			WeimiApplication.finishActivities();
			return null;
		}
	}

	public static String getLoginUserId() {
		// Unlike getPreferencesUser, a logged-out state just returns "" and does not redirect.
		return isLogin() ? PreferencesUtil.readStringPreferences("SESSION_ID") : "";
	}

	/**
	 * 放入密码
	 * 
	 * @param password
	 */
	public static void setPassword(String password) {
		// Reads the whole user and writes it back, so every SESSION_ field is rewritten, not only
		// the password; when logged out, getPreferencesUser has already redirected and nothing is
		// saved.
		final User user = getPreferencesUser();
		if (user == null) {
			return;
		}
		user.password = password;
		writePreferencesUser(user);
	}

	/**
	 * 获取密码
	 * 
	 * @return String
	 */
	public static String getPassword() {
		// Reads the key directly and returns null when it is absent, with no login check.
		return PreferencesUtil.readStringPreferences("SESSION_PASSWORD", null);
	}

	public static void removePassword() {
		final User user = getPreferencesUser();
		if (user == null) {
			return;
		}
		user.password = null;
		writePreferencesUser(user);
	}
}
