/*
 * Gives the device a location fix before each test, then exercises nearby users end to end. In the
 * first test, Bob's nearby query records his position, and Amy opens the nearby list from her
 * mirror tab, goes to his profile, reports him and sends a friend request. The second test toggles
 * invisibility in the own-profile dialog and uses the same nearby query to check that Bob drops
 * out of others' results and then returns. Activities are built through start(), which waits for
 * their opening animation before anything is clicked.
 */
package com.jalvovik.weimi.fragment.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.TestSupport.Got;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.activity.UserDetailActivity;
import com.jalvovik.weimi.activity.UserNearActivity;
import com.jalvovik.weimi.manager.MyLocationManager;
import com.jalvovik.weimi.result.UsersResult;
import com.jalvovik.weimi.task.witch_mirror.WitchMirrorNearbyTask;
import com.jalvovik.weimi.util.SessionUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Nearby users, from the magic-mirror tab to a sister's profile: add her as a friend, report her. */
@RunWith(RobolectricTestRunner.class)
public class MojingFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		// Every test needs the fix before any nearby query, so it is set before the first sign-up.
		locate();
	}

	@Test
	public void nearbySisterIsAddedAndReported() {
		TestSupport.signUp("bob@example.com", "Bob");
		// Amy later queries from the same fix, which gives the under-100-metre distance in Bob's
		// row.
		nearby(); // Bob was here just now
		TestSupport.signUp("amy@example.com", "Amy");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MojingFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.findViewById(R.id.user_near).performClick();
		UserNearActivity near = start(UserNearActivity.class, shadowOf(host).getNextStartedActivity());
		ListView list = near.findViewById(R.id.list);
		TestSupport.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The row is built straight from the adapter at the first position after the headers,
		// regardless of what is laid out on screen.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("100米以内 | 刚刚", ((TextView) row.findViewById(R.id.txtDistance)).getText().toString());

		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		UserDetailActivity detail = start(UserDetailActivity.class, shadowOf(near).getNextStartedActivity());
		assertEquals("Bob", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
		detail.findViewById(R.id.btn_report).performClick();
		// Reporting needs a confirmation, after which a thank-you alert follows; the wait checks
		// the latest dialog's message prefix.
		confirm();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("感谢你的举报"));
		detail.findViewById(R.id.btn_add).performClick();
		confirm();
		// A successful friend request finishes the profile screen and shows the result as a toast.
		TestSupport.await(detail::isFinishing);
		assertEquals("申请成功，她接受的话就可以了~", TestSupport.toast());
	}

	/** Going invisible in the own-profile dialog hides her from the others nearby. */
	@Test
	public void invisibleSisterIsNotListed() {
		TestSupport.signUp("bob@example.com", "Bob");
		UserNearActivity near = start(UserNearActivity.class, new Intent());
		// The right title button opens the own-profile dialog, whose checkbox is the invisibility
		// switch.
		near.findViewById(R.id.btn_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bob", ((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		CheckBox invisible = dialog.findViewById(android.R.id.checkbox);
		invisible.performClick();
		confirm();
		TestSupport.await(() -> "修改成功".equals(TestSupport.toast()));
		assertTrue(invisible.isChecked() && SessionUtil.getPreferencesUser().is_invisible);

		TestSupport.signUp("amy@example.com", "Amy");
		// Seen by Amy, the hidden Bob is missing, and because nobody else has a location the list
		// is empty.
		assertEquals(0, nearby().users.size());
		TestSupport.signIn("bob@example.com");
		// The same dialog's checkbox is clicked again without a confirm, and the test waits for
		// the stored profile to become visible.
		invisible.performClick();
		TestSupport.await(() -> !SessionUtil.getPreferencesUser().is_invisible);
		TestSupport.signIn("amy@example.com");
		assertEquals("Bob", nearby().users.get(0).name);
	}

	/** The nearby list as the signed-in user gets it from here. */
	private static UsersResult nearby() {
		Got<UsersResult> got = new Got<UsersResult>();
		// A throwaway activity serves only as the task's context, and await waits for the server's
		// answer.
		new WitchMirrorNearbyTask(Robolectric.buildActivity(Activity.class).setup().get(), new WitchMirrorNearbyTask.WitchMirrorNearRequest(), got).start();
		return got.await().result;
	}

	/** The device gets a location fix, where MyLocationManager listens once started (as LogoActivity does). */
	private static void locate() throws Exception {
		// The manager is started before the fix so its listener is registered on the system
		// LocationManager. That manager is held in a private static field, reached by reflection;
		// get(null) reads it as a static field.
		MyLocationManager.start(false);
		Field field = MyLocationManager.class.getDeclaredField("locationManager");
		field.setAccessible(true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) field.get(null)).simulateLocation(fix);
		// The fix reaches the manager asynchronously, so its location is polled until it is set.
		TestSupport.await(() -> MyLocationManager.getLocation() != null);
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static <T extends AbsActivity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Waiting for hasFinishAnimation keeps clicks from being issued while the opening
		// animation runs.
		TestSupport.await(() -> activity.hasFinishAnimation);
		return activity;
	}
}
