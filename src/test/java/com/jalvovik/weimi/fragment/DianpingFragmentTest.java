/*
 * Tests that a newly signed-up user opening the tab host is led through three overlays: each opens
 * the next when its root view is clicked, all three end up finishing, and the third opens nothing
 * more. A second opening of the tab host waits until the tab0 fragment is added and checks that no
 * overlay starts, so the first show is remembered across screen instances.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.Prompt_1_Activity;
import com.jalvovik.weimi.activity.Prompt_2_Activity;
import com.jalvovik.weimi.activity.Prompt_3_Activity;
import com.jalvovik.weimi.activity.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help overlays on the gossip tab's first show. */
@RunWith(RobolectricTestRunner.class)
public class DianpingFragmentTest {

	@Test
	public void firstShowWalksThroughTheThreeOverlaysOnce() throws Exception {
		TestSupport.server();
		TestSupport.bindableService();
		TestSupport.signUp("mei@example.com", "小美");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class);
		TabHostActivity tabs = TestSupport.open(intent);
		Prompt_1_Activity first = TestSupport.next(tabs);
		first.findViewById(R.id.root).performClick();
		Prompt_2_Activity second = TestSupport.next(first);
		second.findViewById(R.id.root).performClick();
		Prompt_3_Activity third = TestSupport.next(second);
		third.findViewById(R.id.root).performClick();
		// All three overlays are finishing and the third starts nothing further.
		assertTrue(first.isFinishing() && second.isFinishing() && third.isFinishing());
		assertNull(shadowOf(third).getNextStartedActivity());

		TabHostActivity again = TestSupport.open(intent);
		TestSupport.await(() -> again.getSupportFragmentManager().findFragmentByTag("tab0") != null);
		// No overlay is started on the second opening.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
