package com.jalvovik.weimi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsFragmentActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.task.man.ManCreateTask;
import com.jalvovik.weimi.task.user.UserEmailLoginTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthRegisterTask;
import com.jalvovik.weimi.util.SessionUtil;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;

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
	private static Runnable stop;
	private static boolean drawn;
	/** The server's own handlers of the paths that refuse() changed, put back by server(). */
	private static final java.util.Map<String, ApiServer.Handler> refused = new java.util.HashMap<String, ApiServer.Handler>();

	/** Call from @Before: starts the server if needed, resets its state and returns it. */
	public static ApiServer server() throws Exception {
		firstBitmap();
		// A test of another sandbox may have stopped this one's server and taken the port.
		if (System.getProperties().get("weimi.server.stop") != stop)
			server = null;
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
			refused.clear();
			System.getProperties().put("weimi.server.stop", stop = server::stop);
		}
		for (java.util.Map.Entry<String, ApiServer.Handler> route : refused.entrySet())
			server.on(route.getKey(), route.getValue());
		refused.clear();
		server.reset();
		// PreferencesUtil keeps the preferences of the first test's application: give it this one's.
		java.lang.reflect.Field preferences = com.jalvovik.weimi.util.PreferencesUtil.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(null, android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		return server;
	}

	/** Until the next server(), the server fails the requests to this path that when picks, as a failing server does. */
	@SuppressWarnings("unchecked")
	public static void refuse(String path, java.util.function.Predicate<server.Req> when) throws Exception {
		java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		ApiServer.Handler own = ((java.util.Map<String, ApiServer.Handler>) routes.get(server)).get(path);
		refused.putIfAbsent(path, own);
		server.on(path, req -> {
			if (when.test(req)) throw new ApiServer.Fail(10500, "服务器出错了，请稍后再试");
			return own.handle(req);
		});
	}

	/**
	 * Makes this sandbox's first Bitmap on the main thread, once: Robolectric's native graphics
	 * loads its classes from the first thread that makes one, and an image thread of the app may
	 * fail to (JniConstants: Class not found: java/nio/ShortBuffer).
	 */
	static void firstBitmap() {
		if (!drawn)
			drawn = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888) != null;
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

	/** Makes two accounts friends through the app's own friend requests; the first ends signed in. */
	public static void befriend(String email, String friendEmail) {
		String me = signIn(email).id, friend = signIn(friendEmail).id;
		requestFriend(me);
		signIn(email);
		requestFriend(friend);
	}

	/** Asks this user to be a friend (or accepts her request) as the session's user, through the app's task. */
	public static void requestFriend(String id) {
		Got<Integer> got = new Got<Integer>();
		new com.jalvovik.weimi.task.user.UserAddFriendTask(activity(), new com.jalvovik.weimi.task.user.UserAddFriendTask.UserFriendRequest(id), got).start();
		if (got.await().result == null || got.result != 10000) fail("no friend request: " + got.error);
	}

	/** A man added through the app's ManCreateTask (a photo, one score), as the server answers it. */
	public static Man man(String name) throws Exception {
		return man(name, null, "8");
	}

	/** Like man(name), at the catalogue university with this id (or none), with this one score. */
	public static Man man(String name, String universityId, String score) throws Exception {
		ManCreateTask.ManCreateRequest request = new ManCreateTask.ManCreateRequest();
		request.name = name;
		request.uinv_id = universityId;
		request.avatar = File.createTempFile("avatar", ".jpg");
		Files.write(request.avatar.toPath(), new byte[] { 1 });
		request.scores = new ArrayList<Score>();
		request.scores.add(new Score("颜值"));
		request.scores.get(0).score = score;
		Got<Man> got = new Got<Man>();
		new ManCreateTask(activity(), request, got).start();
		if (got.await().result == null) fail(got.error);
		return got.result;
	}

	/** A small PNG of one colour in the app's files, as a picked photo. */
	public static File photo(String name, int color) throws Exception {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Lets bindService(WeimiService) connect to the service, as Android does. */
	public static WeimiService bindableService() {
		WeimiService service = Robolectric.setupService(WeimiService.class);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeimiService.class), service.onBind(null));
		return service;
	}

	/** The text of the last toast the app showed (ToastUtil's view), or null. */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The shown row of the list that holds this text (laid out as on screen), or null. */
	public static android.view.View row(android.widget.ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
			list.getChildAt(i).findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) return list.getChildAt(i);
		}
		return null;
	}

	/** Clicks the item with this title in the menu dialog shown last (a context menu, say). */
	public static void pick(String title) {
		android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Posts a forum topic as the session's user through the app's own task (nick: her first forum nickname). */
	public static com.jalvovik.weimi.bean.Topic postTopic(String board, String nick, String title, String content) {
		Got<com.jalvovik.weimi.bean.Topic> got = new Got<com.jalvovik.weimi.bean.Topic>();
		new com.jalvovik.weimi.task.topic.TopicCreateTask(activity(), new com.jalvovik.weimi.task.topic.TopicCreateTask.TopicCreateRequest(
				board, nick, title, content, null, null, 0), got).start();
		if (got.await().result == null) fail(got.error);
		return got.result;
	}

	/**
	 * Opens the activity an intent names (e.g. what a screen started), as Android starts it, and
	 * waits until it lets the user navigate on (hasFinishAnimation).
	 */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
		final A a = (A) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		await(() -> a instanceof AbsActivity ? ((AbsActivity) a).hasFinishAnimation : ((AbsFragmentActivity) a).hasFinishAnimation);
		return a;
	}

	/** Waits until the activity starts another (with an explicit intent) and opens that one. */
	public static <A extends Activity> A next(Activity from) throws ClassNotFoundException {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Sends a broadcast to the receivers the activity registered, handing them the activity as
	 * Android does (Robolectric would hand them its ContextImpl).
	 */
	public static void broadcast(Activity activity, android.content.Intent intent) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getContext() == activity.getBaseContext() && w.getIntentFilter().hasAction(intent.getAction()))
				w.getBroadcastReceiver().onReceive(activity, intent);
		}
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
