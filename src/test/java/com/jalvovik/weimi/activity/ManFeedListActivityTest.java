/*
 * Opens a man's page as Amy after she created him and posted one gossip item about him. It then
 * checks his header, the follow button and the share screen. Each follow toggle is read back from
 * the server state's stored man, and sharing is checked through the recorded ShareSDK shares and
 * an SMS intent.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** A man's page with his details and gossip, following him, sharing him. */
@RunWith(RobolectricTestRunner.class)
public class ManFeedListActivityTest {

	/**
	 * The test server's in-memory state, read directly to check what the screens sent.
	 */
	private State state;

	@Before
	public void setUp() throws Exception {
		state = TestSupport.server().state;
	}

	@Test
	public void showsFollowsAndSharesHim() throws Exception {
		TestSupport.signUp("amy@example.com", "Amy");
		Man man = TestSupport.man("李雷");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		new ManBaoliaoCreateTask(any, new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(man.id, "他做饭很好吃", null, null, 0),
				new TestSupport.Got<Feed>()).start();
		// Waits for two feeds in the server state, the new post among them, before the page opens,
		// so its list includes it.
		TestSupport.await(() -> state.feeds.size() == 2);

		ManFeedListActivity page = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManFeedListActivity.class).putExtra("man", man));
		ListView list = page.findViewById(R.id.feed_list);
		TestSupport.await(() -> TestSupport.row(list, "他做饭很好吃") != null);
		assertEquals("李雷", ((TextView) list.findViewById(R.id.man_name)).getText().toString());
		// A man with no score posts shows 8.0, the value his score also returns to in
		// ManScoreActivityTest once the only score post is deleted.
		assertEquals("8.0", ((TextView) list.findViewById(R.id.man_score)).getText().toString());
		assertEquals("更新评分", ((TextView) page.findViewById(R.id.add_score)).getText().toString());

		TextView follow = page.findViewById(R.id.man_follow);
		follow.performClick();
		TestSupport.await(() -> "已关注".equals(follow.getText().toString()));
		// Each click changes the stored follow_count: 1 after following, back to 0 after
		// unfollowing.
		assertEquals(1, state.men.get(Integer.valueOf(man.id)).getInt("follow_count"));
		follow.performClick();
		TestSupport.await(() -> "+关注".equals(follow.getText().toString()));
		assertEquals(0, state.men.get(Integer.valueOf(man.id)).getInt("follow_count"));

		// Without a Weibo name "更多" goes straight to sharing.
		page.findViewById(R.id.man_more).performClick();
		ManShareActivity share = TestSupport.open(shadowOf(page).getNextStartedActivity());
		share.findViewById(R.id.weixin_friend).performClick();
		TestSupport.await(() -> "分享成功".equals(TestSupport.toast()));
		// The last recorded share must go to WeChat friends and point at this man's page with the
		// weixinmsg source.
		ShareSDK.Share last = ShareSDK.shares.get(ShareSDK.shares.size() - 1);
		assertEquals(Wechat.NAME, last.platform);
		assertTrue(last.params.url.endsWith("/man/" + man.id + "?from=weixinmsg"));
		share.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		// SMS sharing starts an ACTION_SENDTO intent whose sms_body names the man.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertNotNull(sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").contains("李雷"));
	}
}
