/*
 * Builds a small social graph through the app's own tasks against the test server, then opens the
 * friends tab as Amy and checks each kind of row in its list. The rows are her own card, a friend
 * with one unread message, a pending request from a non-friend, and a group chat with its own
 * unread count; the tab badge is checked too. Rows are found by their visible text. Tapping the
 * group row must start the group chat screen, and tapping the request row must start the
 * friend-accept screen.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.ChatGroupActivity;
import com.jalvovik.weimi.activity.FriendAcceptActivity;
import com.jalvovik.weimi.activity.TabHostActivity;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.im.ImPostTask;
import com.jalvovik.weimi.task.imgroup.ImgroupInviteTask;
import com.jalvovik.weimi.task.imgroup.ImgroupPostTask;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends circle lists her own card, friends with their new messages, requests and group chats. */
@RunWith(RobolectricTestRunner.class)
public class MiyuFragmentTest {

	@Test
	public void friendsRequestsAndGroupsWithTheirNewMessages() throws Exception {
		TestSupport.server();
		TestSupport.bindableService();
		User bea = TestSupport.signUp("bea@example.com", "Bea");
		TestSupport.signUp("cid@example.com", "Cid");
		User amy = TestSupport.signUp("amy@example.com", "Amy");
		TestSupport.befriend("amy@example.com", "bea@example.com");
		// A bare activity serves only as the context the tasks need.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.Got<ImGroup> group = new TestSupport.Got<ImGroup>();
		// The invite runs under the session left by the last signUp and names Bea, which gives the
		// two-member group whose row later reads 群聊（2）.
		new ImgroupInviteTask(any, new ImgroupInviteTask.ImgroupInviteRequest(new ArrayList<String>(Collections.singletonList(bea.id))), group).start();
		group.await();
		TestSupport.signIn("cid@example.com");
		// Cid is not Amy's friend, so his request shows on his row as an invitation rather than as
		// a message count.
		TestSupport.requestFriend(amy.id);
		TestSupport.signIn("bea@example.com");
		ImPostTask.ImPostRequest message = new ImPostTask.ImPostRequest("1", amy.id);
		message.content = "嗨";
		new ImPostTask(any, message, new TestSupport.Got<Chat>()).start();
		ImgroupPostTask.ImgroupPostRequest post = new ImgroupPostTask.ImgroupPostRequest("1", group.result.id);
		post.content = "群里好";
		TestSupport.Got<Chat> posted = new TestSupport.Got<Chat>();
		// Only the group post is awaited. The direct message's arrival is covered by the later
		// wait for Bea's row to show one new message.
		new ImgroupPostTask(any, post, posted).start();
		posted.await();

		TestSupport.signIn("amy@example.com");
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TestSupport.await(() -> tabs.hasFinishAnimation);
		((ViewGroup) tabs.findViewById(R.id.bottomLay)).getChildAt(2).performClick();
		TestSupport.await(() -> tabs.findViewById(android.R.id.list) != null);
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		TestSupport.await(() -> TestSupport.row(list, "群聊（2）") != null && TestSupport.row(list, "Bea") != null
				&& "1条新消息".contentEquals(((TextView) TestSupport.row(list, "Bea").findViewById(R.id.txtNew)).getText()));
		assertEquals(View.VISIBLE, TestSupport.row(list, "Amy").findViewById(R.id.is_self).getVisibility());
		assertEquals("她发来的邀请", ((TextView) TestSupport.row(list, "Cid").findViewById(R.id.txtNew)).getText().toString());
		assertEquals("1条新消息", ((TextView) TestSupport.row(list, "群聊（2）").findViewById(R.id.txtNew)).getText().toString());
		TextView badge = (TextView) tabs.findViewById(R.id.txtMiyuCount);
		// The badge is filled in separately from the rows, so it is awaited on its own.
		TestSupport.await(() -> "2".contentEquals(badge.getText()));

		View row = TestSupport.row(list, "群聊（2）");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent chat = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
		// The group screen receives the whole group as the serializable imGroup extra, matched
		// here by id.
		assertEquals(group.result.id, ((ImGroup) chat.getSerializableExtra("imGroup")).id);
		row = TestSupport.row(list, "Cid");
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(FriendAcceptActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
