/*
 * Searches for a man by name and creates one from the empty result, checks the required fields on
 * both screens, and fills the birthday a Renren-linked man brings. The full creation walks
 * CreateManInfoActivity through a gallery photo, a date picker, a tag screen and a
 * province-then-university list, then scores him on ManScoreActivity. Each child result is
 * delivered back by hand with receiveResult, innermost first, and the stored man and his post are
 * checked in the server state. ManScoreActivityTest also uses the static helpers click, drag and
 * text.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.view.ScoreSeeker;
import com.renn.rennsdk.RennClient;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** Find a man by name, or add one nobody found (photo, birthday, tags, university) and score him. */
@RunWith(RobolectricTestRunner.class)
public class ManSearchActivityTest {

	/**
	 * The test server; its state is read to find the created man and his post, and to store a
	 * linked man directly.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("amy@example.com", "Amy");
	}

	@Test
	public void addTheManNobodyFound() throws Exception {
		TestSupport.man("韩梅梅");
		ManSearchActivity search = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManSearchActivity.class));
		ListView list = (ListView) search.findViewById(R.id.list);
		// The search screen first lists existing men; a search for the padded name " 李雷 " finds no
		// match, so 韩梅梅 leaves the list.
		TestSupport.await(() -> TestSupport.row(list, "韩梅梅") != null);
		((EditText) search.findViewById(android.R.id.edit)).setText(" 李雷 ");
		search.findViewById(R.id.submit).performClick();
		TestSupport.await(() -> TestSupport.row(list, "韩梅梅") == null);

		((ViewGroup) TestSupport.row(list, "找不到？添加一个新的他")).getChildAt(0).performClick();
		// The footer row's first child starts the creation screen; this intent is kept so the
		// creation's result can reach the search at the end.
		Intent toCreate = shadowOf(search).getNextStartedActivity();
		CreateManInfoActivity create = TestSupport.open(toCreate);
		((EditText) create.findViewById(R.id.txtName)).setText("李雷");
		create.findViewById(R.id.imageView).performClick();
		TestSupport.pick("相册");
		// The photo comes back as a file Uri in the result data, the form a gallery pick returns.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.photo("face", 0xFFE0A0A0))));

		create.findViewById(R.id.btnDate).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.date)).updateDate(1990, 2, 15);
		// DatePicker months count from 0, so month 2 is March, shown as 3月15日 with its sign.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		assertEquals("3月15日(双鱼座)", text(create, R.id.txtDate));

		create.findViewById(R.id.tagLay).performClick();
		Intent toTags = shadowOf(create).getNextStartedActivity();
		ManTagActivity tags = TestSupport.open(toTags);
		((EditText) tags.findViewById(android.R.id.edit)).setText("暖男");
		tags.findViewById(android.R.id.button1).performClick();
		tags.findViewById(R.id.btn_right).performClick();
		// The tag screen's result carries the added tag back; it is checked later in the stored
		// man's tags.
		shadowOf(create).receiveResult(toTags, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

		create.findViewById(R.id.btnUniversity).performClick();
		Intent toUniversity = shadowOf(create).getNextStartedActivity();
		ProvinceActivity province = TestSupport.open(toUniversity);
		ListView universities = (ListView) province.findViewById(R.id.list);
		// A province first, then a university within it; the province screen's result carries the
		// chosen university.
		click(universities, "北京");
		click(universities, "清华大学");
		shadowOf(create).receiveResult(toUniversity, Activity.RESULT_OK, shadowOf(province).getResultIntent());
		assertEquals("清华大学", text(create, R.id.txtUniversity));

		create.findViewById(R.id.btn_right).performClick();
		Intent toScore = shadowOf(create).getNextStartedActivity();
		ManScoreActivity score = TestSupport.open(toScore);
		// Stops 9 and 7 are scores 8 and 6 (stop = score + 1), so the header shows their mean,
		// 7.0.
		drag(score, "脸", 9);
		drag(score, "身材", 7);
		assertEquals("7.0", text(score, R.id.man_score));
		score.findViewById(R.id.btn_right).performClick();
		TestSupport.pick("同学");
		TestSupport.await(score::isFinishing);
		assertEquals("创建成功", TestSupport.toast());
		// Results go back innermost first, score to creation and then creation to search, after
		// which the search list shows the new man.
		shadowOf(create).receiveResult(toScore, Activity.RESULT_OK, shadowOf(score).getResultIntent());
		shadowOf(search).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		assertNotNull(TestSupport.row(list, "李雷"));

		JSONObject man = server.state.men.values().stream().filter(m -> m.optString("name").equals("李雷")).findFirst().get();
		assertEquals("清华大学", man.getJSONObject("university").getString("name"));
		assertEquals("双鱼座", man.getString("constellation"));
		assertEquals("暖男", man.getJSONArray("tags").getJSONObject(0).getString("name"));
		// The stored score matches the 7.0 shown while scoring.
		assertEquals(7.0, man.getDouble("score"), 0);
		// Matches by reference: the post's man entry must be the very object held in state.men.
		JSONObject post = server.state.feeds.values().stream().filter(f -> f.optJSONObject("man") == man).findFirst().get();
		// The post keeps the relationship chosen at submit and both scored items.
		assertEquals("同学", post.getString("relationship_label"));
		assertEquals(2, post.getJSONArray("scores").length());
	}

	@Test
	public void searchAndCreateCheckTheirFields() throws Exception {
		ManSearchActivity search = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManSearchActivity.class));
		((EditText) search.findViewById(android.R.id.edit)).setText("  ");
		search.findViewById(R.id.submit).performClick();
		assertEquals("请输入姓名", TestSupport.toast());

		CreateManInfoActivity create = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CreateManInfoActivity.class));
		create.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入姓名", TestSupport.toast());
		((EditText) create.findViewById(R.id.txtName)).setText("李雷");
		create.findViewById(R.id.btn_right).performClick();
		assertEquals("请上传头像", TestSupport.toast());
		// With a name but no photo, no activity is started, the score screen included.
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void aRenrenManGetsHisBirthdayFromRenren() throws Exception {
		int id = server.state.nextId();
		// A man stored directly in the server state and linked to Renren by flatform and
		// flatform_id; the birthday for id 4242 comes from RennClient.birthdays.
		server.state.men.put(id, new JSONObject().put("id", id).put("name", "王小明").put("virtual", false)
				.put("flatform", "renren").put("flatform_id", "4242").put("avatar", ""));
		RennClient.birthdays.put(4242L, "1991-7-23");
		// The screen opens with the name extra 小明 and lists 王小明.
		ManSearchActivity search = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManSearchActivity.class).putExtra("name", "小明"));
		ListView list = (ListView) search.findViewById(R.id.list);
		click(list, "王小明");
		CreateManInfoActivity create = TestSupport.open(shadowOf(search).getNextStartedActivity());
		// The date arrives after the screen opens, so the label is awaited; the month 7 in the
		// stored string is 1-based and is shown as 7月.
		TestSupport.await(() -> text(create, R.id.txtDate).length() > 0);
		assertEquals("7月23日(狮子座)", text(create, R.id.txtDate));
		assertEquals("王小明", text(create, R.id.txtName));
		// The picker opens on the stored birthday, so confirming it keeps the date.
		create.findViewById(R.id.btnDate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		assertEquals("7月23日(狮子座)", text(create, R.id.txtDate));
	}

	/** Clicks the list row showing this text, once it is shown. */
	static void click(ListView list, String text) {
		TestSupport.await(() -> TestSupport.row(list, text) != null);
		View row = TestSupport.row(list, text);
		// The adapter's id for the row is passed as well, as a real tap passes it.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Drags the thumb of the score row with this name to the given stop (0 "负", 1 "0" ... 11 "10"). */
	static void drag(ManScoreActivity score, String name, int stop) {
		ListView list = (ListView) score.findViewById(android.R.id.list);
		// A one-slot array lets the lambda below record the row it finds.
		View[] seeker = new View[1];
		// The rows as laid out on screen (TestSupport.row would lay the list out anew, too narrow).
		TestSupport.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i) instanceof ScoreSeeker && name.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString()))
					seeker[0] = list.getChildAt(i);
			}
			return seeker[0] != null;
		});
		View thumb = seeker[0].findViewById(R.id.thumb);
		// The track between the thumb's end positions is split into 11 equal steps, one per gap
		// between stops 0 and 11.
		float item = (seeker[0].findViewById(R.id.bg).getWidth() - thumb.getWidth()) / 11f;
		// x aims at the middle of the stop's slot plus half the thumb, shifted into the thumb's
		// own coordinates by its left edge. With a 230 px background and a 20 px thumb at left 0,
		// item is 210 / 11 ≈ 19.1, and stop 7 gives about 143.2 + 10 = 153.2.
		float x = item * stop + item / 2 - thumb.getLeft() + thumb.getWidth() / 2;
		// A single move event is sent, with no down or up around it.
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		TestSupport.await(() -> true);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
