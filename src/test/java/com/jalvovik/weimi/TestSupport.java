package com.jalvovik.weimi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.task.user.UserEmailLoginTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthRegisterTask;
import com.jalvovik.weimi.util.SessionUtil;

import java.net.BindException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Runs the API server stand-in in-process at the app's API_BASE_URL (once per JVM), empties it
 * before each test, and waits for tasks, which do HTTP on a background thread and deliver on the
 * main looper.
 */
public final class TestSupport {

	private static ApiServer server;

	/** Call from @Before: starts the server if needed, resets its state and returns it. */
	public static ApiServer server() throws Exception {
		if (server == null) {
			Application app = RuntimeEnvironment.getApplication();
			String baseUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("API_BASE_URL");
			// A server started from another Robolectric sandbox (class loader) holds the port.
			Runnable previous = (Runnable) System.getProperties().get("weimi.server.stop");
			if (previous != null) previous.run();
			// Another test JVM on this machine may hold the port for a while.
			for (int i = 0; server == null; i++) {
				try {
					server = new ApiServer(baseUrl);
				} catch (BindException e) {
					if (i == 600) throw e;
					Thread.sleep(200);
				}
			}
			server.start();
			System.getProperties().put("weimi.server.stop", (Runnable) server::stop);
		}
		server.reset();
		return server;
	}

	/**
	 * Registers a new account (e-mail and password "secret") through the app's own registration
	 * task and stores it as the session, as the app does after a login.
	 */
	public static User signUp(String email, String name) {
		Got<User> got = new Got<User>();
		new UserOauthRegisterTask(activity(), new UserOauthRegisterTask.UserOauthRegisterRequest("weibo", "token", email, name, email, "secret"), got).start();
		return session(got.await().result);
	}

	/** Logs an account made by signUp in again through the app's own login, and stores the session. */
	public static User signIn(String email) {
		HttpManger.getCookie().clear();
		Got<User> got = new Got<User>();
		new UserEmailLoginTask(activity(), new UserEmailLoginTask.UserEmailLoginRequest(email, "secret"), got).start();
		return session(got.await().result);
	}

	private static User session(User user) {
		if (user == null) fail("no user");
		SessionUtil.writePreferencesUser(user);
		return user;
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Lets bindService(WeimiService) connect to the service, as Android does. */
	public static WeimiService bindableService() {
		WeimiService service = Robolectric.setupService(WeimiService.class);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeimiService.class), service.onBind(null));
		return service;
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper's work until the condition holds; fails after 10 s. */
	public static void await(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Records what a task delivers. */
	public static class Got<T> extends AbsTask.OnTaskCompleteListener<T> {
		public T result;
		public String error;
		public int calls;

		@Override
		public void onComplete(T result) {
			this.result = result;
			calls++;
		}

		@Override
		public void onFailed(String error) {
			this.error = error;
			calls++;
		}

		/** Waits for the first delivery. */
		public Got<T> await() {
			TestSupport.await(() -> calls > 0);
			return this;
		}
	}
}
