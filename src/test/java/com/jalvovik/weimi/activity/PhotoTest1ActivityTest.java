/*
 * Exercises the couple photo rating: a photo is picked from the album for each of the two slots on
 * PhotoTest1Activity, and the male slot's pick starts the result screen. The score, comment and
 * Moments share on that screen are then checked. setUp signs a user up and waits for the entry
 * animation before the helpers click the screen's buttons. Scores are compared through the
 * CoupleRateResult carried in each started intent. New shares are found in ShareSDK.shares at the
 * index equal to its size before the click.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.result.CoupleRateResult;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Two photos are rated, the result is shown and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest1ActivityTest {

	private PhotoTest1Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("amy@example.com", "Amy");
		activity = Robolectric.buildActivity(PhotoTest1Activity.class).setup().get();
		// The helpers click buttons on this screen, so they wait until its entry animation has
		// ended.
		TestSupport.await(() -> activity.hasFinishAnimation);
	}

	@Test
	public void twoPhotosAreRatedAndTheResultShared() throws Exception {
		// The female slot is filled first; only a pick for the male slot starts the result screen.
		pick(R.id.btnFemale, TestSupport.photo("her", 0xFFE0A0A0));
		Intent first = pick(R.id.btnMale, TestSupport.photo("him", 0xFF6080C0));
		PhotoTest2Activity result = Robolectric.buildActivity(PhotoTest2Activity.class, first).setup().get();
		String score = ((TextView) result.findViewById(R.id.txtScore)).getText().toString();
		// The score is one decimal number followed by the unit, for example "87.5 分".
		assertTrue(score, score.matches("\\d+\\.\\d 分"));
		assertTrue(((TextView) result.findViewById(R.id.txtComment)).length() > 0);

		// The same pair rates the same; another photo of him rates differently.
		activity.findViewById(R.id.btnGo).performClick();
		// Pressing Go with the same pair starts the result again with the same score.
		assertEquals(score, scoreOf(next()));
		// Replacing the male photo changes the score.
		assertNotEquals(score, scoreOf(pick(R.id.btnMale, TestSupport.photo("other", 0xFF208020))));

		TestSupport.await(() -> result.hasFinishAnimation);
		int shares = ShareSDK.shares.size();
		result.findViewById(R.id.weixi_friends).performClick();
		// The share is awaited together with shareLay being shown, because sharing completes
		// asynchronously.
		TestSupport.await(() -> ShareSDK.shares.size() > shares && result.findViewById(R.id.shareLay).isShown());
		// The size read before the click is the index of the entry this click added.
		ShareSDK.Share share = ShareSDK.shares.get(shares);
		assertEquals(WechatMoments.NAME, share.platform);
		// The shared image file must exist and have content.
		assertTrue(new File(share.params.imagePath).length() > 0);
		assertEquals("分享成功", TestSupport.toast());
	}

	/** Picks a photo from the album for the button's slot; for him, returns the result screen it opened. */
	private Intent pick(int button, File photo) {
		activity.findViewById(button).performClick();
		// Item 1 of the source dialog must be the album, which the assertion on the started
		// intent's action checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Any other button is treated as the male slot, whose pick starts the next screen.
		return button == R.id.btnFemale ? null : next();
	}

	private Intent next() {
		// Peeking leaves the intent in the queue, so the get below still returns it.
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String scoreOf(Intent intent) {
		// Appends the unit so the value matches the on-screen score format.
		return ((CoupleRateResult) intent.getSerializableExtra("score")).score + " 分";
	}

}
