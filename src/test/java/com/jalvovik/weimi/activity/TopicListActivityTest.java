/*
 * Tests the board topic list and topic creation, and holds static helpers that the other activity
 * tests import: open builds a screen from an intent and waits for its entry animation, text reads
 * a TextView in an activity or row, and board builds a TopickBoard. The first test posts a topic
 * with a photo, a recorded clip, a linked man and a forum nickname, then hands the create screen's
 * result back to the list. It follows the new row into TopicDetailActivity and checks what a
 * second user and a later post see. The second test walks the create screen's validation messages
 * and a board that refuses posts.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.util.SessionUtil;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** A board's topics, and a new topic with a photo, a voice clip, a linked man and the forum nickname. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void postATopicWithPhotoVoiceManAndNick() throws Exception {
		String me = TestSupport.signUp("amy@example.com", "Amy").id;
		// The man is written straight into server state under a fresh id, so the search screen's
		// result can carry him.
		int manId = server.state.nextId();
		server.state.men.put(manId, new JSONObject().put("id", manId).put("name", "张三").put("avatar", ""));
		TopicListActivity list = open(TopicListActivity.class, new Intent().putExtra("board", board("1", "情感倾诉")));
		list.findViewById(R.id.btn_right).performClick();
		// The right-hand button starts TopicCreateActivity; this intent is kept for the returned
		// result and for reopening the screen later.
		Intent newTopic = shadowOf(list).getNextStartedActivity();
		TopicCreateActivity create = open(TopicCreateActivity.class, newTopic);
		// The nickname field is shown because this user has no forum nickname yet.
		assertEquals(View.VISIBLE, create.findViewById(R.id.nick).getVisibility());
		((EditText) create.findViewById(R.id.title)).setText("周末去哪儿玩");
		((EditText) create.findViewById(R.id.content)).setText("想找个安静的地方看看书");
		((EditText) create.findViewById(R.id.nick)).setText("小书虫");

		create.findViewById(R.id.file).performClick();
		TestSupport.pick("相册");
		// Delivers the photo as if the album had returned it.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.photo("park", 0xFFE0A0A0))));
		View record = create.findViewById(R.id.btn_record);
		// Pressing down starts the recording.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The microphone's part: what it recorded.
		try (FileOutputStream out = new FileOutputStream(WeimiApplication.getCachePath() + "/record/temp_audio.amr")) {
			// Writes the AMR header to the file the recording uses, since the test has no
			// microphone.
			out.write("#!AMR\n".getBytes("UTF-8"));
		}
		// Holding for just over a second makes the recorded length show as 1''.
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("1''", text(create, R.id.record_over_time));
		create.findViewById(R.id.btn_man).performClick();
		Intent search = shadowOf(create).getNextStartedActivity();
		assertEquals(ManSearchActivity.class.getName(), search.getComponent().getClassName());
		// Answers the search screen with the seeded man.
		shadowOf(create).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("man", Man.init(server.state.men.get(manId))));

		create.findViewById(R.id.submit).performClick();
		TestSupport.await(create::isFinishing);
		assertEquals("小书虫", server.state.users.get(Integer.valueOf(me)).getString("topicnick"));
		// The nickname was saved both on the server and for the signed-in user kept in
		// preferences.
		assertEquals("小书虫", SessionUtil.getPreferencesUser().topicnick);
		// The photo, the clip and the topic's page.
		assertEquals(3, server.state.files.size());

		// Returns the create screen's result to the list, which must then show the new row.
		shadowOf(list).receiveResult(newTopic, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		View row = TestSupport.row((ListView) list.findViewById(R.id.topic_list), "周末去哪儿玩");
		assertNotNull(row);
		assertEquals("小书虫", text(row, R.id.from));
		// Each marker on the row shows whether the topic has a photo, a voice clip or a linked
		// man.
		assertEquals(View.VISIBLE, row.findViewById(R.id.has_img).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.has_audio).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.has_man).getVisibility());
		ListView topics = (ListView) list.findViewById(R.id.topic_list);
		topics.performItemClick(row, topics.getPositionForView(row), 0);
		TopicDetailActivity detail = open(TopicDetailActivity.class, shadowOf(list).getNextStartedActivity());
		// The detail's man section appears only after the topic loads, so the test waits for it.
		TestSupport.await(() -> detail.findViewById(R.id.txtName) != null);
		assertEquals("张三", text(detail, R.id.txtName));
		assertEquals("1''", text(detail, R.id.record_sec));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.record_sec).getVisibility());
		// A tag on the image view shows that an image was bound to it.
		assertNotNull(detail.findViewById(R.id.imageView).getTag(R.id.imageView));

		// Another user finds it in the board; on her next post her nickname is known already.
		TestSupport.signUp("bea@example.com", "Bea");
		TopicListActivity other = open(TopicListActivity.class, new Intent().putExtra("board", board("1", "情感倾诉")));
		// The topic is loaded from the server for the other user.
		TestSupport.await(() -> TestSupport.row((ListView) other.findViewById(R.id.topic_list), "周末去哪儿玩") != null);
		TestSupport.signIn("amy@example.com");
		// Reopening creation with the same intent as the author hides the nickname field, because
		// her nickname is now known.
		assertEquals(View.GONE, open(TopicCreateActivity.class, newTopic).findViewById(R.id.nick).getVisibility());
	}

	@Test
	public void newTopicChecksTitleContentNickAndBoard() throws Exception {
		TestSupport.signUp("amy@example.com", "Amy");
		TopicCreateActivity create = open(TopicCreateActivity.class, new Intent().putExtra("board", board("1", "情感倾诉")));
		assertEquals("标题1-50个字", submit(create, "", "想找个安静的地方看看书", "小书虫"));
		// Builds 51 copies of one character; 51 is one past the allowed 50, and the empty title
		// above is one short of the minimum.
		assertEquals("标题1-50个字", submit(create, new String(new char[51]).replace('\0', '长'), "想找个安静的地方看看书", "小书虫"));
		// The content is four characters with its spaces and two without, below the minimum of
		// five either way.
		assertEquals("内容至少5个字", submit(create, "周末去哪儿玩", " 看书 ", "小书虫"));
		// A nickname of one blank is treated as missing.
		assertEquals("要设置下在讨论区使用的昵称哦", submit(create, "周末去哪儿玩", "想找个安静的地方看看书", " "));

		// A closed board refuses the post with its own message.
		TopicCreateActivity closed = open(TopicCreateActivity.class, new Intent().putExtra("board", board("6", "版主议事")));
		submit(closed, "周末去哪儿玩", "想找个安静的地方看看书", "小书虫");
		// The closed board's refusal comes from the server, so its toast is awaited rather than
		// read at once.
		TestSupport.await(() -> "版主议事区只对版主开放".equals(TestSupport.toast()));
		assertFalse(closed.isFinishing());
	}

	private static String submit(TopicCreateActivity create, String title, String content, String nick) {
		((EditText) create.findViewById(R.id.title)).setText(title);
		((EditText) create.findViewById(R.id.content)).setText(content);
		((EditText) create.findViewById(R.id.nick)).setText(nick);
		create.findViewById(R.id.submit).performClick();
		// Returns whatever toast is latest right after the click; local validation failures are
		// already showing by then.
		return TestSupport.toast();
	}

	static TopickBoard board(String id, String name) {
		TopickBoard board = new TopickBoard();
		board.id = id;
		board.name = name;
		return board;
	}

	/** Opens the screen with this intent, ready to navigate. */
	static <T extends AbsActivity> T open(Class<T> screen, Intent intent) {
		// setClass overwrites the intent's component in place, so intents captured from other
		// screens can be reused to build this screen.
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		// Callers click and read views only after the entry animation has ended.
		TestSupport.await(() -> activity.hasFinishAnimation);
		return activity;
	}

	static String text(Object parent, int id) {
		// parent must be an Activity or a View, and the id must name a TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((android.widget.TextView) view).getText().toString();
	}

}
