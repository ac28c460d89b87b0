/*
 * Checks RegFailActivity: the e-mail is checked on submit. A malformed address shows a toast and
 * leaves the screen open, while a valid one with surrounding spaces is trimmed, stored in the
 * server's maleEmails list and closes the screen.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** A refused registration leaves an e-mail (the screen has no starter in the code). */
@RunWith(RobolectricTestRunner.class)
public class RegFailActivityTest {

	@Test
	public void leavesAnEmailThenCloses() throws Exception {
		ApiServer server = TestSupport.server();
		RegFailActivity fail = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), RegFailActivity.class));
		IndexActivityTest.type(fail, R.id.email, "he@example");
		fail.findViewById(R.id.btn_right).performClick();
		// This rejection is read at once, with no wait.
		assertEquals("邮箱地址错误", TestSupport.toast());
		assertFalse(fail.isFinishing());
		IndexActivityTest.type(fail, R.id.email, " he@example.com ");
		fail.findViewById(R.id.btn_right).performClick();
		// Closing happens only after the server call, hence the wait.
		TestSupport.await(() -> fail.isFinishing());
		// The stored value has no spaces, and the rejected address was never sent.
		assertEquals(Arrays.asList("he@example.com"), server.state.maleEmails);
	}
}
