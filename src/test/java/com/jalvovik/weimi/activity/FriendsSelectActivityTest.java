/*
 * Tests group chats built by choosing friends in FriendsSelectActivity, with a creator who is
 * friends with two other users. Messages are posted through the chat screen and also directly
 * through ImgroupPostTask. Another member's message arriving is modelled by a "chat" broadcast
 * carrying the group. The settings case covers renaming, the push switch, adding a member through
 * the selection screen and leaving; each screen's result is passed back by hand with
 * receiveResult. A paging case has the server refuse older-page requests, then checks that a new
 * message keeps a bottom-scrolled list at the bottom.
 */
package com.jalvovik.weimi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.imgroup.ImgroupPostTask;
import com.jalvovik.weimi.view.ChatInputView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A group chat made from chosen friends: posting, her reply on the push, settings, adding a member, leaving. */
@RunWith(RobolectricTestRunner.class)
public class FriendsSelectActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.bindableService();
		TestSupport.signUp("bea@example.com", "Bea");
		TestSupport.signUp("cid@example.com", "Cid");
		// The creator is signed up last and so is the current session. The two befriend calls make
		// the other two users choosable.
		TestSupport.signUp("amy@example.com", "Amy");
		TestSupport.befriend("amy@example.com", "bea@example.com");
		TestSupport.befriend("amy@example.com", "cid@example.com");
	}

	@Test
	public void groupOfChosenFriendsChats() throws Exception {
		ChatGroupActivity group = create("Bea", "Cid");
		// The title counts three: the creator plus the two chosen friends.
		assertEquals("群聊（3）", ((TextView) group.findViewById(R.id.name)).getText().toString());
		ChatInputView input = (ChatInputView) group.findViewById(R.id.face_input);
		input.editText.setText("大家好");
		input.btn_send.performClick();
		ListView list = (ListView) group.findViewById(android.R.id.list);
		// The first item's success flag confirms that the send completed, not only that the row
		// was shown.
		TestSupport.await(() -> TestSupport.row(list, "大家好") != null && ((Chat) list.getItemAtPosition(0)).success);

		TestSupport.signIn("cid@example.com");
		// The group travels in the "imGroup" extra of the chat screen's intent. The same object
		// opens the other member's view.
		ImGroup imGroup = (ImGroup) group.getIntent().getSerializableExtra("imGroup");
		ChatGroupActivity hers = TestSupport.open(new Intent(group, ChatGroupActivity.class).putExtra("imGroup", imGroup));
		ListView herList = (ListView) hers.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(herList, "大家好") != null);
		ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("1", imGroup.id);
		request.content = "来了";
		TestSupport.Got<Chat> reply = new TestSupport.Got<Chat>();
		// Her reply is posted directly through the task while she is signed in, and the returned
		// chat echoes its content.
		new ImgroupPostTask(hers, request, reply).start();
		assertEquals("来了", reply.await().result.content);

		TestSupport.signIn("amy@example.com");
		// Back as the creator, a "chat" broadcast for this group makes the open screen show the
		// reply.
		TestSupport.broadcast(group, new Intent("chat").putExtra("imGroup", imGroup));
		TestSupport.await(() -> TestSupport.row(list, "来了") != null);
	}

	@Test
	public void aFailedOlderPageComesOnTheNextTryAndNewMessagesShowAtTheBottom() throws Exception {
		AtomicBoolean pageDown = new AtomicBoolean(true);
		// While pageDown is true, list requests that carry last_id (requests for an older page)
		// are refused. Requests without last_id are not affected.
		TestSupport.refuse("/imgroup/list", req -> pageDown.get() && req.get("last_id") != null);
		ChatGroupActivity group = create("Bea");
		ImGroup imGroup = (ImGroup) group.getIntent().getSerializableExtra("imGroup");
		// Thirty messages are posted before the chat is reopened, so the history is long enough
		// for the paging check.
		for (int i = 1; i <= 30; i++) post(group, imGroup, "第" + i + "条");
		ChatGroupActivity again = TestSupport.open(new Intent(group, ChatGroupActivity.class).putExtra("imGroup", imGroup));
		ListView list = (ListView) again.findViewById(android.R.id.list);
		// Reuses the paging check from ChatActivityTest on this list, passing it the flag that
		// controls the refusal.
		ChatActivityTest.olderPageComesOnTheNextTry(list, pageDown);

		list.setSelection(29);
		// Selecting position 29 scrolls to the last of the thirty rows. A first visible position
		// above 0 shows the list has really scrolled.
		TestSupport.await(() -> list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == 29);
		TestSupport.signIn("bea@example.com");
		post(group, imGroup, "新消息");
		TestSupport.signIn("amy@example.com");
		TestSupport.broadcast(again, new Intent("chat").putExtra("imGroup", imGroup));
		// After the broadcast the list holds 31 rows and shows the last one, at index 30. A new
		// message therefore keeps a bottom-scrolled view at the bottom.
		TestSupport.await(() -> list.getCount() == 31 && list.getLastVisiblePosition() == 30);
	}

	/**
	 * Posts as whichever user is signed in and blocks until the task reports back, so successive
	 * posts are made one after another.
	 */
	private static void post(Activity context, ImGroup imGroup, String text) {
		ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("1", imGroup.id);
		request.content = text;
		TestSupport.Got<Chat> got = new TestSupport.Got<Chat>();
		new ImgroupPostTask(context, request, got).start();
		got.await();
	}

	@Test
	public void settingsRenameMutePushAddAMemberAndLeave() throws Exception {
		ChatGroupActivity group = create("Bea");
		group.findViewById(R.id.imgSwitch).showContextMenu();
		TestSupport.pick("设置");
		ChatGroupSettingActivity setting = TestSupport.next(group);
		TestSupport.await(() -> "Amy".contentEquals(((TextView) setting.findViewById(R.id.txtCreator)).getText()));
		ViewGroup members = (ViewGroup) setting.findViewById(R.id.members);
		// There are three children: the creator, the chosen friend and the add button. The count
		// becomes four once another member joins.
		assertEquals(3, members.getChildCount());

		// A name made only of spaces is refused with a toast.
		rename(setting, "  ");
		assertEquals("不能为空哦!", TestSupport.toast());
		rename(setting, "闺蜜团");
		TestSupport.await(() -> "闺蜜团".contentEquals(((TextView) setting.findViewById(R.id.txtName)).getText()));
		CheckBox push = (CheckBox) setting.findViewById(R.id.notification);
		// The toast count is recorded before the click, so the wait detects a new toast rather
		// than the earlier rename one.
		int toasts = ShadowToast.shownToastCount();
		push.performClick();
		TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改成功", TestSupport.toast());
		// The result is passed back by hand: the settings screen finishes, and its result intent
		// is delivered to the chat screen for the intent that started it. The title then shows the
		// new name with two members.
		setting.finish();
		shadowOf(group).receiveResult(setting.getIntent(), Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals("闺蜜团（2）", ((TextView) group.findViewById(R.id.name)).getText().toString());

		// Reopening settings for the same group shows the push switch off, as the earlier click
		// left it.
		ChatGroupSettingActivity again = TestSupport.open(new Intent(group, ChatGroupSettingActivity.class).putExtra("imGroup", group.getIntent().getSerializableExtra("imGroup")));
		ViewGroup grid = (ViewGroup) again.findViewById(R.id.members);
		TestSupport.await(() -> grid.getChildCount() == 3);
		assertFalse(((CheckBox) again.findViewById(R.id.notification)).isChecked());
		grid.findViewById(R.id.btn_add).performClick();
		FriendsSelectActivity select = TestSupport.next(again);
		ListView friends = (ListView) select.findViewById(R.id.list);
		TestSupport.await(() -> TestSupport.row(friends, "Cid") != null);
		// The existing member is marked as already chosen in the selection list.
		assertEquals("已选择", ((TextView) TestSupport.row(friends, "Bea").findViewById(R.id.btn)).getText().toString());
		TestSupport.row(friends, "Cid").findViewById(R.id.btn).performClick();
		select.findViewById(R.id.btn_right).performClick();
		TestSupport.await(select::isFinishing);
		// Delivering the selection result adds the new member to the grid immediately, bringing it
		// to four children.
		shadowOf(again).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(4, grid.getChildCount());

		again.findViewById(R.id.btn_quit).performClick();
		TestSupport.await(again::isFinishing);
		// Leaving finishes the screen with a result that has no "imGroup" extra.
		assertNull(shadowOf(again).getResultIntent().getSerializableExtra("imGroup"));
	}

	@Test
	public void aGroupNeedsAFriend() throws Exception {
		FriendsSelectActivity select = FriendInviteActivityTest.open(FriendsSelectActivity.class, null);
		select.findViewById(R.id.btn_right).performClick();
		// Confirming with nobody chosen is refused with a toast, and the screen stays open.
		assertEquals("至少邀请一位闺蜜", TestSupport.toast());
		assertFalse(select.isFinishing());
	}

	/** Picks these friends in FriendsSelectActivity and opens the group chat it starts. */
	private static ChatGroupActivity create(String... names) throws Exception {
		FriendsSelectActivity select = FriendInviteActivityTest.open(FriendsSelectActivity.class, null);
		ListView list = (ListView) select.findViewById(R.id.list);
		// Waits until the last requested name has a row, then taps each name's button to choose
		// it.
		TestSupport.await(() -> TestSupport.row(list, names[names.length - 1]) != null);
		for (String name : names) TestSupport.row(list, name).findViewById(R.id.btn).performClick();
		select.findViewById(R.id.btn_right).performClick();
		// Confirming starts the group chat, which TestSupport.next opens from the started intent.
		return TestSupport.next(select);
	}

	private static void rename(ChatGroupSettingActivity setting, String name) {
		setting.findViewById(R.id.btn_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any posted work, so the toast or the new name is in place
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
