/*
 * Drives the launch screen and the tab host under Robolectric against the test server from
 * TestSupport, advancing the main looper by hand. route() runs the splash, checks that it starts
 * WeimiService, waits out its delay and returns the intent it opened. The tests either check that
 * intent or feed it into a TabHostActivity. With no stored account the splash opens IndexActivity,
 * and after signUp it opens the tab host, whose tabs switch fragments tagged "tab0" to "tab3". A
 * push-style intent with type and id extras makes the host start the matching screen.
 */
package com.jalvovik.weimi.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.fragment.DianpingFragment;
import com.jalvovik.weimi.fragment.MiyuFragment;
import com.jalvovik.weimi.fragment.SettingFragment;
import com.jalvovik.weimi.fragment.TopicFragment;
import com.jalvovik.weimi.service.WeimiService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.bindableService();
	}

	/** The splash starts the service, waits 2 s, then opens the next screen and closes. */
	private Intent route() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(WeimiService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// 1900 ms is just short of the 2000 ms delay, so nothing may have started yet; the extra
		// 100 ms below brings it to 2000 ms, by when the next screen has started and the splash is
		// finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(logo).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void loggedOutStartOpensIndex() {
		assertEquals(IndexActivity.class.getName(), route().getComponent().getClassName());
	}

	@Test
	public void storedSessionOpensTheTabsWhichSwitch() {
		TestSupport.signUp("mei@example.com", "小美");
		Intent intent = route();
		assertEquals(TabHostActivity.class.getName(), intent.getComponent().getClassName());
		// Clearing the shared static first makes the wait below prove that this host fetched the
		// hot tags, not that an earlier run left them set.
		WeimiApplication.hotags = null;
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();
		// The host fetches the catalogue lists that the screens read (hot tags among them).
		TestSupport.await(() -> WeimiApplication.hotags != null && WeimiApplication.hotags.length > 0);
		final FragmentManager fm = tabs.getSupportFragmentManager();
		// The first tab shows once the gossip types have come from the server.
		TestSupport.await(() -> fm.findFragmentByTag("tab0") != null && fm.findFragmentByTag("tab0").isVisible());
		assertTrue(fm.findFragmentByTag("tab0").getView().findViewById(R.id.viewPager) != null);
		ViewGroup bar = (ViewGroup) tabs.findViewById(R.id.bottomLay);
		Class<?>[] kinds = { DianpingFragment.class, TopicFragment.class, MiyuFragment.class, SettingFragment.class };
		// The order 3, 1, 2, 0 enters and leaves every tab and returns to the first. After each
		// click only the clicked bar child is selected, and its fragment, of the type at the same
		// index of kinds, is visible. Every other tag is either never created (null) or hidden.
		for (int tab : new int[] { 3, 1, 2, 0 }) {
			bar.getChildAt(tab).performClick();
			TestSupport.await(() -> true);
			for (int i = 0; i < kinds.length; i++) {
				Fragment fragment = fm.findFragmentByTag("tab" + i);
				assertEquals(i == tab, bar.getChildAt(i).isSelected());
				assertTrue(i == tab ? kinds[i].isInstance(fragment) && fragment.isVisible() : fragment == null || fragment.isHidden());
			}
		}
		assertEquals("小美", ((TextView) tabs.findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void notificationOpensTheScreenItNames() {
		TestSupport.signUp("mei@example.com", "小美");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class).putExtra("type", "man").putExtra("id", "7");
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, push).setup().get();
		// Beside the help overlay of the gossip tab's first show.
		Intent opened = shadowOf(tabs).getNextStartedActivity();
		// Skips any number of help-overlay starts; the first other start must be the man page
		// carrying the id from the push.
		while (opened.getComponent().getClassName().equals(Prompt_1_Activity.class.getName()))
			opened = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ManFeedListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra("id"));
	}
}
