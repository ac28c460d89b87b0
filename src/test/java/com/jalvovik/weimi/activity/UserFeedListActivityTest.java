/*
 * Tests the friends' feed screens against the local test server, with Amy signed up before each
 * test. One test writes a post with an album photo and a recorded clip, checks it on the server
 * and in the list, comments on it and deletes it. Another shows a blank post is refused, and the
 * last shows that only friends see her posts and that a friend can comment, reply and praise but
 * not delete. The list field holds the latest list screen's controller. open() pauses that
 * controller before building a new one and tearDown pauses the last, so at most one message poll
 * runs.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.TestSupport.Got;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.result.FeedsResult;
import com.jalvovik.weimi.task.feed.FeedDeleteTask;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.task.feed.FeedUserListTask;
import com.jalvovik.weimi.task.user.UserAddFriendTask;
import com.jalvovik.weimi.view.FaceInputView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** Friends' posts: write one with a photo and a voice clip, see it listed, comment on it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedListActivityTest {

	private ApiServer server;
	private User amy;
	/**
	 * Controller of the list screen opened last; only list screens are tracked here, screens built
	 * by start() are not.
	 */
	private ActivityController<UserFeedListActivity> list;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		// Makes code that checks the external storage state see it as mounted for the photo and
		// recording steps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		amy = TestSupport.signUp("amy@example.com", "Amy");
	}

	@After
	public void tearDown() {
		// stops the screen's 10 s message poll
		if (list != null) list.pause();
	}

	@Test
	public void postWithPhotoAndVoiceIsListedCommentedAndDeleted() throws Exception {
		UserFeedListActivity mine = open(new Intent().putExtra("user", amy));
		// On her own list, adapter row 0 is the write entry, so her posts start at row 1.
		row(mine, 0).findViewById(R.id.write_miyu).performClick();
		CreateMiyuActivity create = next(mine, CreateMiyuActivity.class);

		create.findViewById(R.id.miyu_attachment).performClick();
		// A menu item with id 1 in group 0 is passed straight to onContextItemSelected, as if
		// chosen from the menu the attachment click opened; the picker it starts is then answered
		// with RESULT_OK and the file URI of a generated photo.
		RoboMenuItem album = new RoboMenuItem(1);
		album.setGroupId(0);
		create.onContextItemSelected(album);
		Intent picker = shadowOf(create).getNextStartedActivity();
		shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.photo("photo", 0xFFE0A0A0))));

		// holds the record button for a second while the recorder writes its file
		View record = create.findViewById(R.id.btn_record);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// While the button is held, a small file is written at the path an AudioRecordManager
		// reports for its recording, so the clip has content to upload.
		Files.write(new File(new AudioRecordManager(null).getRecordFilePath()).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2 });
		// 1100 ms keeps the hold just over one second, which the screen shows as 1'' and the
		// server stores as audio_seconds 1.
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("1''", text(create.getWindow().getDecorView(), R.id.record_over_time));

		((TextView) create.findViewById(R.id.miyu_content)).setText("今天好开心");
		create.findViewById(R.id.btn_right).performClick();
		// Publishing ends by starting the next screen; waiting for that intent is what marks the
		// upload as done.
		TestSupport.await(() -> shadowOf(create).peekNextStartedActivity() != null);
		assertEquals("发布成功", TestSupport.toast());
		JSONObject stored = server.state.feeds.values().iterator().next();
		assertEquals("今天好开心", stored.getString("content"));
		assertEquals(1, stored.getInt("audio_seconds"));
		// Two stored files: the photo and the voice clip.
		assertEquals(2, server.state.files.size());

		UserFeedListActivity listed = open(shadowOf(create).getNextStartedActivity());
		// The count must exceed the headers plus the write row; with one header, that means a
		// count of at least 3 before row 1 exists.
		TestSupport.await(() -> list(listed).getAdapter().getCount() > list(listed).getHeaderViewsCount() + 1);
		View row = row(listed, 1);
		assertEquals("今天好开心", text(row, R.id.content));
		assertEquals("1''", text(row, R.id.record_sec));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pic).getVisibility());

		// The click position counts the headers, so the post at adapter row 1 is clicked at
		// getHeaderViewsCount() + 1.
		list(listed).performItemClick(row, list(listed).getHeaderViewsCount() + 1, 1);
		UserFeedDetailActivity detail = next(listed, UserFeedDetailActivity.class);
		comment(detail, "我也是");
		assertEquals("我也是", text(row(detail, 0), R.id.comment_content));
		assertEquals(1, server.state.feeds.get(stored.getInt("id")).getInt("comment_count"));

		detail.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog's positive button sends the delete; the screen finishes only once
		// it succeeds.
		TestSupport.await(detail::isFinishing);
		assertEquals("删除成功", TestSupport.toast());
		// The result intent carries isDeleted so the opening screen can drop the post.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isDeleted", false));
		assertTrue(server.state.feeds.isEmpty());
	}

	@Test
	public void emptyPostIsRefused() {
		CreateMiyuActivity create = start(CreateMiyuActivity.class, new Intent());
		((TextView) create.findViewById(R.id.miyu_content)).setText("  ");
		create.findViewById(R.id.btn_right).performClick();
		assertEquals("请填写内容", TestSupport.toast());
		assertTrue(server.state.feeds.isEmpty());
	}

	/** Only friends see her posts; a friend comments and replies, praises and takes it back, but may not delete the post. */
	@Test
	public void replyPraiseAndForeignDelete() throws Exception {
		CreateMiyuActivity create = start(CreateMiyuActivity.class, new Intent());
		((TextView) create.findViewById(R.id.miyu_content)).setText("早安");
		create.findViewById(R.id.btn_right).performClick();
		TestSupport.await(() -> "发布成功".equals(TestSupport.toast()));
		// Signing Bob up makes him the session user, so the list request below is his and is
		// refused before any friendship.
		User bob = TestSupport.signUp("bob@example.com", "Bob");
		Got<FeedsResult> stranger = new Got<FeedsResult>();
		new FeedUserListTask(create, new FeedUserListTask.FeedUserListRequest(amy.id), stranger).start();
		assertEquals("只有闺蜜才能看她的密语", stranger.await().error);
		// Each side adds the other, switching the session between, and the session ends as Bob.
		befriend(create, amy.id);
		TestSupport.signIn("amy@example.com");
		befriend(create, bob.id);
		TestSupport.signIn("bob@example.com");
		UserFeedListActivity hers = open(new Intent().putExtra("user", amy));
		// Another user's list has no write row, so one row past the headers is her post at row 0.
		TestSupport.await(() -> list(hers).getAdapter().getCount() > list(hers).getHeaderViewsCount());
		assertEquals("早安", text(row(hers, 0), R.id.content));
		list(hers).performItemClick(row(hers, 0), list(hers).getHeaderViewsCount(), 0);
		UserFeedDetailActivity detail = next(hers, UserFeedDetailActivity.class);
		// The delete button is not shown to a reader who is not the author.
		assertFalse(detail.findViewById(R.id.delete).isShown());
		comment(detail, "早");
		ListView comments = list(detail);
		// Clicking Bob's own comment turns the next comment into a reply; the hint and the stored
		// text carry the "回复Bob:" prefix.
		comments.performItemClick(row(detail, 0), comments.getHeaderViewsCount(), 0);
		FaceInputView input = detail.findViewById(R.id.face_input);
		assertEquals("回复Bob:", input.editText.getHint().toString());
		comment(detail, "再说一次");
		assertEquals("回复Bob: 再说一次", text(row(detail, 1), R.id.comment_content));

		// The server keys feeds by number; appending "" makes the string id the tasks take.
		String id = server.state.feeds.keySet().iterator().next() + "";
		// Praise is a toggle: add raises the count to 1 and remove takes it back to 0.
		assertEquals(1, praise(detail, id, "add").praise);
		assertEquals(0, praise(detail, id, "remove").praise);
		Got<Boolean> delete = new Got<Boolean>();
		new FeedDeleteTask(detail, new FeedDeleteTask.FeedDeleteRequest(id), delete).start();
		delete.await();
		// Bob's delete request returns, but Amy's post is still stored.
		assertEquals(1, server.state.feeds.size());
	}

	/**
	 * Sends a friend request as the session user and expects the result code 10000.
	 */
	private static void befriend(Activity activity, String id) {
		Got<Integer> got = new Got<Integer>();
		new UserAddFriendTask(activity, new UserAddFriendTask.UserFriendRequest(id), got).start();
		assertEquals(10000, (int) got.await().result);
	}

	/**
	 * Checks the reply's status code 200 and that praised is true only after "add".
	 */
	private static Feed praise(Activity activity, String id, String type) {
		Got<Feed> got = new Got<Feed>();
		new FeedPraiseTask(activity, new FeedPraiseTask.FeedPraiseRequest(id, type), got).start();
		Feed feed = got.await().result;
		assertEquals(200, feed.praiseStatusCode);
		assertEquals("add".equals(type), feed.praised);
		return feed;
	}

	/**
	 * Pausing the previous controller first stops its poll before a second list screen starts its
	 * own.
	 */
	private UserFeedListActivity open(Intent intent) {
		if (list != null) list.pause();
		list = Robolectric.buildActivity(UserFeedListActivity.class, intent).setup();
		UserFeedListActivity activity = list.get();
		// Waiting for hasFinishAnimation means the screen's opening is done before its views are
		// used.
		TestSupport.await(() -> activity.hasFinishAnimation);
		return activity;
	}

	/**
	 * Builds any screen without tracking it in list, so its controller is never paused.
	 */
	private static <T extends AbsActivity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.await(() -> activity.hasFinishAnimation);
		return activity;
	}

	/** The screen the last click opened. */
	private static <T extends AbsActivity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent's class name is checked before the screen is built from that same
		// intent, so its extras reach it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Sends a comment from the detail screen's input and waits for it to be listed. */
	private static void comment(UserFeedDetailActivity detail, String text) {
		// The count is taken before sending, so the wait ends only when a new comment row appears.
		int rows = list(detail).getAdapter().getCount();
		FaceInputView input = detail.findViewById(R.id.face_input);
		input.editText.setText(text);
		input.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> list(detail).getAdapter().getCount() > rows);
		assertEquals("评论成功", TestSupport.toast());
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The row at this position of the list's own adapter (after the list's headers). */
	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A ListView with headers reports an adapter whose positions include the headers, so the
		// header count is added; with one header, row(activity, 1) asks for position 2. A null
		// convertView makes the adapter build a fresh view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
