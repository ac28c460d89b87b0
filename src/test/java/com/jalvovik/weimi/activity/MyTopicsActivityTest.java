/*
 * Drives the forum's personal screens against the test server: topic lists filtered by a "type"
 * extra, the list of replies to the user, the reply screen reached from it, and the forum nickname
 * setting. Tasks and screens act as whoever is signed in at that moment, so each test orders its
 * signUp and signIn calls before the steps that depend on them. Data is seeded through the app's
 * own tasks for comments and favourites. It is then read back through the screens, through
 * UserLoopTask and through the server's stored user records, so both the UI and the stored values
 * are checked.
 */
package com.jalvovik.weimi.activity;

import static com.jalvovik.weimi.activity.TopicListActivityTest.open;
import static com.jalvovik.weimi.activity.TopicListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.fragment.TopicFragment;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.task.topic.TopicCommentCreateTask;
import com.jalvovik.weimi.task.topic.TopicFavAddTask;
import com.jalvovik.weimi.task.user.UserLoopTask;
import com.jalvovik.weimi.util.SessionUtil;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** My topics, my replies and favourites, the replies to me (answering one), and the forum nickname. */
@RunWith(RobolectricTestRunner.class)
public class MyTopicsActivityTest {

	/**
	 * Kept so the nickname test can read the stored user record straight from server.state,
	 * bypassing the app.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the returned ApiServer is the one whose state the assertions
		// read.
		server = TestSupport.server();
		// Set before any activity is built, so code that checks external storage sees it as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void myListsAndAnsweringAReplyToMe() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		Topic hers = TestSupport.postTopic("2", "小蜜蜂", "她的帖子", "今天天气真好呀");
		// Signing the second user up also makes her the session user, so the reply, the favourite
		// and the "topic" list that follow are all hers. That is why each of the three lists below
		// holds exactly one title.
		TestSupport.signUp("amy@example.com", "Amy");
		TestSupport.postTopic("1", "小书虫", "我的帖子", "周末想去看书");
		// A bare Activity only serves as the context the tasks need; it is never shown or checked.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		reply(screen, hers, "是呀适合出门");
		TestSupport.Got<Boolean> fav = new TestSupport.Got<Boolean>();
		new TopicFavAddTask(screen, new TopicFavAddTask.TopicFavAddRequest(hers.id), fav).start();
		// Waiting here makes sure the favourite is stored before the lists are read.
		fav.await();

		// The bracketed form is ArrayList.toString of the listed titles. "topic" gives her own
		// topic, "comment" the one she replied to, and "fav" her favourite.
		assertEquals("[我的帖子]", titles("topic"));
		assertEquals("[她的帖子]", titles("comment"));
		assertEquals("[她的帖子]", titles("fav"));

		// Bea learns of the reply, reads it and answers it.
		TestSupport.signIn("bea@example.com");
		// The reply made at the start of the test was to this user's topic, so the loop result now
		// reports a notification.
		assertTrue(loop().notification);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TopicFragment forum = new TopicFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, forum).commit();
		// Runs the committed transaction at once, so the fragment's views exist for the lookups
		// that follow.
		host.getSupportFragmentManager().executePendingTransactions();
		// The prompt marker is shown because a notification is pending.
		assertEquals(View.VISIBLE, forum.findViewById(R.id.prompt).getVisibility());
		forum.findViewById(R.id.btn_right).performClick();
		// The right-hand button started the notification screen; open rebuilds it from that
		// started intent.
		TopicNotificationActivity notes = open(TopicNotificationActivity.class, shadowOf(host).getNextStartedActivity());
		ListView list = (ListView) notes.findViewById(android.R.id.list);
		// The list fills asynchronously, so the row is awaited by its text before it is used.
		TestSupport.await(() -> TestSupport.row(list, "是呀适合出门") != null);
		View row = TestSupport.row(list, "是呀适合出门");
		assertEquals("小书虫", text(row, R.id.name));
		assertEquals("回复了你的帖子", text(row, R.id.desc));
		assertEquals("她的帖子", text(row, R.id.txtReply));
		assertEquals(notes.getResources().getColor(R.color.red), ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
		// Opening the notification list clears the flag, so a second loop no longer reports a
		// notification.
		assertFalse(loop().notification);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Tapping the row opens a menu; choosing the reply item starts TopicReplyActivity.
		TestSupport.pick("回复她");
		TopicReplyActivity answer = open(TopicReplyActivity.class, shadowOf(notes).getNextStartedActivity());
		// The quote names floor 1 because this was the topic's first reply.
		assertEquals("回复 1楼 小书虫：是呀适合出门", text(answer, R.id.quote_content));
		((EditText) answer.findViewById(R.id.content)).setText("一起去吧");
		answer.findViewById(R.id.submit).performClick();
		// The screen finishes only after the reply has been posted.
		TestSupport.await(answer::isFinishing);

		TestSupport.signIn("amy@example.com");
		// An empty Intent is enough here; the list needs no extras.
		TopicNotificationActivity mine = open(TopicNotificationActivity.class, new Intent());
		ListView mineList = (ListView) mine.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(mineList, "一起去吧") != null);
		// A reply to her reply is described differently from a reply to her topic, and it shows
		// the quoted reply text instead of the topic title.
		assertEquals("回复了你", text(TestSupport.row(mineList, "一起去吧"), R.id.desc));
		assertEquals("回复 1楼 小书虫：是呀适合出门", text(TestSupport.row(mineList, "一起去吧"), R.id.txtReply));
	}

	@Test
	public void forumNicknameIsSetWithinItsLimits() throws Exception {
		// signUp returns the new user, whose string id is the key into the server's users map.
		String me = TestSupport.signUp("amy@example.com", "Amy").id;
		TopicNickSettingActivity setting = open(TopicNickSettingActivity.class, new Intent());
		// A nickname of blanks is rejected, with a toast shown at once.
		assertEquals("请填写昵称", nick(setting, "  "));
		// Eight characters are refused and the three-character name below is accepted, so the
		// limit lies between three and seven.
		assertEquals("昵称太长", nick(setting, "一二三四五六七八"));
		// After both rejections the stored nickname is still empty.
		assertEquals("", server.state.users.get(Integer.valueOf(me)).getString("topicnick"));
		nick(setting, "小书虫");
		TestSupport.await(setting::isFinishing);
		assertEquals("修改成功", TestSupport.toast());
		assertEquals("小书虫", server.state.users.get(Integer.valueOf(me)).getString("topicnick"));
		// The signed-in user kept in preferences gets the new nickname as well.
		assertEquals("小书虫", SessionUtil.getPreferencesUser().topicnick);
	}

	/**
	 * Types a nickname, presses save and returns the latest toast. The callers read the validation
	 * toasts with no wait, so those must already be showing by the time the click returns.
	 */
	private static String nick(Activity setting, String nick) {
		((EditText) setting.findViewById(R.id.name)).setText(nick);
		setting.findViewById(R.id.btn_right).performClick();
		return TestSupport.toast();
	}

	/** The titles MyTopicsActivity lists for this type. */
	private static String titles(String type) {
		// Each call builds a new MyTopicsActivity for the given type.
		MyTopicsActivity screen = open(MyTopicsActivity.class, new Intent().putExtra("type", type));
		ListView list = (ListView) screen.findViewById(R.id.topic_list);
		// Waits for at least one row between the headers and footers, so an empty list would leave
		// the wait unsatisfied.
		TestSupport.await(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		ArrayList<String> titles = new ArrayList<String>();
		// Only item rows are read. For example, with 1 header, 1 item and 1 footer the count is 3
		// and i runs from 1 to 1.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			titles.add(((Topic) list.getItemAtPosition(i)).title);
		return titles.toString();
	}

	private static void reply(Activity screen, Topic topic, String content) {
		TopicCommentCreateTask.TopicCommentCreateRequest request = new TopicCommentCreateTask.TopicCommentCreateRequest(topic.id);
		// No nickname and no photos; only the text is sent.
		request.setData(null, content, new ArrayList<File>());
		TestSupport.Got<Comment> got = new TestSupport.Got<Comment>();
		new TopicCommentCreateTask(screen, request, got).start();
		// A reply that fails carries an error, which would fail the test here.
		assertNull(got.await().error);
	}

	private static UserLoopResult loop() {
		TestSupport.Got<UserLoopResult> got = new TestSupport.Got<UserLoopResult>();
		// UserLoopTask is given a fresh, otherwise unused activity as its context.
		new UserLoopTask(Robolectric.buildActivity(Activity.class).setup().get(), got).start();
		got.await();
		// The value passed to the callback is ignored; the result is read from the static field on
		// WeimiApplication after the wait.
		return WeimiApplication.userLoopResult;
	}
}
