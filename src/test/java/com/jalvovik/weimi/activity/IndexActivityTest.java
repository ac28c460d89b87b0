/*
 * Drives the entry screen's sign-in paths against the test API server. E-mail login is checked
 * with both on-screen and server-side refusals. Weibo sign-in registers a new user through the
 * invite and avatar screens, then logs the same account straight in on the next attempt. QQ
 * sign-in sits behind a confirmation dialog, and the first-run guide ends with a launcher
 * shortcut. The index helper sets the "guide" preference before opening, so each case decides
 * whether the guide runs. The started helper waits for the next started intent, consumes it and
 * returns its class name.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** E-mail login, sign-in with Weibo/QQ and registration, and the guide: all from IndexActivity. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.bindableService();
	}

	private static IndexActivity index(boolean guideSeen) throws Exception {
		// Written before the screen opens, because the guide case shows the screen reads this
		// preference when it starts.
		PreferencesUtil.writeBooleanPreferences("guide", guideSeen);
		return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
	}

	static String started(Activity from) {
		// Waits by peeking, then takes the intent, so a later call sees the next one.
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void emailLoginOpensTheTabs() throws Exception {
		String id = TestSupport.signUp("mei@example.com", "小美").id;
		// Clearing the session after sign-up makes the index screen start logged out.
		SessionUtil.clearUser();
		IndexActivity index = index(true);
		index.findViewById(R.id.email).performClick();
		EmailLoginActivity login = TestSupport.next(index);
		type(login, R.id.email, "mei@example.com");
		type(login, R.id.password, "secret");
		login.findViewById(R.id.submit).performClick();
		// The login lands on the tab host and stores the user's id and name in the session.
		assertEquals(TabHostActivity.class.getName(), started(login));
		assertEquals(id, SessionUtil.getLoginUserId());
		assertEquals("小美", SessionUtil.getPreferencesUser().name);
	}

	@Test
	public void emailLoginChecksAndServerRefusals() throws Exception {
		TestSupport.signUp("mei@example.com", "小美");
		SessionUtil.clearUser();
		EmailLoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), EmailLoginActivity.class));
		// The first two cases, a malformed address and the password "abc", are refused on screen.
		// The last two, an unregistered address and a wrong password, are refused by the server.
		String[][] cases = { { "mei@example", "secret", "邮箱地址错误" }, { "mei@example.com", "abc", "密码错误" },
				{ "amy@example.com", "secret", "该邮箱还没有注册" }, { "mei@example.com", "secret2", "密码错误" } };
		for (int i = 0; i < cases.length; i++) {
			type(login, R.id.email, cases[i][0]);
			type(login, R.id.password, cases[i][1]);
			login.findViewById(R.id.btn_right).performClick();
			// The screen's own checks answer at once; the last two go to the server first.
			assertEquals(i < 2 ? i + 1 : i, ShadowToast.shownToastCount());
			// For example, at i = 2 the count is still 2 right after the click and becomes 3 when
			// the server's refusal arrives.
			final int shown = i + 1;
			TestSupport.await(() -> ShadowToast.shownToastCount() == shown);
			assertEquals(cases[i][2], TestSupport.toast());
		}
		assertFalse(SessionUtil.isLogin());
		// None of the cases logged in or started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void weiboSignInRegistersANewUserThenLogsHerIn() throws Exception {
		IndexActivity index = index(true);
		index.findViewById(R.id.weibo).performClick();
		// An unknown Weibo account goes to the invite screen first, so the user must register.
		RegInviteActivity invite = TestSupport.next(index);
		type(invite, R.id.my_mobile, "13800138000");
		// mobile1 is the friend's number, and it becomes the first stored invite.
		type(invite, R.id.mobile1, "13900139000");
		invite.findViewById(R.id.btn_right).performClick();
		TestSupport.await(() -> shadowOf(invite).peekNextStartedActivity() != null);
		// The controller is kept so the avatar screen can be recreated after the pick.
		ActivityController<RegAvatarActivity> screen = Robolectric.buildActivity(RegAvatarActivity.class, shadowOf(invite).getNextStartedActivity()).setup();
		RegAvatarActivity avatar = screen.get();
		TestSupport.await(() -> avatar.hasFinishAnimation);
		// The album hands back a picture written where the app asked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		avatar.findViewById(R.id.from_album).performClick();
		Intent pick = shadowOf(avatar).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The album intent names an output file in EXTRA_OUTPUT. A 20×20 JPEG is written there,
		// since the result intent carries no picture.
		try (FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Turned after the pick, the screen still uploads the chosen picture.
		RegAvatarActivity turned = screen.recreate().get();
		TestSupport.await(() -> turned.hasFinishAnimation);
		turned.findViewById(R.id.btn_right).performClick();
		assertEquals(TabHostActivity.class.getName(), started(turned));

		JSONObject user = server.state.user(Integer.parseInt(SessionUtil.getLoginUserId()));
		assertEquals("13800138000", user.getString("mobile"));
		// The new account is stored with is_register false.
		assertFalse(user.getBoolean("is_register"));
		assertTrue(server.state.files.containsKey(user.getString("avatar").replaceAll(".*/", "")));
		assertEquals("13900139000", server.state.invites.get(0).getString("account"));

		// Known now: the same Weibo account goes straight to the tabs.
		SessionUtil.clearUser();
		IndexActivity again = index(true);
		again.findViewById(R.id.weibo).performClick();
		assertEquals(TabHostActivity.class.getName(), started(again));
		// The second Weibo sign-in reuses the same server user.
		assertEquals(user.getString("id"), SessionUtil.getLoginUserId());
	}

	@Test
	public void qqSignInAsksFirst() throws Exception {
		IndexActivity index = index(true);
		index.findViewById(R.id.qq).performClick();
		// Declining the dialog stores no OAuth record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(server.state.oauths.isEmpty());
		index.findViewById(R.id.qq).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RegInviteActivity.class.getName(), started(index));
		// Accepting stores an OAuth record keyed with a "qq:" prefix and starts registration.
		assertTrue(server.state.oauths.keySet().iterator().next().startsWith("qq:"));
	}

	@Test
	public void registrationChecks() throws Exception {
		IndexActivity index = index(true);
		index.findViewById(R.id.weibo).performClick();
		RegInviteActivity invite = TestSupport.next(index);
		invite.findViewById(R.id.btn_right).performClick();
		assertEquals("我的手机号是必填哦~", TestSupport.toast());
		// A seven-digit number fails the format check.
		type(invite, R.id.my_mobile, "1380013");
		invite.findViewById(R.id.btn_right).performClick();
		assertEquals("手机号格式错误", TestSupport.toast());
		type(invite, R.id.my_mobile, "13800138000");
		type(invite, R.id.mobile1, "139x");
		invite.findViewById(R.id.btn_right).performClick();
		assertEquals("手机号格式错误", TestSupport.toast());
		// Each refused click has shown exactly one toast.
		assertEquals(3, ShadowToast.shownToastCount());
		// An empty friend number is allowed, so the avatar screen opens.
		type(invite, R.id.mobile1, "");
		invite.findViewById(R.id.btn_right).performClick();
		RegAvatarActivity avatar = TestSupport.next(invite);
		avatar.findViewById(R.id.btn_right).performClick();
		assertEquals("请上传头像", TestSupport.toast());
		// None of the refused steps recorded an invite on the server.
		assertTrue(server.state.invites.isEmpty());
	}

	@Test
	public void guideShowsOnceThenAsksForAShortcut() throws Exception {
		IndexActivity index = index(false);
		// The guide is started for a result. Its intent is kept so the result can later be
		// delivered to the index screen by hand.
		TestSupport.await(() -> shadowOf(index).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(index).peekNextStartedActivityForResult().intent;
		GuideActivity guide = TestSupport.next(index);
		// Opening the guide has already set the preference.
		assertTrue(PreferencesUtil.readBooleanPreferences("guide", false));
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Page index 2 is the third and last page. Its button exists only once the pager has laid
		// that page out.
		TestSupport.await(() -> pager.findViewById(R.id.btn) != null);
		pager.findViewById(R.id.btn).performClick();
		assertTrue(guide.isFinishing());
		// A cancelled return from the guide still makes the index screen broadcast a launcher
		// shortcut request named after the app.
		shadowOf(index).receiveResult(intent, Activity.RESULT_CANCELED, null);
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(b -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())).findFirst().get();
		assertEquals(index.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		IndexActivity again = TestSupport.open(new Intent(index, IndexActivity.class));
		// With the preference set, a new index screen starts nothing.
		assertNull(shadowOf(again).peekNextStartedActivity());
	}
}
