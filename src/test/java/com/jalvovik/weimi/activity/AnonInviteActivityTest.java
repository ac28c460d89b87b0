/*
 * Walks the anonymous invite flow from a man's feed page: it picks the invite item from the page's
 * menu and checks that the invite screen lists his fans only. It then invites one chosen fan and
 * reopens the same intent, to see that fan marked as invited. Accounts come from TestSupport
 * sign-ups, with one field written straight into the server's state. Each view that loads
 * asynchronously is waited for with TestSupport.await.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Man;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** Inviting a man's Weibo fans, anonymously, from his page. */
@RunWith(RobolectricTestRunner.class)
public class AnonInviteActivityTest {

	@Test
	public void invitesTheFansSheChooses() throws Exception {
		// Bea (Weibo bound, like every account here) scores him when she adds him, so she is his fan; Cat is not.
		State state = TestSupport.server().state;
		TestSupport.signUp("bea@example.com", "Bea");
		Man man = TestSupport.man("李雷");
		// Writes the Weibo name directly into the server's record for this man, keyed by his
		// numeric id. This is the name the page later shows as @lilei.
		state.men.get(Integer.valueOf(man.id)).put("weibo_name", "lilei");
		// Cat signs up after the man is added, so she is not his fan and must not be listed.
		TestSupport.signUp("cat@example.com", "Cat");
		TestSupport.signUp("amy@example.com", "Amy");

		ManFeedListActivity page = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManFeedListActivity.class).putExtra("man", man));
		TextView weibo = page.findViewById(R.id.feed_list).findViewById(R.id.txtWeibo);
		// Waiting for the Weibo name means the man's data has loaded before the menu is opened.
		TestSupport.await(() -> "@lilei".equals(weibo.getText().toString()));
		page.findViewById(R.id.man_more).performClick();
		TestSupport.pick("匿名邀请别人来点评");
		// The started intent is kept so the invite screen can be opened a second time from it.
		Intent opened = shadowOf(page).getNextStartedActivity();
		AnonInviteActivity invite = TestSupport.open(opened);
		ListView list = invite.findViewById(R.id.list);
		TestSupport.await(() -> TestSupport.row(list, "Bea") != null);
		assertNull(TestSupport.row(list, "Cat"));

		// Sending before choosing anyone must produce the toast that asks for a Weibo friend.
		invite.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择微博好友", TestSupport.toast());
		TextView choose = TestSupport.row(list, "Bea").findViewById(R.id.btn);
		choose.performClick();
		assertEquals("已选", choose.getText().toString());
		// The title counts the choices against a limit, so after one pick it reads 1/10.
		assertEquals("匿名邀请(已选1/10)", ((TextView) invite.findViewById(R.id.title)).getText().toString());
		invite.findViewById(R.id.btn_right).performClick();
		TestSupport.await(() -> "邀请成功".equals(TestSupport.toast()));
		// A successful invite closes the screen.
		assertTrue(invite.isFinishing());

		AnonInviteActivity again = TestSupport.open(opened);
		ListView list2 = again.findViewById(R.id.list);
		TestSupport.await(() -> TestSupport.row(list2, "Bea") != null);
		// The invited marker on Bea's row, in a fresh screen, shows the server kept the invite.
		assertEquals(View.VISIBLE, TestSupport.row(list2, "Bea").findViewById(R.id.invited).getVisibility());
	}
}
