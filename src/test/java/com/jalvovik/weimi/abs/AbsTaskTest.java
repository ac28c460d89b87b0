/*
 * Runs the app's request tasks against the test server, with a Robolectric activity as each task's
 * context. Each test builds a task from a request and a Got callback, starts it, waits on the Got,
 * and then checks result, error or calls. The register and login helpers are shared: register goes
 * through the OAuth register task and fails the test if no user comes back, and login hands back
 * whatever result the login delivered. The tests cover the session cookie, a server error message,
 * a file upload served back, and cancelling a task then starting it again.
 */
package com.jalvovik.weimi.abs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.TestSupport.Got;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.task.user.UserAvatarUploadTask;
import com.jalvovik.weimi.task.user.UserEmailLoginTask;
import com.jalvovik.weimi.task.user.get.UserGetTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthLoginNoEmailTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthRegisterTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsTaskTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private User register(String email, String password) {
		Got<User> got = new Got<User>();
		new UserOauthRegisterTask(activity, new UserOauthRegisterTask.UserOauthRegisterRequest("weibo", "token", "w1", "小美", email, password), got).start();
		// await() returns the Got itself, so result can be read straight off it. A null result
		// fails the test here rather than in a later step.
		assertNotNull(got.await().result);
		return got.result;
	}

	private User login(String email, String password, Got<User> got) {
		new UserEmailLoginTask(activity, new UserEmailLoginTask.UserEmailLoginRequest(email, password), got).start();
		// Returns null when the login fails. The caller passes its own Got so that it can still
		// read error and calls afterwards.
		return got.await().result;
	}

	/** Login succeeds, and its session cookie carries the next (GET) call, which needs a session. */
	@Test
	public void loginSessionCarriesToNextCall() {
		User registered = register("mei@example.com", "secret");
		// Clearing the shared cookie store drops the session that register left behind. The GET
		// that follows then runs with no session and must come back with an error.
		HttpManger.getCookie().clear();
		Got<User> anonymous = new Got<User>();
		new UserGetTask(activity, new UserGetTask.UserGetRequest(registered.id), anonymous).start();
		assertNotNull(anonymous.await().error);

		// Logging in puts a new session cookie in the same store, and the second UserGetTask sends
		// it.
		User user = login("mei@example.com", "secret", new Got<User>());
		assertEquals(registered.id, user.id);
		Got<User> got = new Got<User>();
		new UserGetTask(activity, new UserGetTask.UserGetRequest(user.id), got).start();
		assertEquals("小美", got.await().result.name);
	}

	@Test
	public void wrongPasswordDeliversServerMessage() {
		register("mei@example.com", "secret");
		Got<User> got = new Got<User>();
		assertNull(login("mei@example.com", "wrong", got));
		assertEquals("密码错误", got.error);
		// calls counts deliveries to the callback. Exactly one is expected for the failed login.
		assertEquals(1, got.calls);
	}

	@Test
	public void uploadIsStoredAndServedBack() throws Exception {
		Got<User> oauth = new Got<User>();
		new UserOauthLoginNoEmailTask(activity, new UserOauthLoginNoEmailTask.UserOauthLoginNoEmailRequest("qq", "token", "q1"), oauth).start();
		// The OAuth login with no email must report is_register before the upload runs under its
		// session.
		assertTrue(oauth.await().result.is_register);
		File file = new File(activity.getCacheDir(), "me.jpg");
		byte[] bytes = "\u00ff\u00d8 not quite a jpeg\r\n--".getBytes("ISO-8859-1");
		Files.write(file.toPath(), bytes);

		Got<User> got = new Got<User>();
		new UserAvatarUploadTask(activity, new UserAvatarUploadTask.UserAvatarUploadRequest(file), got).start();
		String url = got.await().result.avatar;
		assertTrue(url, url.endsWith(".jpg"));
		// Fetches the returned avatar URL directly and reads its body one byte at a time until
		// read returns -1.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) out.write(b);
			assertArrayEquals(bytes, out.toByteArray());
		}
	}

	@Test
	public void cancelledTaskDeliversNothingAndCanRestart() {
		register("mei@example.com", "secret");
		Got<User> got = new Got<User>();
		UserEmailLoginTask task = new UserEmailLoginTask(activity, new UserEmailLoginTask.UserEmailLoginRequest("mei@example.com", "secret"), got);
		task.start();
		// cancel comes right after start, before the task has delivered.
		task.cancel();
		// Polls until a full second of wall time has passed, which gives any stray delivery time
		// to show up in calls.
		final long end = System.currentTimeMillis() + 1000;
		TestSupport.await(() -> System.currentTimeMillis() > end);
		assertEquals(0, got.calls);
		// After cancel the task must no longer report itself as sending. The same object is then
		// started again and must deliver a result.
		assertFalse(task.isSending);
		task.start();
		assertNotNull(got.await().result);
	}
}
