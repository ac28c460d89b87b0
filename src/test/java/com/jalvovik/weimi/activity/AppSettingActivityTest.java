/*
 * Drives the app settings screen for a signed-up user: setting an app password through its dialog,
 * and toggling quiet hours. The password helper clicks the password row, types into the latest
 * alert dialog, confirms, and returns the toast shown. Each test then asserts on that message and
 * on the user stored in preferences. The quiet-hours test also binds the push service and reads
 * the flag from the service's stub, which shows the preference is taken up on bind.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app password and the quiet hours, which the push service then keeps. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

	private AppSettingActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signUp("amy@example.com", "Amy");
		// The screen is built after signUp, so it reads a session user that exists.
		activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
	}

	@Test
	public void passwordAndQuietHoursAreSet() throws Exception {
		assertEquals("密码设置成功", password("1234"));
		// An accepted password is saved on the user held in preferences.
		assertEquals("1234", SessionUtil.getPreferencesUser().password);

		CheckBox quiet = (CheckBox) activity.findViewById(R.id.time_ignore);
		quiet.performClick();
		// Clicking the box saves in the background. The wait uses false as the default, so it
		// keeps waiting until time_ignore is really written as true.
		TestSupport.await(() -> PreferencesUtil.readBooleanPreferences("time_ignore", false));
		assertTrue(quiet.isChecked());
		assertEquals("设置成功", TestSupport.toast());
		// The service takes the preference when the app binds it next.
		WeimiService service = TestSupport.bindableService();
		RuntimeEnvironment.getApplication().bindService(new Intent(activity, WeimiService.class), WeimiServiceConnection.getInstance(), Context.BIND_AUTO_CREATE);
		TestSupport.await(() -> true);
		assertTrue(service.stub.getBean().time_ignore);

		quiet.performClick();
		// The default is true this time, so the wait ends only once the preference is written as
		// false.
		TestSupport.await(() -> !PreferencesUtil.readBooleanPreferences("time_ignore", true));
		assertFalse(quiet.isChecked());
	}

	@Test
	public void shortPasswordIsRefused() {
		// The surrounding spaces are not counted: " 123 " is refused as shorter than four
		// characters.
		assertEquals("密码至少4位", password(" 123 "));
		// On refusal the password box stays unchecked and no password is stored.
		assertFalse(((CheckBox) activity.findViewById(R.id.password)).isChecked());
		assertNull(SessionUtil.getPreferencesUser().password);
	}

	private String password(String text) {
		activity.findViewById(R.id.password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		return TestSupport.toast();
	}
}
