/*
 * Exercises the screens reached from a man's page: the girlfriend list, the interest list, the tag
 * list, the photo album and the profile editor. Each test signs Bea up on the test server and
 * creates the man as her, so what she adds through the create tasks counts as added and agreed by
 * her. addsAndAgreesToHisDetails then signs Amy up and walks the page as a second user. tap()
 * clicks a list row and answers the dialog it opens, and from() clicks a view on a page and opens
 * the activity that click started.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Interest;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;
import com.jalvovik.weimi.task.man.ManGfCreateTask;
import com.jalvovik.weimi.task.man.ManInterestCreateTask;
import com.jalvovik.weimi.widget.FreshGridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A man's girlfriends, interests, tags, photos and profile, each reached from his page. */
@RunWith(RobolectricTestRunner.class)
public class ManDetailsTest {

	/**
	 * Created by Bea in setUp; its id ties every create task and every screen intent to the same
	 * man.
	 */
	private Man man;
	/**
	 * A bare started activity, used only as the context the create tasks need before any app
	 * screen is open.
	 */
	private Activity any;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.signUp("bea@example.com", "Bea");
		man = TestSupport.man("李雷");
		any = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the list row showing the text, and fills the dialog that opens (null leaves the name as it is). */
	private static void tap(ListView list, String row, String name, String desc) {
		TestSupport.await(() -> TestSupport.row(list, row) != null);
		View view = TestSupport.row(list, row);
		list.performItemClick(view, list.getPositionForView(view), 0);
		// With both texts null the row click is taken to open no dialog, as when it only toggles
		// agreement, so nothing is filled or confirmed.
		if (name == null && desc == null) return;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (name != null) ((EditText) dialog.findViewById(R.id.txtName)).setText(name);
		((EditText) dialog.findViewById(R.id.txtDesc)).setText(desc);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private <A extends Activity> A from(Activity page, View clicked) throws Exception {
		clicked.performClick();
		// The click must have started an activity; TestSupport.open then builds that intent's
		// screen, typed by the caller's assignment.
		return TestSupport.open(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void addsAndAgreesToHisDetails() throws Exception {
		new ManGfCreateTask(any, new ManGfCreateTask.ManGfCreateRequest(man.id, "韩梅梅", "now", "", ""), new TestSupport.Got<Interest>()).start();
		new ManInterestCreateTask(any, new ManInterestCreateTask.ManInterestCreateRequest(man.id, "篮球", "喜欢", ""), new TestSupport.Got<Interest>()).start();
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2 });
		TestSupport.Got<Feed> posted = new TestSupport.Got<Feed>();
		new ManBaoliaoCreateTask(any, new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(man.id, photo), posted).start();
		// Only the photo post is awaited; the girlfriend and interest tasks were started before
		// it, and the waits on the page below cover them.
		posted.await();
		// From here Amy is the signed-up user, so her agreement on the page is a second one beside
		// Bea's.
		TestSupport.signUp("amy@example.com", "Amy");

		ManFeedListActivity page = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManFeedListActivity.class).putExtra("man", man));
		ListView feeds = page.findViewById(R.id.feed_list);
		ViewGroup interests = feeds.findViewById(R.id.interestLay);
		// Five children once the interests have loaded; child 1 holds 篮球 and is used by the
		// assertion below and by the later click.
		TestSupport.await(() -> interests.getChildCount() == 5);
		assertEquals("他的前任/现任：韩梅梅", ((TextView) feeds.findViewById(R.id.txtGf)).getText().toString());
		assertEquals("他喜欢：篮球", ((TextView) interests.getChildAt(1).findViewById(R.id.txtInterest)).getText().toString());

		ManGfActivity gf = from(page, feeds.findViewById(R.id.gfLay));
		ListView gfs = gf.findViewById(android.R.id.list);
		// A null name keeps 韩梅梅 and only a description is given; Amy's line shows anonymously, and
		// the agreement count rises to two, Bea's and hers.
		tap(gfs, "韩梅梅", null, "同班同学");
		TestSupport.await(() -> TestSupport.row(gfs, "匿名2：同班同学") != null);
		assertNotNull(TestSupport.row(gfs, "(2人赞同)"));
		// Adding 莉莉 makes two entries, which the title count then shows.
		tap(gfs, "+添加", "莉莉", "");
		TestSupport.await(() -> "李雷的交往对象(2)".equals(text(gf, R.id.txtTitle)));

		ManInterestActivity interest = from(page, interests.getChildAt(1));
		ListView likes = interest.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(likes, "篮球") != null);
		tap(likes, "+添加他喜欢", "足球", "");
		TestSupport.await(() -> "李雷喜欢(2)".equals(text(interest, R.id.txtTitle)));
		// She added 足球, so she agrees to it: its mark is drawn as agreed, unlike an unselected one.
		ImageView mark = TestSupport.row(likes, "足球").findViewById(android.R.id.button1);
		Drawable agreed = mark.getDrawable().getCurrent();
		mark.setSelected(false);
		assertNotSame(agreed, mark.getDrawable().getCurrent());

		ManTagActivity tags = from(page, feeds.findViewById(R.id.tags_content));
		((EditText) tags.findViewById(android.R.id.edit)).setText("靠谱");
		tags.findViewById(android.R.id.button1).performClick();
		// The new tag shows with a count of one, her own support.
		TestSupport.await(() -> TestSupport.row(tags.findViewById(android.R.id.list), "靠谱(1)") != null);

		ManAlbumActivity album = from(page, feeds.findViewById(R.id.man_avatar));
		FreshGridView grid = album.findViewById(R.id.album_list);
		// One picture at first: the two-byte photo posted through ManBaoliaoCreateTask before the
		// page opened.
		TestSupport.await(() -> grid.getGridView().getAdapter().getCount() == 1);
		album.findViewById(R.id.btn_right).performClick();
		TestSupport.pick("相册");
		// The gallery pick returns an 8 by 8 bitmap in the data extra; the album uploads it,
		// making two pictures.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		TestSupport.await(() -> grid.getGridView().getAdapter().getCount() == 2);

		ManEditActivity edit = from(page, feeds.findViewById(R.id.edit));
		((EditText) edit.findViewById(R.id.txtName)).setText("李雷雷");
		edit.findViewById(R.id.btn_right).performClick();
		// A profile edit only reports the submission: the toast says the change waits for review,
		// and the name is not checked for a change.
		TestSupport.await(() -> "资料修改已提交，等审核后才会修改生效哦".equals(TestSupport.toast()));
	}

	@Test
	public void agreeingTogglesAndANameIsNeeded() throws Exception {
		new ManGfCreateTask(any, new ManGfCreateTask.ManGfCreateRequest(man.id, "韩梅梅", "now", "", ""), new TestSupport.Got<Interest>()).start();
		// The create task above is not awaited, and the Man object from setUp is not updated by
		// it, so the count the title starts from is set here to one.
		man.gf_count = 1;
		ManGfActivity gf = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManGfActivity.class).putExtra("man", man));
		ListView gfs = gf.findViewById(android.R.id.list);
		// Bea added her, so her only agreement goes and the entry with it.
		tap(gfs, "韩梅梅", null, null);
		TestSupport.await(() -> "李雷的交往对象(0)".equals(text(gf, R.id.txtTitle)));
		assertNull(TestSupport.row(gfs, "韩梅梅"));
		// An empty name brings the name prompt as a toast instead of adding an entry.
		tap(gfs, "+添加", "", "");
		TestSupport.await(() -> "请输入姓名".equals(TestSupport.toast()));
	}

	@Test
	public void tagSupportTogglesAndTagsAreChecked() throws Exception {
		ManTagActivity tags = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ManTagActivity.class)
				.putExtra("man_id", man.id).putExtra("type", (short) 10001));
		ListView list = tags.findViewById(android.R.id.list);
		EditText edit = tags.findViewById(android.R.id.edit);
		edit.setText("幽默");
		// The first tag starts with one supporter. Tapping its row withdraws that support, and a
		// tag with none leaves the list, which then shows its empty prompt.
		tags.findViewById(android.R.id.button1).performClick();
		tap(list, "幽默(1)", null, null);
		TestSupport.await(() -> TestSupport.row(list, "幽默(1)") == null);
		assertNotNull(TestSupport.row(list, "他还没有标签,给他加一个吧~"));
		edit.setText("幽默");
		tags.findViewById(android.R.id.button1).performClick();
		TestSupport.await(() -> TestSupport.row(list, "幽默(1)") != null);
		edit.setText("幽默");
		tags.findViewById(android.R.id.button1).performClick();
		// Checked without a wait, so the duplicate toast must appear at the click itself.
		assertEquals("已有此标签", TestSupport.toast());
		// Eight characters are rejected as too long, again at the click.
		edit.setText("一二三四五六七八");
		tags.findViewById(android.R.id.button1).performClick();
		assertEquals("标签太长", TestSupport.toast());
	}
}
