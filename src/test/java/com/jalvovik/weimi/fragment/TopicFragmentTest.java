/*
 * Seeds one topic in board 1 and likes it from one or two extra users, then hosts TopicFragment.
 * The first test checks the board list, the featured carousel in the list header, the history of
 * featured articles and the article page the server renders. The second test shows three things:
 * one like does not feature a topic, reading a board clears its unread count once the fragment
 * reloads, and a closed board only shows a toast. Helpers unwrap the list's header adapter, find
 * the carousel among the list's children, open the article screen to read its URL, and fetch that
 * URL directly.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.TopicListActivity;
import com.jalvovik.weimi.activity.TopicPicActivity;
import com.jalvovik.weimi.activity.TopicPicListActivity;
import com.jalvovik.weimi.adapter.TopickBoardAdapter;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.task.topic.TopicPraiseTask;
import com.jalvovik.weimi.widget.PointViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The forum's boards, the featured articles' carousel and their history, each article's page from the server. */
@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

	private Topic topic;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("amy@example.com", "Amy");
		topic = TestSupport.postTopic("1", "小书虫", "周末去哪儿玩", "想找个安静的地方看看书");
	}

	@Test
	public void boardsAndFeaturedArticles() throws Exception {
		like("bea@example.com");
		like("cat@example.com");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TopicFragment fragment = open(host);
		ListView list = (ListView) fragment.findViewById(android.R.id.list);
		View board = TestSupport.row(list, "情感倾诉");
		assertEquals("周末去哪儿玩", ((TextView) board.findViewById(R.id.txt1)).getText().toString());
		assertEquals("1", ((TextView) board.findViewById(R.id.prompt)).getText().toString());

		// The carousel shows the topic two users liked; a tap opens its page, served by the server.
		TestSupport.await(() -> adapter(list).showHead && carousel(list) != null);
		// getRealCount, not the pager's own count, gives the number of featured topics, which is
		// one.
		assertEquals(1, adapter(list).topicPicAdapter.getRealCount());
		View pager = carousel(list).viewPager;
		// A DOWN followed by an UP at the same point, with no move in between, acts as a tap on
		// the current page.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		Intent article = shadowOf(host).getNextStartedActivity();
		assertEquals(TopicPicActivity.class.getName(), article.getComponent().getClassName());
		String url = shown(article);
		// The URL is fetched through a network stream, so the server-rendered HTML itself is
		// checked, not only the URL.
		assertTrue(page(url).contains("<h1>周末去哪儿玩</h1>"));

		// The history lists it too, and the article opens by its id as well.
		fragment.findViewById(R.id.history).performClick();
		Intent history = shadowOf(host).getNextStartedActivity();
		TopicPicListActivity past = Robolectric.buildActivity(TopicPicListActivity.class, history).setup().get();
		ListView pastList = (ListView) past.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(pastList, "周末去哪儿玩") != null);
		TestSupport.await(() -> past.hasFinishAnimation);
		View row = TestSupport.row(pastList, "周末去哪儿玩");
		pastList.performItemClick(row, pastList.getPositionForView(row), 0);
		TopicPic pic = (TopicPic) shadowOf(past).getNextStartedActivity().getSerializableExtra("topicPic");
		assertEquals(topic.id, pic.topic_id);
		// The id is the part of the history item's url after id=, skipping those three characters.
		// Opening the article by that id alone must load the same URL the carousel did.
		assertEquals(url, shown(new Intent().putExtra("id", pic.url.substring(pic.url.indexOf("id=") + 3))));

		// A board opens its topic list.
		list.performItemClick(board, list.getPositionForView(board), 0);
		Intent topics = shadowOf(host).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals("1", ((TopickBoard) topics.getSerializableExtra("board")).id);
	}

	@Test
	public void oneLikeFeaturesNothingReadBoardsLoseTheirCountClosedBoardsStayShut() throws Exception {
		like("bea@example.com");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TopicFragment fragment = open(host);
		ListView list = (ListView) fragment.findViewById(android.R.id.list);
		assertFalse(adapter(list).showHead);
		View board = TestSupport.row(list, "情感倾诉");
		assertEquals(View.VISIBLE, board.findViewById(R.id.prompt).getVisibility());

		// Opening board 0's topic list and waiting for its topic to load is what marks the board
		// read. The fragment only reflects this after startTask reloads it.
		TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, new Intent().putExtra("board", adapter(list).getItem(0))).setup().get();
		TestSupport.await(() -> TestSupport.row((ListView) topics.findViewById(R.id.topic_list), "周末去哪儿玩") != null);
		fragment.startTask();
		TestSupport.await(() -> adapter(list).list.get(0).count == 0);
		assertEquals(View.GONE, TestSupport.row(list, "情感倾诉").findViewById(R.id.prompt).getVisibility());

		View closed = TestSupport.row(list, "版主议事");
		list.performItemClick(closed, list.getPositionForView(closed), 0);
		assertEquals("版主议事区只对版主开放", TestSupport.toast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Each like comes from a freshly signed-up user. The request object is a FeedPraiseRequest
	 * even though the task that runs it is TopicPraiseTask.
	 */
	private void like(String email) {
		TestSupport.signUp(email, email);
		FeedPraiseTask.FeedPraiseRequest request = new FeedPraiseTask.FeedPraiseRequest();
		request.id = topic.id;
		TestSupport.Got<Topic> got = new TestSupport.Got<Topic>();
		new TopicPraiseTask(Robolectric.buildActivity(FragmentActivity.class).setup().get(), request, got).start();
		assertTrue(got.await().result.praised);
	}

	private static TopicFragment open(FragmentActivity host) {
		TopicFragment fragment = new TopicFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// executePendingTransactions commits the fragment synchronously so its view exists. The
		// method then waits for the first board row, so callers always get a loaded list.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) fragment.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(list, "情感倾诉") != null);
		return fragment;
	}

	private static TopickBoardAdapter adapter(ListView list) {
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the board
		// adapter; without that wrapper the cast fails.
		return (TopickBoardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static PointViewPager carousel(ListView list) {
		// Only attached children are scanned, so this returns null until the header carousel is
		// laid out, which is why callers poll it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof PointViewPager) return (PointViewPager) list.getChildAt(i);
		}
		return null;
	}

	/** Opens the article screen with this intent and returns the URL its web view loads. */
	private static String shown(Intent intent) {
		TopicPicActivity screen = Robolectric.buildActivity(TopicPicActivity.class, intent).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.webview);
		// The web view loads asynchronously, so the shadow's last loaded URL is polled until it is
		// set.
		TestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String page(String url) throws Exception {
		// try-with-resources closes the stream, and the body is decoded as UTF-8 so the Chinese
		// heading compares correctly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
