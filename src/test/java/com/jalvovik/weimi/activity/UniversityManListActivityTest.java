/*
 * Tests the university rank screen end to end against the local test server. It seeds three men,
 * fetches the rank group to take the second-ranked university, and opens the screen on it. It then
 * switches province through the picker dialog, pulls to refresh, searches that university's men,
 * and follows the not-found row to the create screen. Each step waits with TestSupport.await until
 * the list shows or drops a row, because rows appear only after the screen's requests return.
 */
package com.jalvovik.weimi.activity;

import static com.jalvovik.weimi.activity.ManSearchActivityTest.click;
import static com.jalvovik.weimi.activity.ManSearchActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.result.UserRankGroupResult;
import com.jalvovik.weimi.task.user.rank.UserRankGroupTask;
import com.jalvovik.weimi.widget.FreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A university's rank, switching province and university, and searching its men or adding one there. */
@RunWith(RobolectricTestRunner.class)
public class UniversityManListActivityTest {

	@Test
	public void switchUniversityThenSearchItsMen() throws Exception {
		TestSupport.server();
		TestSupport.signUp("amy@example.com", "Amy");
		TestSupport.man("李雷", "101", "9");
		TestSupport.man("王刚", "201", "7");
		TestSupport.man("王强", "201", "5");
		// Got collects the task's callback; await() blocks until the result arrives and returns
		// the same holder, so got.result is filled for the next lines.
		TestSupport.Got<UserRankGroupResult> got = new TestSupport.Got<UserRankGroupResult>();
		new UserRankGroupTask(RuntimeEnvironment.getApplication(), new UserRankGroupTask.UserRankGroupRequest("2"), got).start();
		// Universities with more men come first.
		Rank peking = got.await().result.ranks.get(1);
		assertEquals("复旦大学", got.result.ranks.get(0).name);
		assertEquals("北京大学", peking.name);

		// The chosen Rank travels as the "rank" extra, so the screen opens on 北京大学 rather than on
		// the first rank.
		UniversityManListActivity rank = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), UniversityManListActivity.class).putExtra("rank", peking));
		ListView men = (ListView) rank.findViewById(R.id.list);
		// 李雷 is the man whose row shows once 北京大学's men load.
		TestSupport.await(() -> TestSupport.row(men, "李雷") != null);
		assertEquals("北京", text(rank, R.id.txtProvince));

		rank.findViewById(R.id.txtProvince).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The dialog's content view holds the province list as its first child; picking 上海 makes
		// 复旦大学 the current university, as the title and university label then show.
		click((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0), "上海");
		TestSupport.await(() -> TestSupport.row(men, "王刚") != null);
		assertEquals("复旦大学", text(rank, R.id.title));
		assertEquals("复旦大学", text(rank, R.id.txtUniversity));
		// 李雷 missing shows the list was replaced by 复旦大学's men, not appended to.
		assertNull(TestSupport.row(men, "李雷"));
		// Pulled to refresh, the list reloads 复旦大学's men, not the first rank's.
		boolean[] reloaded = { false };
		// The flag is awaited instead of a row because 王刚's row is already present before the
		// refresh; registering the observer before refresh() ensures the reload's change is not
		// missed.
		men.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloaded[0] = true;
			}
		});
		((FreshListView) men).refresh();
		TestSupport.await(() -> reloaded[0]);
		assertNull(TestSupport.row(men, "李雷"));

		rank.findViewById(R.id.btn_search).performClick();
		UniversityManSearchActivity search = TestSupport.next(rank);
		ListView found = (ListView) search.findViewById(R.id.list);
		// Before any query, the search screen already lists the current university's men.
		TestSupport.await(() -> TestSupport.row(found, "王强") != null);
		assertEquals("搜索 复旦大学 的男生", ((EditText) search.findViewById(android.R.id.edit)).getHint().toString());
		((EditText) search.findViewById(android.R.id.edit)).setText("刚");
		search.findViewById(R.id.submit).performClick();
		// The query "刚" keeps 王刚 and drops 王强.
		TestSupport.await(() -> TestSupport.row(found, "王强") == null);
		assertNotNull(TestSupport.row(found, "王刚"));
		((EditText) search.findViewById(android.R.id.edit)).setText("李雷");
		search.findViewById(R.id.submit).performClick();
		// 李雷 belongs to 北京大学, so searching him at 复旦大学 finds no one and leaves only the add row.
		TestSupport.await(() -> TestSupport.row(found, "王刚") == null);

		((ViewGroup) TestSupport.row(found, "找不到？添加一个新的他")).getChildAt(0).performClick();
		// The add row's first child takes the click, and the create screen must arrive with 复旦大学
		// already filled in.
		CreateManInfoActivity create = TestSupport.next(search);
		assertEquals("复旦大学", text(create, R.id.txtUniversity));
	}
}
