/*
 * Exercises friend invites between users held by the test API server. It covers inviting by mobile
 * number, accepting or refusing on the invitee's side, the cap on outstanding invites, withdrawing
 * an invite to an unregistered number, and a number that is registered after it was invited. Users
 * are switched through TestSupport sign-up and sign-in, and results are read from the screens and
 * from server.state.invites. The static open helper is also used by other test classes: it builds
 * an activity through its full setup and waits for its entrance animation.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.UserReginviteTask;
import com.jalvovik.weimi.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

/** Friend requests: invite by mobile, accept from the friends settings, the friend limit, withdraw and refuse. */
@RunWith(RobolectricTestRunner.class)
public class FriendInviteActivityTest {

	private ApiServer server;
	private User bea;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		bea = TestSupport.signUp("bea@example.com", "Bea");
		// The invitee's mobile is set directly in server state, so inviting that number resolves
		// to her account rather than to an unregistered number.
		server.state.users.get(Integer.valueOf(bea.id)).put("mobile", "13800000002");
		// The inviter is signed up last, so she is the session that later screens act as until
		// another sign-in.
		TestSupport.signUp("amy@example.com", "Amy");
	}

	@Test
	public void inviteIsAcceptedFromFriendsSettings() throws Exception {
		User invited = invite("13800000002");
		assertEquals(bea.id, invited.id);
		// An invite to a registered number returns her record with relationship "following".
		assertEquals("following", invited.relationship);

		TestSupport.signIn("bea@example.com");
		// The controller is kept so the same settings screen can be taken through a stop and
		// restart after the accept.
		ActivityController<FriendsSettingActivity> controller = Robolectric.buildActivity(FriendsSettingActivity.class).setup();
		FriendsSettingActivity setting = controller.get();
		ListView list = (ListView) setting.findViewById(R.id.list);
		// Waits for both the animation flag and the row describing the incoming request, because
		// the list fills asynchronously.
		TestSupport.await(() -> setting.hasFinishAnimation && TestSupport.row(list, "她发来的邀请") != null);
		TestSupport.row(list, "Amy").findViewById(R.id.lay).performClick();
		// Tapping the inviter's row starts the accept screen, which is built here from that
		// started intent.
		FriendAcceptActivity accept = open(FriendAcceptActivity.class, shadowOf(setting).getNextStartedActivity());
		assertEquals("Amy", ((TextView) accept.findViewById(R.id.follower_name)).getText().toString());
		accept.findViewById(R.id.permit).performClick();
		TestSupport.await(accept::isFinishing);
		assertEquals("接受成功", TestSupport.toast());

		// Cycles the settings screen through pause, stop, restart and resume. Afterwards the
		// inviter's row shows its button and the request row is gone.
		controller.pause().stop().restart().start().resume();
		TestSupport.await(() -> TestSupport.row(list, "Amy") != null && TestSupport.row(list, "Amy").findViewById(R.id.btn).getVisibility() == View.VISIBLE);
		assertNull(TestSupport.row(list, "她发来的邀请"));
	}

	@Test
	public void friendLimitOffersMomentsShareAndRetries() throws Exception {
		int amy = server.state.userByEmail("amy@example.com").getInt("id");
		// Stores four outstanding invites from the inviter to numbers ending 1 to 4. For example,
		// i = 1 gives "1390000000" + 1 = "13900000001".
		for (int i = 1; i <= 4; i++) server.state.invites.add(new JSONObject().put("from", amy).put("account", "1390000000" + i));
		FriendInviteActivity invite = open(FriendInviteActivity.class, null);
		((EditText) invite.findViewById(android.R.id.edit)).setText("13900000005");
		invite.findViewById(R.id.submit).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最多可以拥有4位闺蜜"));
		// The count is still four: no fifth invite was stored when the limit dialog appeared.
		assertEquals(4, server.state.invites.size());

		// Confirming the dialog sets the "weixin_shared" preference and then sends the invite
		// after all. The store grows to five, and the screen returns a virtual user for the
		// unregistered number.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(invite::isFinishing);
		assertTrue(PreferencesUtil.readBooleanPreferences("weixin_shared", false));
		User waiting = (User) shadowOf(invite).getResultIntent().getSerializableExtra("user");
		assertTrue(waiting.virtual);
		assertEquals("13900000005", waiting.mobile);
		assertEquals(5, server.state.invites.size());
	}

	@Test
	public void inviteToANumberBecomesHerRequestOnceSheRegistersIt() throws Exception {
		// An invite to an unregistered number comes back as a virtual user.
		assertTrue(invite("13900000007").virtual);
		User dee = TestSupport.signUp("dee@example.com", "Dee");
		TestSupport.Got<User> got = new TestSupport.Got<User>();
		// Registers the invited number for the new user. The task needs an activity, so a bare one
		// is built for it.
		new UserReginviteTask(Robolectric.buildActivity(Activity.class).setup().get(),
				new UserReginviteTask.UserReginviteRequest(dee.id, "13900000007", ""), got).start();
		// Blocks until the task's callback has delivered a result.
		got.await();
		ListView list = (ListView) open(FriendsSettingActivity.class, null).findViewById(R.id.list);
		TestSupport.await(() -> TestSupport.row(list, "Amy") != null);
		// Once the number is registered, the earlier invite appears on the new user's settings
		// list as a request from the inviter.
		assertEquals("她发来的邀请", ((TextView) TestSupport.row(list, "Amy").findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void wrongAccountIsNotSent() throws Exception {
		FriendInviteActivity invite = open(FriendInviteActivity.class, null);
		((EditText) invite.findViewById(android.R.id.edit)).setText("12");
		invite.findViewById(R.id.submit).performClick();
		// "12" fails the on-screen mobile-format check, so no invite reaches the server store.
		assertEquals("手机号码格式错误", TestSupport.toast());
		assertTrue(server.state.invites.isEmpty());
	}

	@Test
	public void waitingInviteIsWithdrawnAndRequestRefused() throws Exception {
		User waiting = invite("13900000009");
		FriendWaitActivity wait = open(FriendWaitActivity.class, new Intent().putExtra("user", waiting));
		assertEquals("13900000009", ((TextView) wait.findViewById(R.id.friend_account)).getText().toString());
		wait.findViewById(R.id.invite_cancel).performClick();
		// Withdrawing also needs the positive button of a confirmation dialog. After the screen
		// finishes, the invite is gone from the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(wait::isFinishing);
		assertTrue(server.state.invites.isEmpty());

		// signIn returns the user record, which is passed to the accept screen below as the
		// requester.
		User amy = TestSupport.signIn("amy@example.com");
		invite("13800000002");
		TestSupport.signIn("bea@example.com");
		FriendAcceptActivity accept = open(FriendAcceptActivity.class, new Intent().putExtra("user", amy));
		accept.findViewById(R.id.refuse).performClick();
		// Refusing also goes through a confirmation dialog before the screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(accept::isFinishing);
		assertEquals("取消成功", TestSupport.toast());
		FriendsSettingActivity setting = open(FriendsSettingActivity.class, null);
		ListView list = (ListView) setting.findViewById(R.id.list);
		// With the request refused and no friends, the settings list shows its add-friend prompt
		// row.
		TestSupport.await(() -> TestSupport.row(list, "点这里加闺蜜") != null);
	}

	/** Invites the account from FriendInviteActivity and returns the user it hands back. */
	private static User invite(String account) {
		FriendInviteActivity invite = open(FriendInviteActivity.class, null);
		((EditText) invite.findViewById(android.R.id.edit)).setText(account);
		invite.findViewById(R.id.submit).performClick();
		// The screen finishes after a successful invite. The success toast and the "user" result
		// extra are then checked.
		TestSupport.await(invite::isFinishing);
		assertEquals("邀请成功", TestSupport.toast());
		User user = (User) shadowOf(invite).getResultIntent().getSerializableExtra("user");
		assertNotNull(user);
		return user;
	}

	/**
	 * Builds the activity with the given intent, which callers may pass as null, and runs it
	 * through setup to the resumed state. It then waits for hasFinishAnimation, so clicks land
	 * after the entrance animation.
	 */
	static <T extends AbsActivity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.await(() -> activity.hasFinishAnimation);
		return activity;
	}
}
