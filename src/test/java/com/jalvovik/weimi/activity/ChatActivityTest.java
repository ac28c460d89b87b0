/*
 * Runs a one-to-one chat between Amy and Bea against the test server, switching the session with
 * TestSupport.signIn to act as either side. Messages go out either through the chat screen's input
 * view or directly through ImPostTask in post(). A push is imitated by broadcasting a "chat"
 * intent to the open screen. sent() counts the rows that are Chat items marked success, and each
 * send is waited for through it. The other tests cover uploads served back from the server's file
 * store, deleting and reporting, and failed page loads or sends set up with TestSupport.refuse.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.im.ImPostTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.view.ChatInputView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** A one-to-one chat: text, sticker, light switch, photo, voice, her reply on the push, delete, report. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private ApiServer server;
	private User bea, amy;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.bindableService();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The tests treat Amy, who signs up last, as the session user and open their chats with
		// Bea.
		bea = TestSupport.signUp("bea@example.com", "Bea");
		amy = TestSupport.signUp("amy@example.com", "Amy");
	}

	@Test
	public void messagesReachHerAndHerReplyArrivesOnThePush() throws Exception {
		ChatActivity chat = open(bea);
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		TestSupport.await(() -> "Bea".contentEquals(((TextView) chat.findViewById(R.id.name)).getText()));
		ChatInputView input = (ChatInputView) chat.findViewById(R.id.face_input);
		input.editText.setText("你好");
		input.btn_send.performClick();
		// Each is sent on its own thread: one at a time, so that she gets them in this order.
		TestSupport.await(() -> sent(list) == 1);
		chat.findViewById(R.id.btn_face).performClick();
		input.stickerInputView.getChildAt(0).performClick();
		TestSupport.await(() -> sent(list) == 2);
		// Item 1 of the light-switch menu turns the light off, and this goes out as the third
		// message.
		menu(chat.findViewById(R.id.imgSwitch), 1);
		TestSupport.await(() -> sent(list) == 3);
		// The sticker sits one row above the switch message and has type 5.
		assertEquals(5, last(list, 1).type);
		assertEquals("*把灯关了*", last(list, 0).content);
		assertEquals("off", last(list, 0).switch_type);

		// Switching to Bea's session and opening a chat with Amy shows the same messages from her
		// side.
		TestSupport.signIn("bea@example.com");
		ChatActivity hers = open(amy);
		ListView herList = (ListView) hers.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(herList, "你好") != null && TestSupport.row(herList, "*把灯关了*") != null);
		// The first text being row 0 shows the order was kept.
		assertEquals("你好", ((Chat) herList.getItemAtPosition(0)).content);
		TestSupport.Got<Chat> reply = new TestSupport.Got<Chat>();
		// The reply goes out directly through the task and is awaited, so it is on the server
		// before Amy's side checks for it.
		ImPostTask.ImPostRequest request = new ImPostTask.ImPostRequest("1", amy.id);
		request.content = "在呢";
		new ImPostTask(hers, request, reply).start();
		reply.await();

		TestSupport.signIn("amy@example.com");
		// The broadcast imitates the push, after which Amy's screen must show the reply.
		TestSupport.broadcast(chat, new Intent("chat").putExtra("user", bea));
		TestSupport.await(() -> TestSupport.row(list, "在呢") != null);
	}

	@Test
	public void photoAndVoiceAreUploadedAndServedBack() throws Exception {
		ChatActivity chat = open(bea);
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		ChatInputView input = (ChatInputView) chat.findViewById(R.id.face_input);
		File photo = new File(chat.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Item 1 of the photo menu starts a picker. The result handed back carries the PNG written
		// above as its data.
		menu(input.btn_photo, 1);
		Intent album = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestSupport.await(() -> sent(list) == 1);
		// Photos come back as type 2 and voice as type 3, and content holds the file's URL on the
		// server.
		assertEquals(2, last(list, 0).type);
		assertServed(last(list, 0).content);

		input.btn_switch.performClick();
		// Waits for layout so the button has a width, since the release position below is measured
		// against it.
		TestSupport.await(() -> input.btn_voice.getWidth() > 0);
		input.btn_voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Pressing the button shows the recording prompt.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.txtPrompt).getVisibility());
		// the microphone's part: the recorder's output file
		Files.write(new File(WeimiApplication.getCachePath() + "/record/temp_audio.amr").toPath(), "#!AMR\n voice".getBytes());
		input.btn_voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.await(() -> sent(list) == 2);
		assertEquals(3, last(list, 0).type);
		assertServed(last(list, 0).content);

		// Released to the right of the button, past its width, the next recording is dropped.
		int rows = list.getCount();
		input.btn_voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(new File(WeimiApplication.getCachePath() + "/record/temp_audio.amr").toPath(), "#!AMR\n voice".getBytes());
		input.btn_voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, input.btn_voice.getWidth() + 10, 5, 0));
		TestSupport.await(() -> true);
		// No new row appears after the dropped recording.
		assertEquals(rows, list.getCount());
	}

	@Test
	public void messagesAreDeletedOneOrAllAndSheIsReported() throws Exception {
		ChatActivity chat = open(bea);
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		ChatInputView input = (ChatInputView) chat.findViewById(R.id.face_input);
		// A send with empty text comes first and must add no row: only the two texts count below.
		input.btn_send.performClick();
		for (String text : new String[] {"一", "二"}) {
			input.editText.setText(text);
			input.btn_send.performClick();
		}
		TestSupport.await(() -> sent(list) == 2);
		assertEquals(2, list.getCount());

		// Item 0 on a message deletes just that message.
		menu(TestSupport.row(list, "一").findViewById(R.id.txtContent), 0);
		TestSupport.await(() -> TestSupport.row(list, "一") == null);
		assertEquals("删除成功", TestSupport.toast());
		// Item 1 clears the whole chat once it is confirmed in the dialog that follows.
		menu(TestSupport.row(list, "二").findViewById(R.id.txtContent), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		// Reopening shows the chat stays empty on the server and that the progress view is gone.
		ListView again = (ListView) open(bea).findViewById(android.R.id.list);
		TestSupport.await(() -> again.getAdapter().getCount() == 0 && ((View) again.getParent()).findViewById(android.R.id.progress) == null);

		// Item 0 of the switch menu reports her. After confirmation a thank-you dialog answers.
		menu(chat.findViewById(R.id.imgSwitch), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("感谢你的举报"));
		assertNull(TestSupport.row(list, "一"));
	}

	@Test
	public void aFailedPageOrSendLosesNothingAndNewMessagesShowAtTheBottom() throws Exception {
		AtomicBoolean pageDown = new AtomicBoolean(true), postDown = new AtomicBoolean();
		AtomicInteger refusedPosts = new AtomicInteger();
		// While pageDown is set, list requests carrying last_id are refused. Those are the
		// older-page requests, and pageDown starts true.
		TestSupport.refuse("/im/list", req -> pageDown.get() && req.get("last_id") != null);
		// While postDown is set, every post is refused and counted. incrementAndGet() > 0 is
		// always true, so the counter serves only as a tally.
		TestSupport.refuse("/im/post", req -> postDown.get() && refusedPosts.incrementAndGet() > 0);
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		// Thirty texts are sent to Bea from a plain activity before the chat is opened, so the
		// first page holds only part of them.
		for (int i = 1; i <= 30; i++) post(context, "第" + i + "条");
		ChatActivity chat = open(bea);
		ListView list = (ListView) chat.findViewById(android.R.id.list);
		olderPageComesOnTheNextTry(list, pageDown);

		// At the bottom, a new message comes into view.
		list.setSelection(list.getCount() - 1);
		// Scrolled to the end: position 29, the last of the 30 rows, is visible and the top row is
		// not.
		TestSupport.await(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 29);
		fromBea(context, "新消息", chat);
		// The new message becomes row 30 and comes into view because the list was at the bottom.
		TestSupport.await(() -> list.getCount() == 31 && list.getLastVisiblePosition() == 30);

		// A message the server refuses stays last, with no id; the next check still asks after 新消息.
		postDown.set(true);
		ChatInputView input = (ChatInputView) chat.findViewById(R.id.face_input);
		input.editText.setText("发不出去");
		input.btn_send.performClick();
		// Waits until the server has refused exactly one post, then lets posts through again.
		TestSupport.await(() -> refusedPosts.get() == 1);
		postDown.set(false);
		fromBea(context, "又一条", chat);
		// 33 rows are 30 old ones, 新消息, the refused message kept in place, and 又一条.
		TestSupport.await(() -> list.getCount() == 33);
		TestSupport.await(() -> true);
		// After one more pass the count is still 33, so nothing was added twice.
		assertEquals(33, list.getCount());
	}

	/**
	 * With the 24 newest of 30 messages and the header shown, the older page is asked for at once,
	 * and fails; once the server answers again, scrolling back to the top brings it.
	 */
	static void olderPageComesOnTheNextTry(ListView list, AtomicBoolean pageDown) {
		// The first older-page request was refused and reported with the server-error toast.
		TestSupport.await(() -> "服务器出错了，请稍后再试".equals(TestSupport.toast()));
		pageDown.set(false);
		// Scrolling away from the top and back lets the list ask for the older page again, and all
		// 30 rows then show.
		list.setSelection(5);
		TestSupport.await(() -> true);
		list.setSelection(0);
		TestSupport.await(() -> list.getCount() == 30);
	}

	/** Bea sends a text, and her push reaches this chat. */
	private void fromBea(Activity context, String text, ChatActivity chat) {
		TestSupport.signIn("bea@example.com");
		post(context, text);
		TestSupport.signIn("amy@example.com");
		TestSupport.broadcast(chat, new Intent("chat").putExtra("user", bea));
	}

	/** Sends a text to whoever is not the session's user of bea and amy, through the app's own task. */
	private void post(Activity context, String text) {
		ImPostTask.ImPostRequest request = new ImPostTask.ImPostRequest("1", SessionUtil.getLoginUserId().equals(amy.id) ? bea.id : amy.id);
		request.content = text;
		TestSupport.Got<Chat> got = new TestSupport.Got<Chat>();
		new ImPostTask(context, request, got).start();
		got.await();
	}

	private static ChatActivity open(User user) {
		// Opens the screen through FriendInviteActivityTest's helper, with the user as the intent
		// extra.
		return FriendInviteActivityTest.open(ChatActivity.class, new Intent().putExtra("user", user));
	}

	/** Opens the view's context menu and picks an item, as a long press or a tap on it does. */
	private static void menu(View view, int item) {
		view.showContextMenu();
		// Here the context menu shows as an alert dialog, so the item is clicked through its
		// shadow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static int sent(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Rows that are not Chat items, and Chats not yet marked success, are not counted.
			if (list.getItemAtPosition(i) instanceof Chat && ((Chat) list.getItemAtPosition(i)).success) n++;
		}
		return n;
	}

	private static Chat last(ListView list, int back) {
		// back 0 is the last row and back 1 the row above it.
		return (Chat) list.getItemAtPosition(list.getCount() - 1 - back);
	}

	private void assertServed(String url) throws Exception {
		assertTrue(url, url.startsWith(server.state.baseUrl + "/files/"));
		try (InputStream in = new URL(url).openStream()) {
			// Reads up to 64 KiB (1 << 16). The served bytes must equal the stored file named by
			// the URL's last path segment.
			byte[] body = new byte[1 << 16];
			int n = in.readNBytes(body, 0, body.length);
			assertTrue(Arrays.equals(server.state.files.get(url.substring(url.lastIndexOf('/') + 1)), Arrays.copyOf(body, n)));
		}
	}
}
