package com.jalvovik.weimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovik.weimi.activity.LogoActivity;
import com.jalvovik.weimi.activity.TabHostActivity;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.task.user.UserEmailLoginTask;
import com.jalvovik.weimi.task.user.oauth.UserOauthRegisterTask;
import com.jalvovik.weimi.util.SessionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The start, as the README runs it: `mvn -B test -Dtest=Launcher` (add -Dsession=an@e.mail for a
 * stored session of that account, made on the server if it has none). Starts the API server
 * stand-in in-process unless one answers at API_BASE_URL, launches LogoActivity as the launcher
 * does, lets the app route itself, and saves a PNG of each screen it reaches under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	private final File dir = new File(System.getProperty("buildDir", "target"));

	@Test
	public void start() throws Exception {
		TestSupport.firstBitmap();
		Application app = RuntimeEnvironment.getApplication();
		String baseUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("API_BASE_URL");
		ApiServer server = null;
		try {
			((HttpURLConnection) new URL(baseUrl + "/user/get").openConnection()).getResponseCode();
			System.out.println("API server answering at " + baseUrl);
		} catch (java.io.IOException e) {
			server = new ApiServer(baseUrl);
			server.start();
			System.out.println("API server stand-in started in-process at " + baseUrl);
		}
		try {
			String email = System.getProperty("session", "");
			if (email.length() > 0)
				storeSession(email);
			WeimiService service = TestSupport.bindableService();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
			// The service LogoActivity starts (the one the screens bind), as Android would start it.
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
			save(logo, "1-logo");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity screen = TestSupport.open(shadowOf(logo).getNextStartedActivity());
			String name = "2-" + screen.getClass().getSimpleName();
			if (screen instanceof TabHostActivity) {
				// Each tab in turn, once it has had a moment to ask the server for its lists.
				FragmentManager fm = ((TabHostActivity) screen).getSupportFragmentManager();
				ViewGroup bar = (ViewGroup) screen.findViewById(R.id.bottomLay);
				for (int i = 0; i < bar.getChildCount(); i++) {
					bar.getChildAt(i).performClick();
					final String tag = "tab" + i;
					settle(() -> fm.findFragmentByTag(tag) != null);
					save(screen, name + "-tab" + i);
				}
				bar.getChildAt(0).performClick();
			} else {
				settle(() -> false);
				save(screen, name);
			}
			// What the reached screen opened over itself (the guide, the help overlays).
			Intent over = shadowOf(screen).getNextStartedActivity();
			if (over != null && over.getComponent() != null) {
				Activity top = TestSupport.open(over);
				save(top, "3-" + top.getClass().getSimpleName());
			}
		} finally {
			if (server != null)
				server.stop();
		}
	}

	/** Runs the app's work for a second, or until the condition holds if it takes longer (up to 5 s). */
	private static void settle(TestSupport.Condition condition) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 1000 || !condition.holds() && System.currentTimeMillis() - start < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Logs the account in through the app's login (password "secret"), registering it first when the server has none. */
	private static void storeSession(String email) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.Got<User> got = new TestSupport.Got<User>();
		new UserEmailLoginTask(activity, new UserEmailLoginTask.UserEmailLoginRequest(email, "secret"), got).start();
		if (got.await().result == null) {
			got = new TestSupport.Got<User>();
			new UserOauthRegisterTask(activity, new UserOauthRegisterTask.UserOauthRegisterRequest("weibo", "token", email, email.split("@")[0], email, "secret"), got).start();
			got.await();
		}
		SessionUtil.writePreferencesUser(got.result);
	}

	private void save(Activity activity, String name) throws Exception {
		TestSupport.await(() -> true);
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, "start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
	}
}
