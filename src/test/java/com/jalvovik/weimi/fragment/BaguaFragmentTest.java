/*
 * Tests the gossip tab's fragment in a plain FragmentActivity host against the local test server.
 * Posts are created by several users through tasks. Before posting, a user with a GPS fix set by
 * place() loads the nearby gossip, so her location reaches the server first. open() loads the
 * gossip types into WeimiApplication.baguaTypes before adding the fragment. type() switches the
 * type through the header's menu. tearDown clears the static GPS fix so later tests start with no
 * place.
 */
package com.jalvovik.weimi.fragment;

import static com.jalvovik.weimi.fragment.RankFragmentTest.click;
import static com.jalvovik.weimi.fragment.RankFragmentTest.listIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.ManScoreDetailActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.BaguaType;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.manager.MyLocationManager;
import com.jalvovik.weimi.result.FeedNearResult;
import com.jalvovik.weimi.task.bagua.BaguaTask;
import com.jalvovik.weimi.task.bagua.BaguaTypesTask;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gossip feed by type (nearest first for a type that needs the place), praise, and opening a post. */
@RunWith(RobolectricTestRunner.class)
public class BaguaFragmentTest {

	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		place(null);
	}

	@Test
	public void browseByTypePraiseAndOpenAScore() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		Man man = TestSupport.man("张伟");
		// Bea's post uses purview 0 and shows her name; the row with 颜值 shows 匿名 as its poster.
		gossip(man, "他昨天请全班喝奶茶", 0);
		TestSupport.signUp("amy@example.com", "Amy");
		ListView list = open();
		TestSupport.await(() -> TestSupport.row(list, "他昨天请全班喝奶茶") != null);
		assertEquals("Bea", text(TestSupport.row(list, "他昨天请全班喝奶茶"), R.id.feed_user_name));
		assertEquals("匿名", text(TestSupport.row(list, "颜值"), R.id.feed_user_name));

		TestSupport.row(list, "他昨天请全班喝奶茶").findViewById(R.id.feed_like).performClick();
		// The like count updates in place to "1" and the like view is then selected.
		TestSupport.await(() -> "1".equals(text(TestSupport.row(list, "他昨天请全班喝奶茶"), R.id.feed_like)));
		assertTrue(TestSupport.row(list, "他昨天请全班喝奶茶").findViewById(R.id.feed_like).isSelected());

		type(list, "只看打分");
		// After switching to 只看打分 the gossip post disappears; clicking the 颜值 row opens the score
		// detail with a feed of type "score".
		TestSupport.await(() -> TestSupport.row(list, "他昨天请全班喝奶茶") == null);
		click(list, "颜值");
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(ManScoreDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("score", ((Feed) opened.getSerializableExtra("feed")).type);
	}

	@Test
	public void nearbyComesFirstAndPrivatePostsStayClosed() throws Exception {
		// Cat, near Amy, posts first; Bea, far away, posts last.
		TestSupport.signUp("cat@example.com", "Cat");
		Man man = TestSupport.man("张伟");
		// The place is set before each gossip() so it is sent with that user's nearby request;
		// Cat, at 31.23, 121.47, posts with purview 2.
		place(new double[] { 31.23, 121.47 });
		gossip(man, "上海的八卦", 2);
		TestSupport.signUp("bea@example.com", "Bea");
		place(new double[] { 39.90, 116.40 });
		gossip(man, "北京的八卦", 0);
		TestSupport.signUp("amy@example.com", "Amy");
		// Amy at 31.24, 121.48 is a few hundredths of a degree from Cat and far from Bea's 39.90,
		// 116.40.
		place(new double[] { 31.24, 121.48 });
		ListView list = open();
		type(list, "附近八卦");
		TestSupport.await(() -> TestSupport.row(list, "Cat") != null && TestSupport.row(list, "北京的八卦") != null);
		View cat = TestSupport.row(list, "Cat");
		// Cat's row comes first although she posted before Bea, so the order follows distance, not
		// time.
		assertTrue(list.getPositionForView(cat) < list.getPositionForView(TestSupport.row(list, "北京的八卦")));
		// With purview 2, Cat's content stays hidden and a click only gives the toast.
		assertEquals(View.VISIBLE, cat.findViewById(R.id.feed_hide_content).getVisibility());
		assertEquals(View.GONE, cat.findViewById(R.id.feed_show_content).getVisibility());
		click(list, "Cat");
		assertEquals("只有她的姐妹闺蜜才能看这条内容哦~", TestSupport.toast());
	}

	/** Loads the gossip types as TabHostActivity does, then shows the fragment on its own. */
	private ListView open() {
		TestSupport.Got<ArrayList<BaguaType>> types = new TestSupport.Got<ArrayList<BaguaType>>();
		new BaguaTypesTask(host, types).start();
		// The types are stored in the static field before the fragment is created, as in
		// TabHostActivity.
		WeimiApplication.baguaTypes = types.await().result;
		BaguaFragment fragment = new BaguaFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the pending transaction now makes getView() non-null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		return listIn(fragment.getView());
	}

	/** Picks a gossip type from the header's menu. */
	private static void type(ListView list, String name) {
		TestSupport.await(() -> TestSupport.row(list, "切换") != null);
		TestSupport.row(list, "切换").findViewById(R.id.buttonLay).performClick();
		TestSupport.pick(name);
		// The header's text1 shows the chosen type's name once the switch has taken effect.
		TestSupport.await(() -> name.equals(text(TestSupport.row(list, "切换"), android.R.id.text1)));
	}

	/** A gossip post by the session's user; with a place set, she first loads the nearby gossip, which tells the server where she is. */
	private void gossip(Man man, String content, int purview) throws Exception {
		if (MyLocationManager.getLocation() != null) {
			TestSupport.Got<FeedNearResult> near = new TestSupport.Got<FeedNearResult>();
			BaguaTask task = new BaguaTask(host, new BaguaTask.BaguaRequest(), near);
			((BaguaTask.BaguaRequest) task.request).type_id = 2;
			// The request uses type_id 2 with needLocation set; awaiting it ensures the location
			// is sent before the post is created.
			task.needLocation = true;
			task.start();
			near.await();
		}
		ManBaoliaoCreateTask.ManBaoliaoCreateRequest request = new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(man.id, content, null, null, 0);
		request.purview = purview;
		TestSupport.Got<Feed> got = new TestSupport.Got<Feed>();
		new ManBaoliaoCreateTask(host, request, got).start();
		assertNotNull(got.await().result);
	}

	/** The phone's place (a GPS fix), or none. */
	private static void place(double[] latLng) throws Exception {
		Location location = null;
		if (latLng != null) {
			location = new Location("gps");
			location.setLatitude(latLng[0]);
			location.setLongitude(latLng[1]);
		}
		// Writes the static gpslocation field by reflection; null removes the fix.
		Field fix = MyLocationManager.class.getDeclaredField("gpslocation");
		fix.setAccessible(true);
		fix.set(null, location);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
