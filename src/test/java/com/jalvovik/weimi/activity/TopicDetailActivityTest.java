/*
 * Covers TopicDetailActivity: reading a topic, liking it and taking the like back, replying and
 * quoting a floor, favourites, deleting replies and the topic, reply order, text size, a reply's
 * photo and voice clip, and a friend request to the author. setUp signs the author up and posts
 * one topic, and most tests then sign a second user up, so that the session user is not the
 * author. Replies are made either through TopicReplyActivity, whose result intent is handed to the
 * detail screen with receiveResult, or directly through TopicCommentCreateTask as the session
 * user. Server-side effects are checked with TopicShowTask and the server's state.
 */
package com.jalvovik.weimi.activity;

import static com.jalvovik.weimi.activity.TopicListActivityTest.open;
import static com.jalvovik.weimi.activity.TopicListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.task.topic.TopicCommentCreateTask;
import com.jalvovik.weimi.task.topic.TopicShowTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ApiServer;

/** A topic: its content, likes, replies quoting a floor, favourites, order, text size, deleting, the author as friend. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	private ApiServer server;
	/**
	 * The one topic every test works on, posted by the first user in setUp.
	 */
	private Topic topic;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("amy@example.com", "Amy");
		topic = TestSupport.postTopic("1", "小书虫", "周末去哪儿玩", "想找个安静的地方看看书");
	}

	@Test
	public void readLikeAndReplyQuotingAFloor() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		// The position extra is later returned with a delete result.
		TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic", topic).putExtra("position", 0));
		assertEquals("周末去哪儿玩", text(detail, R.id.title));
		assertEquals("来自 小书虫", text(detail, R.id.from));
		detail.findViewById(R.id.btnLike).performClick();
		// The like count is a text view, awaited until it reads "1".
		TestSupport.await(() -> "1".equals(text(detail, R.id.topic_like)));
		assertTrue(detail.findViewById(R.id.btnLike).isSelected());

		detail.findViewById(R.id.btn_reply).performClick();
		// The reply button starts TopicReplyActivity; its intent is kept for the result handed
		// back below.
		Intent first = shadowOf(detail).getNextStartedActivity();
		// A nickname the server refuses can be corrected and sent again from the same screen.
		TopicReplyActivity refused = open(TopicReplyActivity.class, first);
		((EditText) refused.findViewById(R.id.content)).setText("我也想去");
		((EditText) refused.findViewById(R.id.nick)).setText("一个实在太长了的论坛昵称");
		refused.findViewById(R.id.submit).performClick();
		// The refused submit leaves this screen open, so the same screen is corrected and sent
		// again.
		TestSupport.await(() -> "昵称太长".equals(TestSupport.toast()));
		((EditText) refused.findViewById(R.id.nick)).setText("小蜜蜂");
		refused.findViewById(R.id.submit).performClick();
		TestSupport.await(refused::isFinishing);
		// Hands the reply screen's result back as if returning from it; the new row is then
		// expected at floor 1 and the comment count at 1.
		shadowOf(detail).receiveResult(first, Activity.RESULT_OK, shadowOf(refused).getResultIntent());
		assertEquals("1楼", text(TestSupport.row(list(detail), "我也想去"), R.id.txtCount));
		assertEquals("1", text(detail, R.id.comment_count));

		TestSupport.signIn("amy@example.com");
		TopicDetailActivity mine = open(TopicDetailActivity.class, new Intent().putExtra("topic", topic));
		// The author taps the other user's reply, which opens its menu.
		menu(mine, "我也想去");
		TestSupport.pick("回复她");
		Intent quote = shadowOf(mine).getNextStartedActivity();
		// The quote intent carries the floor of the tapped reply.
		assertEquals(1, quote.getIntExtra("floor", 0));
		// A null nick means the nickname field must be hidden, since the author already set hers
		// when posting.
		shadowOf(mine).receiveResult(quote, Activity.RESULT_OK, reply(quote, "好呀一起去", null));
		View row = TestSupport.row(list(mine), "好呀一起去");
		// The reply text is shown with the quoted floor, nickname and text in front of it.
		assertEquals("回复 1楼 小蜜蜂：好呀一起去", text(row, R.id.content));
		assertEquals("2楼", text(row, R.id.txtCount));
	}

	@Test
	public void likeAndFavouriteToggle() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic", topic));
		detail.findViewById(R.id.btnLike).performClick();
		TestSupport.await(() -> "1".equals(text(detail, R.id.topic_like)));
		// A second tap takes the like back: the count returns to 0 and the button is no longer
		// selected.
		detail.findViewById(R.id.btnLike).performClick();
		TestSupport.await(() -> "0".equals(text(detail, R.id.topic_like)));
		assertFalse(detail.findViewById(R.id.btnLike).isSelected());

		detail.findViewById(R.id.btn_more).performClick();
		TestSupport.pick("收藏");
		TestSupport.await(() -> "收藏成功".equals(TestSupport.toast()));
		// TopicShowTask confirms the favourite on the server, not only the toast.
		assertTrue(show(detail).result.fav);
		detail.findViewById(R.id.btn_more).performClick();
		TestSupport.pick("取消收藏");
		TestSupport.await(() -> "取消收藏成功".equals(TestSupport.toast()));
		assertFalse(show(detail).result.fav);
	}

	@Test
	public void onlyHerOwnReplyAndTopicCanBeDeleted() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		// The second user replies with a nickname; after switching back, the author replies
		// without one.
		reply("她的回复", "小蜜蜂");
		TestSupport.signIn("amy@example.com");
		reply("我的回复", null);
		TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic", topic).putExtra("position", 3));
		menu(detail, "她的回复");
		// The menu on another user's reply offers no delete item.
		assertFalse(items().contains("删除"));
		menu(detail, "我的回复");
		TestSupport.pick("删除");
		// Deletion waits for this confirmation dialog.
		confirm();
		TestSupport.await(() -> "删除成功！".equals(TestSupport.toast()));
		assertNull(TestSupport.row(list(detail), "我的回复"));
		// Only the other user's reply is left on the server.
		assertEquals(1, server.state.topicReplies.size());

		detail.findViewById(R.id.btn_more).performClick();
		TestSupport.pick("删除这个帖子");
		confirm();
		TestSupport.await(detail::isFinishing);
		// The result intent tells the caller which topic position was deleted; 3 is the position
		// extra passed when the screen was opened.
		assertEquals("delete", shadowOf(detail).getResultIntent().getStringExtra("action"));
		assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
		// Deleting the topic also removed its remaining reply.
		assertEquals(0, server.state.topicReplies.size());
		// The deleted topic can no longer be loaded, and the load returns this error.
		assertEquals("帖子不存在或已被删除", show(detail).error);
	}

	@Test
	public void newestFirstBiggerTextAndAddTheAuthorAsFriend() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.amr");
		// A small file starting with the AMR header serves as the reply's voice clip.
		Files.write(clip.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		reply("第一条回复", "小蜜蜂", Arrays.asList(TestSupport.photo("park", 0xFFE0A0A0)), clip);
		reply("第二条回复", null);
		TopicDetailActivity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic", topic));
		TestSupport.await(() -> TestSupport.row(list(detail), "第二条回复") != null);
		// Position 2 is where the first reply row sits in oldest-first order; after reordering,
		// the same position must hold the second reply.
		Comment first = (Comment) list(detail).getItemAtPosition(2);
		assertEquals("第一条回复", first.content);

		// Its photo opens the image viewer, and its voice label plays the clip.
		View row = TestSupport.row(list(detail), "第一条回复");
		((ViewGroup) row.findViewById(R.id.imageLay)).getChildAt(0).performClick();
		// The image viewer receives the photo's URL in the image_big extra.
		assertEquals(first.pics.get(0), shadowOf(detail).getNextStartedActivity().getStringExtra("image_big"));
		// The label shows the audio_seconds value, 2, that the helper sets.
		assertEquals("2''", text(row, R.id.record_sec));
		File cached = new File(AudioLoaderManager.urlToFilename(first.audio));
		// Waits until the clip has been downloaded to the cache file derived from its URL.
		TestSupport.await(cached::exists);
		// Registers a 2000 ms clip with no preparation delay for this path, so Robolectric's
		// MediaPlayer shadow accepts it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.record_sec).performClick();
		// The row is looked up again, and the selected label marks the clip as playing.
		assertTrue(TestSupport.row(list(detail), "第一条回复").findViewById(R.id.record_sec).isSelected());
		detail.findViewById(R.id.btn_more).performClick();
		TestSupport.pick("新回复在前面");
		TestSupport.await(() -> "第二条回复".equals(((Comment) list(detail).getItemAtPosition(2)).content));
		// Reordering leaves the floor numbers as they were: the second reply is still floor 2.
		assertEquals("2楼", text(TestSupport.row(list(detail), "第二条回复"), R.id.txtCount));

		float normal = ((TextView) detail.findViewById(R.id.description)).getTextSize();
		detail.findViewById(R.id.btn_more).performClick();
		TestSupport.pick("增加字体大小");
		// After the change the description uses the text_big size, within 0.1 pixel.
		assertEquals(detail.getResources().getDimension(R.dimen.text_big), ((TextView) detail.findViewById(R.id.description)).getTextSize(), 0.1);
		assertTrue(normal < ((TextView) detail.findViewById(R.id.description)).getTextSize());

		((View) detail.findViewById(R.id.title).getParent()).performClick();
		TestSupport.pick("申请加她为闺蜜");
		TestSupport.await(() -> "申请成功，她接受的话就可以了~".equals(TestSupport.toast()));
	}

	/** Writes a reply on the reply screen this intent opens (nick: her first forum nickname) and returns its result. */
	private static Intent reply(Intent intent, String content, String nick) {
		TopicReplyActivity reply = open(TopicReplyActivity.class, intent);
		// A nick is passed only when the nickname field is expected to be visible; null asserts
		// that it is hidden.
		assertEquals(nick == null ? View.GONE : View.VISIBLE, reply.findViewById(R.id.nick).getVisibility());
		((EditText) reply.findViewById(R.id.content)).setText(content);
		if (nick != null) ((EditText) reply.findViewById(R.id.nick)).setText(nick);
		reply.findViewById(R.id.submit).performClick();
		TestSupport.await(reply::isFinishing);
		assertEquals("回复成功", TestSupport.toast());
		// The caller hands this result intent back to the screen that started the reply.
		return shadowOf(reply).getResultIntent();
	}

	/** A reply made through the app's task, as the session's user. */
	private void reply(String content, String nick) {
		// An empty photo list and no clip.
		reply(content, nick, new ArrayList<File>(), null);
	}

	/** A reply with these photos and a 2'' voice clip (null: none). */
	private void reply(String content, String nick, List<File> photos, File clip) {
		TestSupport.Got<Comment> got = new TestSupport.Got<Comment>();
		TopicCommentCreateTask.TopicCommentCreateRequest request = new TopicCommentCreateTask.TopicCommentCreateRequest(topic.id);
		request.setData(nick, content, photos);
		// With a null clip no voice is sent, though audio_seconds is still set to 2.
		request.audio = clip;
		request.audio_seconds = 2;
		// Runs as the session user, with a fresh activity as its context.
		new TopicCommentCreateTask(Robolectric.buildActivity(Activity.class).setup().get(), request, got).start();
		// A reply that fails has no result, which fails the test here.
		assertNotNull(got.await().result);
	}

	private static ListView list(Activity detail) {
		return (ListView) detail.findViewById(R.id.list);
	}

	/** Taps the reply row holding this text, which opens its menu. */
	private static void menu(TopicDetailActivity detail, String text) {
		// The rows load asynchronously, so the row is awaited before it is tapped.
		TestSupport.await(() -> TestSupport.row(list(detail), text) != null);
		View row = TestSupport.row(list(detail), text);
		list(detail).performItemClick(row, list(detail).getPositionForView(row), 0);
	}

	private static List<String> items() {
		// Reads the item titles of the most recently shown dialog's list.
		ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(String.valueOf(adapter.getItem(i)));
		return titles;
	}

	private static void confirm() {
		// Presses the positive button of the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Loads the topic from the server as the session user; the caller checks the result's fav flag
	 * or the error.
	 */
	private TestSupport.Got<Topic> show(Activity activity) {
		TestSupport.Got<Topic> got = new TestSupport.Got<Topic>();
		new TopicShowTask(activity, new TopicShowTask.TopicShowRequest(topic.id), got).start();
		return got.await();
	}
}
