/*
 * Tests RegAccountActivity, which registers an e-mail and password for an account coming from a
 * third-party sign-in whose type, token, id and name arrive as intent extras. A valid submit must
 * create the user with the passed name and store the password. It must also map the key
 * type:oauth_id to the new id and then start RegInviteActivity with that uid. Each invalid case
 * shows one toast, and none of them starts a screen.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Binding an e-mail to a third-party sign-in (the screen has no starter; started with the extras it reads). */
@RunWith(RobolectricTestRunner.class)
public class RegAccountActivityTest {

	private ApiServer server;
	private RegAccountActivity reg;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// These extras are the ones the screen reads; the third-party name becomes the new user's
		// name.
		reg = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), RegAccountActivity.class).putExtra("type", "weibo")
				.putExtra("token", "t0").putExtra("oauth_id", "w42").putExtra("uname", "小美"));
	}

	@Test
	public void emailAndPasswordRegisterThenInvitesFollow() throws Exception {
		// Two letters after the "@" complete the domain from the app's list.
		IndexActivityTest.type(reg, R.id.email, "mei@qq");
		assertEquals("mei@qq.com", ((TextView) reg.findViewById(R.id.email)).getText().toString());
		IndexActivityTest.type(reg, R.id.password, "secret");
		reg.findViewById(R.id.btn_right).performClick();
		// Registration finishes asynchronously, so the test waits until a started activity is
		// queued.
		TestSupport.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent invite = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegInviteActivity.class.getName(), invite.getComponent().getClassName());
		JSONObject user = server.state.userByEmail("mei@qq.com");
		assertEquals(user.getString("id"), invite.getStringExtra("uid"));
		assertEquals("小美", user.getString("name"));
		assertEquals("secret", server.state.passwords.get(user.getInt("id")));
		// The oauths map is keyed by the type and oauth_id extras joined with a colon.
		assertEquals(user.getInt("id"), (int) server.state.oauths.get("weibo:w42"));
	}

	@Test
	public void checksAndATakenEmail() throws Exception {
		TestSupport.signUp("amy@example.com", "Amy");
		// Each case is e-mail, password and expected toast. The cases are an address with a
		// trailing space, a three-character password, and an address that is already taken.
		String[][] cases = { { "mei@example.com ", "secret", "邮箱地址错误" }, { "mei@example.com", "abc", "密码至少4位" },
				{ "amy@example.com", "secret", "该邮箱已被注册" } };
		for (int i = 0; i < cases.length; i++) {
			IndexActivityTest.type(reg, R.id.email, cases[i][0]);
			IndexActivityTest.type(reg, R.id.password, cases[i][1]);
			reg.findViewById(R.id.btn_right).performClick();
			// Toasts accumulate, so case i waits for the (i+1)th; for example, the third case
			// waits until 3 toasts have been shown. The copy is final because the lambda captures
			// it.
			final int shown = i + 1;
			TestSupport.await(() -> ShadowToast.shownToastCount() == shown);
			assertEquals(cases[i][2], TestSupport.toast());
		}
		// None of the failures started the invite screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}
}
