/*
 * Hosts RankFragment in a plain FragmentActivity over a test server seeded with two men. The tests
 * walk from the rank list into one rank's ordered men and into a group's full list of ranks. setUp
 * waits until the link to more university ranks is present, so each test starts with a loaded
 * list. The fragment's list is found by a tree search, and loop() reads the signed-in user's
 * followed ranks from the server to show that a follow took effect.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.ManListActivity;
import com.jalvovik.weimi.activity.RankListActivity;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.task.user.UserLoopTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rank groups, one rank's men best first, following a rank, and all ranks of a group. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

	private FragmentActivity host;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signUp("amy@example.com", "Amy");
		TestSupport.man("张伟", null, "6");
		// 李雷's second argument matches the 101 in the univ101 key checked later; 张伟 gets null
		// there.
		TestSupport.man("李雷", "101", "9");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RankFragment fragment = new RankFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		list = listIn(fragment.getView());
		TestSupport.await(() -> TestSupport.row(list, "查看更多高校榜") != null);
	}

	@Test
	public void openARankAndFollowIt() throws Exception {
		click(list, "高分男神");
		ManListActivity ranked = TestSupport.next(host);
		ListView men = (ListView) ranked.findViewById(R.id.list);
		TestSupport.await(() -> TestSupport.row(men, "张伟") != null);
		// 李雷, seeded with 9 against 张伟's 6, must appear above 张伟.
		assertTrue(men.getPositionForView(TestSupport.row(men, "李雷")) < men.getPositionForView(TestSupport.row(men, "张伟")));

		TextView fav = (TextView) ranked.findViewById(R.id.btn_fav);
		fav.performClick();
		TestSupport.await(() -> "已关注".equals(fav.getText().toString()));
		assertEquals("关注高分男神榜单成功", TestSupport.toast());
		fav.performClick();
		TestSupport.await(() -> "关注".equals(fav.getText().toString()));
		assertEquals("取消关注高分男神榜单成功", TestSupport.toast());
		assertFalse(fav.isSelected());
	}

	@Test
	public void aGroupShowsAllItsRanksAndAFollowedRankReportsNews() throws Exception {
		click(list, "查看更多高校榜");
		RankListActivity ranks = TestSupport.next(host);
		ListView all = (ListView) ranks.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(all, "华南理工大学") != null);
		assertEquals("高校榜", ((TextView) ranks.findViewById(R.id.txtTitle)).getText().toString());
		// Subtracting the header count turns the list position into an adapter index, so 0 means
		// 北京大学 is the first data row.
		assertEquals(0, all.getPositionForView(TestSupport.row(all, "北京大学")) - all.getHeaderViewsCount());

		// Before the follow the server reports no univ101 entry at all, so the positive value
		// checked later comes from this follow.
		assertFalse(loop().ranks.containsKey("univ101"));
		click(all, "北京大学");
		com.jalvovik.weimi.activity.UniversityManListActivity univ = TestSupport.next(ranks);
		univ.findViewById(R.id.btn_fav).performClick();
		TestSupport.await(() -> univ.findViewById(R.id.btn_fav).isSelected());
		assertTrue(loop().ranks.get("univ101") > 0);
	}

	private static UserLoopResult loop() {
		TestSupport.Got<UserLoopResult> got = new TestSupport.Got<UserLoopResult>();
		new UserLoopTask(Robolectric.buildActivity(FragmentActivity.class).setup().get(), got).start();
		return got.await().result;
	}

	/** The first list in the view's tree. */
	static ListView listIn(View view) {
		// Depth-first in child order: a ListView returns itself, a group's children are searched
		// one by one, and null means none was found, which includes any leaf that is not a group.
		if (view instanceof ListView) return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) return list;
		}
		return null;
	}

	static void click(ListView list, String text) {
		// Waits for the row first, because the lists fill asynchronously. The click passes the
		// row's real item id, so listeners that read it see a consistent value.
		TestSupport.await(() -> TestSupport.row(list, text) != null);
		View row = TestSupport.row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
