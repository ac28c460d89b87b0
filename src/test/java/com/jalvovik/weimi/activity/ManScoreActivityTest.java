/*
 * Scores a man through ManScoreActivity and follows the score post through the list and detail
 * screens, checking the man's stored score after each change. The score() helper opens the score
 * screen, drags each named item with ManSearchActivityTest.drag and submits with a relationship.
 * For an update it first waits for the earlier scores to load. Results travel back by hand: each
 * child screen's result intent is delivered with receiveResult to the screen that started it.
 */
package com.jalvovik.weimi.activity;

import static com.jalvovik.weimi.activity.ManSearchActivityTest.drag;
import static com.jalvovik.weimi.activity.ManSearchActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.result.ManResult;
import com.jalvovik.weimi.task.man.ManSearchTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

/** Score a man, see the score posts about him, comment on one's own, update it and delete it. */
@RunWith(RobolectricTestRunner.class)
public class ManScoreActivityTest {

	/**
	 * Kept so the tests can read the stored man JSON and compare its score after each submit.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
	}

	@Test
	public void scoreUpdateAndDelete() throws Exception {
		TestSupport.signUp("bea@example.com", "Bea");
		Man man = TestSupport.man("张伟");
		TestSupport.signUp("amy@example.com", "Amy");
		JSONObject stored = server.state.men.get(Integer.valueOf(man.id));

		// 脸 6 and 身材 8 give a post mean of (6 + 8) / 2 = 7, and the stored score is (7 + 8) / 2 =
		// 7.5, the same averaging with 8 that the update below shows.
		ManScoreActivity score = score(new Intent().putExtra("type", (short) 10001).putExtra("man_id", man.id), "朋友", "脸", "6", "身材", "8");
		assertEquals("打分成功", TestSupport.toast());
		assertEquals(7.5, stored.getDouble("score"), 0);

		ManScoreListActivity list = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManScoreListActivity.class).putExtra("man", man));
		ListView rows = (ListView) list.findViewById(R.id.score_list);
		// The list shows her name and an anonymous line; clicking her row starts the detail
		// screen.
		ManSearchActivityTest.click(rows, "Amy");
		assertNotNull(TestSupport.row(rows, "匿名"));
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		ManScoreDetailActivity detail = TestSupport.open(toDetail);
		// The detail counts two scored items and shows the relationship chosen at submit.
		assertEquals("她对 张伟 的2项打分", text(detail, R.id.score_info));
		assertEquals("朋友", text(detail, R.id.txtRelation));

		((EditText) detail.findViewById(android.R.id.edit)).setText("他确实很有风度");
		detail.findViewById(R.id.btn_send).performClick();
		// The comment count turns to 1 once the comment has gone through.
		TestSupport.await(() -> "1".equals(text(detail, R.id.comment_count)));
		assertNotNull(TestSupport.row((ListView) detail.findViewById(android.R.id.list), "他确实很有风度"));

		detail.findViewById(R.id.delete).performClick();
		TestSupport.pick("更新打分");
		Intent toUpdate = shadowOf(detail).getNextStartedActivity();
		// Only 脸 is changed, to 9.
		ManScoreActivity update = score(toUpdate, "朋友", "脸", "9");
		// Hands the update's result to the detail screen, which redraws its first score cell with
		// the new value.
		shadowOf(detail).receiveResult(toUpdate, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		TextView cell = (TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.score_content)).getChildAt(0)).getChildAt(0);
		assertEquals("9", cell.getText().toString());
		// 身材 keeps its 8: her post's mean is 8.5, his score (8.5 + 8) / 2.
		assertEquals(8.3, stored.getDouble("score"), 0);

		detail.findViewById(R.id.delete).performClick();
		TestSupport.pick("删除打分");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed delete finishes the detail; its result then reaches the list, which drops
		// Amy's row.
		TestSupport.await(detail::isFinishing);
		shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertNull(TestSupport.row(rows, "Amy"));
		TestSupport.Got<ManResult> found = new TestSupport.Got<ManResult>();
		// A fresh search reads the man back from the server: with no score post left his score is
		// 8.0, and rated is false for Amy.
		new ManSearchTask(list, new ManSearchTask.ManSearchRequest("张伟"), found).start();
		assertEquals(8.0, found.await().result.men.get(0).score, 0);
		assertFalse(found.result.men.get(0).rated);
	}

	@Test
	public void scoringNeedsAScoredItemWithANewName() throws Exception {
		TestSupport.signUp("amy@example.com", "Amy");
		Man man = TestSupport.man("张伟");
		ManScoreActivity score = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManScoreActivity.class)
				.putExtra("type", (short) 10001).putExtra("man_id", man.id));
		// Submitting before any item is scored brings the at-least-one-score toast.
		score.findViewById(R.id.btn_right).performClick();
		assertEquals("请至少添加一条打分", TestSupport.toast());

		ListView list = (ListView) score.findViewById(android.R.id.list);
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		// The last row of the list holds the add control; its dialog's view is the bare EditText
		// for the new item's name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		// Surrounding spaces do not make a new name: " 脸 " clashes with the existing 脸 item.
		name.setText(" 脸 ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		assertEquals("评分内容重复", TestSupport.toast());
		name.setText("气质");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> true);
		// A new item goes in just before the add row, so it is found at count minus 2.
		assertEquals("气质", ((Score) list.getAdapter().getItem(list.getCount() - 2)).name);
	}

	/** Opens the score screen with the intent, scores the items (name, score text, ...) and submits with the relationship. */
	private static ManScoreActivity score(Intent intent, String relationship, String... scores) throws Exception {
		ManScoreActivity score;
		// Only an intent with the rated extra set takes the updating path; the first submit's
		// intent has none and opens the screen in one step.
		if (intent.getBooleanExtra("rated", false)) {
			// Updating: the user's two earlier scores replace the default items, here before the screen is first drawn.
			ActivityController<ManScoreActivity> controller = Robolectric.buildActivity(ManScoreActivity.class, intent).create();
			ListView list = (ListView) controller.get().findViewById(android.R.id.list);
			// Waits for four rows, after the earlier scores have come in; the lifecycle goes on
			// only then, so the first drawing shows them.
			TestSupport.await(() -> list.getCount() == 4);
			score = controller.start().postCreate(null).resume().visible().get();
			// Waits for the activity's own hasFinishAnimation flag before any drag.
			TestSupport.await(() -> controller.get().hasFinishAnimation);
		} else {
			score = TestSupport.open(intent.setClass(RuntimeEnvironment.getApplication(), ManScoreActivity.class));
		}
		// Items come as name and score-text pairs, so an odd count would read past the end. Each
		// score s goes to stop s + 1 because stop 0 is the negative mark: "6" drags to stop 7.
		for (int i = 0; i < scores.length; i += 2) drag(score, scores[i], Integer.parseInt(scores[i + 1]) + 1);
		score.findViewById(R.id.btn_right).performClick();
		TestSupport.pick(relationship);
		// Waits until the submit has finished the screen, so the caller can read its result
		// intent.
		TestSupport.await(score::isFinishing);
		return score;
	}
}
