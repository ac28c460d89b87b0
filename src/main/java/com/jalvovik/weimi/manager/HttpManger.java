package com.jalvovik.weimi.manager;

import android.content.Context;

import com.jalvovik.weimi.application.WeimiApplication;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client of the app. Its cookie store lives in cookie.db, so the session survives a
 * restart and SessionUtil.clearUser() (which clears the table) logs this process out as well.
 */
public final class HttpManger {

	private static CookieStore cookieStore;
	private static CloseableHttpClient client;
	private static Context dbContext;
	private static DBManager db;

	/**
	 * The helper on cookie.db of the running application.
	 */
	private static synchronized DBManager db() {
		if (dbContext != WeimiApplication.getInstance()) {
			dbContext = WeimiApplication.getInstance();
			db = new DBManager(dbContext, "cookie.db", null, 1);
		}
		return db;
	}

	public static synchronized CookieStore getCookie() {
		if (cookieStore == null) {
			cookieStore = new CookieStore() {
				@Override
				public void addCookie(Cookie cookie) {
					db().saveCookie(cookie);
				}

				@Override
				public List<Cookie> getCookies() {
					return db().getCookies();
				}

				@Override
				public boolean clearExpired(Date date) {
					db().clearExpired(date);
					return true;
				}

				@Override
				public void clear() {
					db().clearCookieTable();
				}
			};
		}
		return cookieStore;
	}

	/**
	 * Plain http only: the platform's own org.apache.http.conn.ssl classes clash with
	 * HttpClient 4.5's TLS factory. Connections are not kept alive, so a restarted server is
	 * never met on a stale one.
	 */
	public static synchronized CloseableHttpClient getClient() {
		if (client == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			manager.setDefaultMaxPerRoute(8);
			client = HttpClients.custom().setConnectionManager(manager).setDefaultCookieStore(getCookie())
					.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
					.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000)
							.setSocketTimeout(30000).build())
					.build();
		}
		return client;
	}
}
