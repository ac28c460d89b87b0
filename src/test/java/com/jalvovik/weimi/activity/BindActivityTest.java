/*
 * Checks binding a QQ account from the bind screen. Right after signUp, Weibo shows as bound while
 * QQ and Renren show as unbound. Tapping QQ runs its sign-in; the row then reads bound, and the
 * server's oauth map links the QQ user id to this account. On a fresh screen, a tap on the now
 * bound QQ row opens HasBindActivity, whose title names the QQ account. open() waits for the bound
 * rows to show before any text is read.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.User;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** A QQ account is bound through its sign-in, then shown as bound. */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

	@Test
	public void qqIsBoundAndShownAsBound() throws Exception {
		ApiServer server = TestSupport.server();
		User me = TestSupport.signUp("amy@example.com", "Amy");
		BindActivity bind = open();
		// signUp registers through a Weibo sign-in.
		assertEquals("已绑定", text(bind, R.id.sina_bind));
		assertEquals("未绑定", text(bind, R.id.qq_bind));
		// The QQ tap is held back until the screen's animation has finished.
		TestSupport.await(() -> bind.hasFinishAnimation);

		bind.findViewById(R.id.qq).performClick();
		TestSupport.await(() -> "已绑定".equals(text(bind, R.id.qq_bind)));
		assertEquals("未绑定", text(bind, R.id.renren_bind));
		// Reads the QQ user id from ShareSDK's stored platform data. The server keys its map as
		// "qq:" plus that id.
		String uid = ShareSDK.getPlatform(bind, QQ.NAME).getDb().getUserId();
		assertEquals(Integer.valueOf(me.id), server.state.oauths.get("qq:" + uid));

		BindActivity again = open();
		TestSupport.await(() -> again.hasFinishAnimation && "已绑定".equals(text(again, R.id.qq_bind)));
		again.findViewById(R.id.qq).performClick();
		// Feeds the intent the tap started into a new HasBindActivity, to read its title.
		HasBindActivity info = Robolectric.buildActivity(HasBindActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("QQ账号", text(info, R.id.titleLay));
	}

	/** Opens the screen and waits for the bound accounts to load. */
	private static BindActivity open() {
		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		TestSupport.await(() -> bind.findViewById(R.id.sina_bind).getVisibility() == View.VISIBLE);
		return bind;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
