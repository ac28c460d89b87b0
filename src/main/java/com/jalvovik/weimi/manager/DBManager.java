package com.jalvovik.weimi.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * cookie.db: the session cookies HttpManger's cookie store keeps.
 */
public final class DBManager extends SQLiteOpenHelper {

	private static final String COOKIE = "cookie";

	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cookie (name TEXT NOT NULL, value TEXT, domain TEXT NOT NULL, "
				+ "path TEXT NOT NULL, expiry INTEGER, secure INTEGER, version INTEGER, "
				+ "PRIMARY KEY (name, domain, path))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS cookie");
		onCreate(db);
	}

	/**
	 * Stores the cookie in place of one with the same name, domain and path; an expired cookie
	 * only removes that one.
	 */
	public synchronized void saveCookie(Cookie cookie) {
		String domain = cookie.getDomain() == null ? "" : cookie.getDomain();
		String path = cookie.getPath() == null ? "/" : cookie.getPath();
		SQLiteDatabase db = getWritableDatabase();
		db.delete(COOKIE, "name = ? AND domain = ? AND path = ?", new String[] {cookie.getName(), domain, path});
		if (!cookie.isExpired(new Date())) {
			ContentValues values = new ContentValues();
			values.put("name", cookie.getName());
			values.put("value", cookie.getValue());
			values.put("domain", domain);
			values.put("path", path);
			values.put("expiry", cookie.getExpiryDate() == null ? 0 : cookie.getExpiryDate().getTime());
			values.put("secure", cookie.isSecure() ? 1 : 0);
			values.put("version", cookie.getVersion());
			db.insert(COOKIE, null, values);
		}
	}

	/**
	 * The cookies not expired at the time of the call.
	 */
	public synchronized List<Cookie> getCookies() {
		ArrayList<Cookie> list = new ArrayList<Cookie>();
		Cursor cursor = getReadableDatabase().query(COOKIE,
				new String[] {"name", "value", "domain", "path", "expiry", "secure", "version"},
				"expiry = 0 OR expiry > ?", new String[] {String.valueOf(System.currentTimeMillis())},
				null, null, null);
		try {
			while (cursor.moveToNext()) {
				BasicClientCookie cookie = new BasicClientCookie(cursor.getString(0), cursor.getString(1));
				cookie.setDomain(cursor.getString(2));
				cookie.setPath(cursor.getString(3));
				if (cursor.getLong(4) != 0)
					cookie.setExpiryDate(new Date(cursor.getLong(4)));
				cookie.setSecure(cursor.getInt(5) != 0);
				cookie.setVersion(cursor.getInt(6));
				list.add(cookie);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void clearExpired(Date date) {
		getWritableDatabase().delete(COOKIE, "expiry != 0 AND expiry <= ?", new String[] {String.valueOf(date.getTime())});
	}

	public synchronized void clearCookieTable() {
		getWritableDatabase().delete(COOKIE, null, null);
	}
}
