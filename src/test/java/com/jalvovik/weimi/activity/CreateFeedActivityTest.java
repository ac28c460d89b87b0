/*
 * Drives the gossip-post screen end to end against the test API server, then checks what the
 * server stored by reading its state directly. The post is built from text, a photo picked from
 * the album, a voice clip recorded while the button is held, a visibility choice and a
 * relationship. The detail screen that publishing starts is then used for a like, a comment, a
 * share and a delete. A second case checks that empty content is refused and that a different
 * signed-in user sees neither the delete button nor the relationship line. setUp signs a user in
 * and creates the subject record that every opened screen receives.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.view.FaceInputView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.State;

/** Gossip about a man with a photo, a voice clip, a visibility and a relationship, then its detail page. */
@RunWith(RobolectricTestRunner.class)
public class CreateFeedActivityTest {

	/**
	 * Server-side state, read directly to see what a publish stored and to confirm that a delete
	 * removed it.
	 */
	private State state;
	private Man man;

	@Before
	public void setUp() throws Exception {
		state = TestSupport.server().state;
		// Storage is marked mounted so the app's cache path is usable. The voice clip is written
		// under that path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("amy@example.com", "Amy");
		man = TestSupport.man("李雷");
	}

	private CreateFeedActivity open() throws Exception {
		// Each call builds a fresh create screen for the same subject, which is passed in the
		// "man" extra.
		return TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CreateFeedActivity.class).putExtra("man", man));
	}

	@Test
	public void postsGossipAndWorksOnIt() throws Exception {
		CreateFeedActivity create = open();
		((EditText) create.findViewById(R.id.baoliao_content)).setText("他在图书馆帮我占座");
		create.findViewById(R.id.btn_photo).performClick();
		TestSupport.pick("相册");
		Intent album = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album result carries an 8×8 bitmap in the "data" extra. The stored feed later has
		// exactly one attachment.
		shadowOf(create).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The microphone's part: the recorder writes the clip while the button is held.
		View record = create.findViewById(R.id.btn_record);
		// Both touch events use t as their down time, and the up event's time is t + 2000. The
		// button therefore counts as held for two seconds.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The clip file is written between press and release, at the recorder's path under the
		// cache directory, so a recording exists on release. The delete control then becomes
		// visible.
		Files.write(new File(WeimiApplication.getCachePath() + "/record/temp_audio.amr").toPath(), new byte[] { 35, 33, 65, 77, 82 });
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, create.findViewById(R.id.record_del).getVisibility());
		create.findViewById(R.id.btn3).performClick();
		assertEquals("公开发布,所有人都能看到妳发布的内容和妳是谁", ((TextView) create.findViewById(R.id.txtNotice)).getText().toString());
		// Publishing asks for a relationship in a picker. The chosen label is what the server
		// stores and what the detail page shows.
		create.findViewById(R.id.btn_right).performClick();
		TestSupport.pick("朋友");
		TestSupport.await(() -> "发布成功".equals(TestSupport.toast()));

		// The published feed is found by its "baoliao" type, not by id, because the server assigns
		// the id.
		JSONObject stored = state.feeds.values().stream().filter(f -> "baoliao".equals(f.optString("type"))).findFirst().get();
		assertEquals("他在图书馆帮我占座", stored.getString("content"));
		// Selecting btn3 leaves purview "0" on the stored feed.
		assertEquals("0", stored.getString("purview"));
		assertEquals("朋友", stored.getString("relationship_label"));
		assertEquals(1, stored.getJSONArray("attachments").length());
		assertTrue(stored.getString("audio").startsWith("http"));

		// The detail screen is built from the intent that publishing started.
		FeedDetailActivity detail = TestSupport.open(shadowOf(create).getNextStartedActivity());
		assertEquals("朋友", ((TextView) detail.findViewById(R.id.txtRelation)).getText().toString());
		TextView like = detail.findViewById(R.id.btnLike);
		like.performClick();
		// Liking is asynchronous, so the wait covers both the selected state and the count text
		// changing to "1".
		TestSupport.await(() -> like.isSelected() && "1".equals(like.getText().toString()));
		FaceInputView input = detail.findViewById(R.id.face_input);
		input.editText.setText("真的吗");
		input.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "评论成功".equals(TestSupport.toast()));
		assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
		assertNotNull(TestSupport.row(detail.findViewById(android.R.id.list), "真的吗"));

		detail.findViewById(R.id.btn_share).performClick();
		TestSupport.pick("微信好友");
		TestSupport.await(() -> "分享成功".equals(TestSupport.toast()));
		// The most recent recorded share must be for the Wechat platform picked from the share
		// menu.
		assertEquals(Wechat.NAME, ShareSDK.shares.get(ShareSDK.shares.size() - 1).platform);

		detail.findViewById(R.id.delete).performClick();
		// Deleting needs the positive button of the confirmation dialog. Once the screen finishes,
		// the feed's id must be gone from the server state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(detail::isFinishing);
		assertFalse(state.feeds.containsKey(stored.getInt("id")));
	}

	@Test
	public void needsContentAndOnlyTheAuthorMayDelete() throws Exception {
		CreateFeedActivity create = open();
		create.findViewById(R.id.btn_right).performClick();
		// Publishing with empty content is refused with a toast.
		assertEquals("请填写爆料内容", TestSupport.toast());
		((EditText) create.findViewById(R.id.baoliao_content)).setText("他会弹吉他");
		create.findViewById(R.id.btn_right).performClick();
		TestSupport.pick("其他");
		TestSupport.await(() -> "发布成功".equals(TestSupport.toast()));
		// The detail intent is taken before the user changes, so the same feed can be opened as
		// someone else.
		Intent detail = shadowOf(create).getNextStartedActivity();

		// Signing up a second user makes her the current session for the detail screen opened
		// next.
		TestSupport.signUp("bea@example.com", "Bea");
		FeedDetailActivity other = TestSupport.open(detail);
		assertEquals(View.GONE, other.findViewById(R.id.delete).getVisibility());
		// For a viewer who is not the author, both the delete control and the relationship line
		// are hidden.
		assertEquals(View.GONE, other.findViewById(R.id.txtRelation).getVisibility());
	}
}
