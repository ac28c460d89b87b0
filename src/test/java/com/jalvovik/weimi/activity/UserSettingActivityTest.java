/*
 * Tests the account settings screen and its three editors for name, sign and mobile against the
 * local test server, with Amy signed up before each test. Changes are checked both in the server's
 * stored user record and in the session user that the screen reads. Each editor is built directly
 * through save(). edit() then waits for the editor to finish after a successful save, while
 * refuse() expects it to stay open and returns the toast that explains why.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.util.SessionUtil;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** My account: avatar, name, sign and mobile, each with the checks its screen makes. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	private ApiServer server;
	private User me;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = TestSupport.signUp("amy@example.com", "Amy");
	}

	@Test
	public void avatarNameSignAndMobileAreChanged() throws Exception {
		// The controller is kept so stop().start() can later run the screen's stop and start
		// again, and it then shows the edited values.
		ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
		UserSettingActivity setting = controller.get();
		TestSupport.await(() -> setting.hasFinishAnimation);
		assertEquals("Amy", text(setting, R.id.txtName));

		setting.findViewById(R.id.user_avatar).performClick();
		// Item 1 of the avatar dialog starts a picker, which is answered with the file URI of a
		// generated photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(setting).getNextStartedActivity();
		shadowOf(setting).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.photo("me", 0xFFE0A0A0))));
		// The upload runs in the background; the session user's avatar turning non-empty marks its
		// end.
		TestSupport.await(() -> SessionUtil.getPreferencesUser().avatar.length() > 0);
		assertEquals("修改成功", TestSupport.toast());
		assertEquals(stored().getString("avatar"), SessionUtil.getPreferencesUser().avatar);

		setting.findViewById(R.id.name).performClick();
		// Only the editor the click would open is checked; the editor itself is then built fresh
		// by edit().
		assertEquals(UserNameSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		edit(UserNameSettingActivity.class, R.id.name, "小美");
		setting.findViewById(R.id.mobile).performClick();
		assertEquals(UserMobileSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		edit(UserMobileSettingActivity.class, android.R.id.edit, "13800138000");
		// The sign editor's text field also uses R.id.name.
		edit(UserSignSettingActivity.class, R.id.name, "今天也要开心");
		assertEquals("小美", stored().getString("name"));
		assertEquals("13800138000", stored().getString("mobile"));
		assertEquals("今天也要开心", stored().getString("sign"));

		controller.stop().start();
		assertEquals("小美", text(setting, R.id.txtName));
		assertEquals("13800138000", text(setting, R.id.txtMobile));
	}

	@Test
	public void editorsRefuseWhatTheirChecksRefuse() throws Exception {
		assertEquals("请填写名字", refuse(UserNameSettingActivity.class, R.id.name, "  "));
		// Eight characters are already too many for the name editor.
		assertEquals("名字太长", refuse(UserNameSettingActivity.class, R.id.name, "一二三四五六七八"));
		assertEquals("请填写名字", refuse(UserSignSettingActivity.class, R.id.name, ""));
		// new String(new char[201]) gives 201 '\0' characters, and replace turns them into 201 '好'
		// for the sign editor's length check.
		assertEquals("名字太长", refuse(UserSignSettingActivity.class, R.id.name, new String(new char[201]).replace('\0', '好')));
		assertEquals("手机号错误", refuse(UserMobileSettingActivity.class, android.R.id.edit, "+8613800"));
		assertEquals("Amy", stored().getString("name"));
		// No refused value was stored: the name is unchanged and sign and mobile are still null.
		assertTrue(stored().isNull("sign") && stored().isNull("mobile"));
	}

	/** Opens the editor, types the value and saves. */
	private static AbsActivity save(Class<? extends AbsActivity> screen, int field, String value) {
		// Returns as soon as save is clicked, without waiting; callers decide whether to wait for
		// the editor to finish.
		AbsActivity editor = Robolectric.buildActivity(screen).setup().get();
		TestSupport.await(() -> editor.hasFinishAnimation);
		((EditText) editor.findViewById(field)).setText(value);
		editor.findViewById(R.id.btn_right).performClick();
		return editor;
	}

	private static void edit(Class<? extends AbsActivity> screen, int field, String value) {
		AbsActivity editor = save(screen, field, value);
		TestSupport.await(editor::isFinishing);
		assertEquals("修改成功", TestSupport.toast());
	}

	private static String refuse(Class<? extends AbsActivity> screen, int field, String value) {
		AbsActivity editor = save(screen, field, value);
		// A refused value is handled on the click itself, so the editor is checked right away and
		// is not finishing.
		assertFalse(editor.isFinishing());
		return TestSupport.toast();
	}

	private JSONObject stored() {
		// The server keys users by Integer, while User.id is a string.
		return server.state.users.get(Integer.valueOf(me.id));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
