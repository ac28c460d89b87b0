/*
 * Checks ShareActivity's two channels. The Moments button shares through ShareSDK with a URL
 * ending in "_" plus the user's id; the server then marks the user as shared, and the app saves a
 * weixin_shared preference. The SMS button starts an ACTION_SENDTO intent to an empty smsto:
 * address whose body holds a link.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.util.PreferencesUtil;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The app is recommended on WeChat Moments (which raises the friend limit) and by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void momentsShareIsRecordedAndSmsOpened() throws Exception {
		ApiServer server = TestSupport.server();
		User me = TestSupport.signUp("amy@example.com", "Amy");
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		TestSupport.await(() -> activity.hasFinishAnimation);
		// The wait below polls this object, so it succeeds only if the server updates this same
		// record.
		JSONObject stored = server.state.users.get(Integer.valueOf(me.id));

		// The size before the click is the index of the share this click adds.
		int shares = ShareSDK.shares.size();
		activity.findViewById(R.id.weixin_friends).performClick();
		TestSupport.await(() -> stored.optBoolean("shared"));
		ShareSDK.Share share = ShareSDK.shares.get(shares);
		assertEquals(WechatMoments.NAME, share.platform);
		assertTrue(share.params.url, share.params.url.endsWith("_" + me.id));
		assertEquals("分享成功", TestSupport.toast());
		// The default of false makes the assertion fail if the preference was never written.
		assertTrue(PreferencesUtil.readBooleanPreferences("weixin_shared", false));

		activity.findViewById(R.id.sms).performClick();
		// The SMS intent is started synchronously, so no wait is needed.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://"));
	}
}
