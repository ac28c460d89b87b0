/*
 * Drives the push path end to end. push() sends the broadcast the push SDK would send, with a JSON
 * payload, and idles the main looper so the receiver runs and requests a service start. It then
 * hands that start intent to the bound WeimiService by hand. One test shows that a chat push
 * updates an open chat instead of notifying, while a group push posts a notification that leads
 * through the tab host to the group chat. The other test fixes the local clock with a custom time
 * zone to show that quiet hours hold chat notifications back. bind() must come after any setting
 * the connection passes on.
 */
package com.jalvovik.weimi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.AppSettingActivity;
import com.jalvovik.weimi.activity.ChatActivity;
import com.jalvovik.weimi.activity.ChatGroupActivity;
import com.jalvovik.weimi.activity.TabHostActivity;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.im.ImPostTask;
import com.jalvovik.weimi.util.PreferencesUtil;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** A push, delivered as Getui does, through PushReceiver to WeimiService. */
@RunWith(RobolectricTestRunner.class)
public class WeimiServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private WeimiService service;
	private User me;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		me = TestSupport.signUp("me@x.cn", "我");
		service = TestSupport.bindableService();
	}

	@After
	public void tearDown() {
		// clockAt replaces the default time zone, so the original is restored for later tests.
		TimeZone.setDefault(zone);
		// PreferencesUtil keeps the first test's preferences for the whole run
		PreferencesUtil.writeBooleanPreferences("time_ignore", false);
	}

	/** Binds as the app's screens do: the connection hands the service the user id and quiet hours. */
	private void bind() {
		app.bindService(new Intent(app, WeimiService.class), WeimiServiceConnection.getInstance(), Context.BIND_AUTO_CREATE);
		// Idling the main looper delivers the connection callback before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays Getui: the broadcast to the app's receiver, then the service start it asks for. */
	private void push(String type, String id) throws Exception {
		JSONObject json = new JSONObject().put("user_id", me.id).put("type", type).put("id", id).put("content", "新消息");
		// Clearing earlier starts makes getNextStartedService return the start this broadcast
		// causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.gpcW8R6URn55JEAughKZN9").putExtra("action", 10001)
				.putExtra("payload", json.toString().getBytes("UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		// The start intent is delivered straight to the bindable service instance, with start id
		// 1.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushReachesOpenChatOrOpensItsScreen() throws Exception {
		User friend = TestSupport.signUp("bea@x.cn", "Bea");
		TestSupport.signIn("me@x.cn");
		bind();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("user", friend)).setup().get();
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		// Waits for the progress view to leave the layout before the push arrives.
		TestSupport.await(() -> chat.findViewById(android.R.id.progress) == null);
		// Android hands the receiver the activity that registered it; Robolectric the sender's context.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			final BroadcastReceiver receiver = w.broadcastReceiver;
			if (w.intentFilter.hasAction("chat")) w.broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.onReceive(chat, intent);
				}
			};
		}
		// Bea's session sends the message on the server, then the test switches back to the
		// recipient so the push is handled under the recipient's session.
		TestSupport.signIn("bea@x.cn");
		ImPostTask.ImPostRequest request = new ImPostTask.ImPostRequest("1", me.id);
		request.content = "在吗";
		TestSupport.Got<Chat> sent = new TestSupport.Got<Chat>();
		new ImPostTask(chat, request, sent).start();
		sent.await();
		TestSupport.signIn("me@x.cn");
		push("im", friend.id);
		TestSupport.await(() -> TestSupport.row(list, "在吗") != null);
		// A chat push for the open conversation reaches its list instead of the notification bar.
		assertTrue(notifications().isEmpty());

		push("imgroup", "7");
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// Only create() runs: the tab host forwards to the group chat from onCreate, using the
		// push id as the group's id.
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, open).create().get();
		Intent started = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ChatGroupActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("7", ((ImGroup) started.getSerializableExtra("imGroup")).id);
	}

	/** Sets the clock's zone so that now is half past the given hour, whatever the time of day. */
	private static void clockAt(int hour) {
		// The offset is the gap from the current UTC time of day to hour:30, folded into the range
		// from -12 h up to just under +12 h. Java's % can be negative, so a day is added before
		// the final modulo. Example: at 10:00 UTC with hour 23 the raw offset is +13.5 h, which
		// folds to -10.5 h, putting local time at 23:30 of the previous day.
		long day = 24 * 3600000L, offset = (hour * 60 + 30) * 60000L - System.currentTimeMillis() % day;
		offset = ((offset % day) + day + day / 2) % day - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	@Test
	public void quietHoursHoldChatNotificationsBack() throws Exception {
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		settings.findViewById(R.id.time_ignore).performClick();
		// The click stores the quiet-hours flag. It is awaited before bind() so the connection
		// passes it to the service.
		TestSupport.await(() -> PreferencesUtil.readBooleanPreferences("time_ignore", false));
		bind();
		clockAt(23);
		push("im", "42");
		clockAt(7);
		push("imgroup", "7");
		// The pushes at 23:30 and 07:30 both post no notification.
		assertTrue(notifications().isEmpty());
		clockAt(8);
		push("im", "42");
		// At 08:30 the same kind of chat push is shown again.
		assertEquals(1, notifications().size());
	}
}
