/*
 * Signs a user up, opens the tab host, switches to the fourth bottom tab and confirms logout in
 * its dialog. It then checks that the session is gone from every place it was kept: the local
 * login flag, the HTTP cookie store, the bound service's user id and the server's session table.
 * The tab host must finish, and one of the activities it started must be IndexActivity.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.IndexActivity;
import com.jalvovik.weimi.activity.TabHostActivity;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.util.SessionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

/** Logout from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutEndsTheSessionAndReturnsToIndex() throws Exception {
		ApiServer server = TestSupport.server();
		WeimiService service = TestSupport.bindableService();
		String id = TestSupport.signUp("mei@example.com", "小美").id;
		TabHostActivity tabs = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class));
		// The bound service already holds the signed-up user's id before logout, so the empty id
		// asserted later shows that logout cleared it.
		assertEquals(id, service.stub.getBean().user_id);
		((ViewGroup) tabs.findViewById(R.id.bottomLay)).getChildAt(3).performClick();
		TestSupport.await(() -> tabs.findViewById(R.id.logout) != null);
		tabs.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TestSupport.await(() -> tabs.isFinishing());
		Intent index = shadowOf(tabs).getNextStartedActivity();
		// The tab host may start other screens first, so started intents are drained until the one
		// for IndexActivity turns up.
		while (!index.getComponent().getClassName().equals(IndexActivity.class.getName()))
			index = shadowOf(tabs).getNextStartedActivity();
		assertFalse(SessionUtil.isLogin());
		assertTrue(HttpManger.getCookie().getCookies().isEmpty());
		assertEquals("", service.stub.getBean().user_id);
		// The server's session table is polled rather than asserted at once, so the check passes
		// as soon as it empties.
		TestSupport.await(() -> server.state.sessions.isEmpty());
	}
}
