/*
 * Shows a list of related users and group chats that UserGetRelatedUsersV3Task loads, and opens
 * the right screen for each row. The list reloads on every start, on pull-to-refresh, and when a
 * broadcast with the filtered action arrives. Broadcasts are only received between onResume and
 * onPause, because the receiver is registered and unregistered there. Screens opened from here
 * report back through onActivityResult. Their request codes decide whether a user card is
 * appended, removed or replaced in adapter.list, without a reload. checkPrompts copies the unread
 * counters from the shared WeimiApplication.userLoopResult into the listed items.
 */
package com.jalvovik.weimi.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.ChatGroupActivity;
import com.jalvovik.weimi.activity.FriendAcceptActivity;
import com.jalvovik.weimi.activity.FriendInviteActivity;
import com.jalvovik.weimi.activity.FriendWaitActivity;
import com.jalvovik.weimi.activity.FriendsSelectActivity;
import com.jalvovik.weimi.activity.FriendsSettingActivity;
import com.jalvovik.weimi.activity.UserFeedListActivity;
import com.jalvovik.weimi.adapter.UserRelatedAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.task.user.get.UserGetRelatedUsersV3Task;
import com.jalvovik.weimi.widget.FreshListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class MiyuFragment extends AbsFragment {
	/**
	 * The receiver holds the fragment only through a WeakReference, so a registered receiver does
	 * not keep the fragment reachable.
	 */
	private MyReceiver receiver = new MyReceiver(this);
	/**
	 * Only broadcasts carrying exactly this action trigger a reload.
	 */
	private IntentFilter filter = new IntentFilter("com.igexin.sdk.action.gpcW8R6URn55JEAughKZN9");
	
	/**
	 * Created on the first startTask call and reused by every later reload.
	 */
	private UserGetRelatedUsersV3Task task;
	private FreshListView listView;
	private View btn_right;
	private UserRelatedAdapter adapter;
	
	@Override
	protected int getViewId() {
		return R.layout.fragment_miyu;
	}
	
	@Override
	protected void init() {
		listView = (FreshListView) findViewById(android.R.id.list);
		btn_right = findViewById(R.id.btn_right);
		
		adapter = new UserRelatedAdapter();
		listView.setAdapter(adapter);
		
		// Registering the button for a context menu is what lets its click handler call
		// showContextMenu and get the two items from onCreateContextMenu.
		registerForContextMenu(btn_right);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, so returning to it refreshes the list.
		startTask();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	protected void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_left:
					// Uses request code 10001, so a returned user is removed from the list, as
					// with the wait screen.
					getActivity().startActivityForResult(new Intent(getActivity(), FriendsSettingActivity.class), 10001);
					break;
				case R.id.btn_right:
					v.showContextMenu();
					break;
				default:
					break;
				}
			}
		};
		
		findViewById(R.id.btn_left).setOnClickListener(onClickListener);
		btn_right.setOnClickListener(onClickListener);
		
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Serializable serializable = adapter.getItem(position);
				
				if (serializable instanceof ImGroup) {// 群聊
					Intent intent = new Intent(getActivity(), ChatGroupActivity.class);
					intent.putExtra("imGroup", serializable);
					startActivity(intent);
					// Subtracts this group's unread count from the shared total right away, so the
					// badge drops before the next poll.
					if (((ImGroup) serializable).unread_count > 0) {
						UserLoopResult userLoopResult = WeimiApplication.userLoopResult;
						if (userLoopResult != null)
							userLoopResult.guimi_total_count -= ((ImGroup) serializable).unread_count;
					}
				} else {// 好友
					User user = (User) serializable;
					// A row with view type 0 opens the feed even when the relationship is not
					// "friend".
					if (user.relationship.equals("friend") || adapter.getItemViewType(position) == 0) {
						Intent intent = new Intent(getActivity(), UserFeedListActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
						if (user.new_count > 0) {
							UserLoopResult userLoopResult = WeimiApplication.userLoopResult;
							if (userLoopResult != null)
								userLoopResult.guimi_total_count -= user.new_count;
						}
					} else if (user.relationship.equals("following")) {
						Intent intent = new Intent(getActivity(), FriendWaitActivity.class);
						intent.putExtra("user", user);
						getActivity().startActivityForResult(intent, 10001);
					} else if (user.relationship.equals("follower")) {
						Intent intent = new Intent(getActivity(), FriendAcceptActivity.class);
						intent.putExtra("user", user);
						getActivity().startActivityForResult(intent, 10002);
					}
				}
			}
		});
	}
	
	@Override
	public void checkPrompts() {
		// Nothing to update until the first load has filled the adapter.
		if (adapter == null || adapter.list == null) return;
		int size = adapter.list.size();
		if (size <= 0) return;
		
		UserLoopResult userLoopResult = WeimiApplication.userLoopResult;
		if (userLoopResult == null) return;
		
		for (int i = 0; i < size; i++) {
			Object object = adapter.getItem(i);
			if (object instanceof User) {
				User user = (User) object;
				// Users are looked up by id in the im map and groups in the imgroup map. Items
				// with no entry keep their previous counts.
				if (userLoopResult.im.containsKey(user.id)) {
					UserLoopResult.ImResult imResult = userLoopResult.im.get(user.id);
					user.im_all = imResult.all;
					user.im_unread = imResult.unread;
				}
			} else if (object instanceof ImGroup) {
				ImGroup imGroup = (ImGroup) object;
				if (userLoopResult.imgroup.containsKey(imGroup.id)) {
					UserLoopResult.ImResult imResult = userLoopResult.imgroup.get(imGroup.id);
					imGroup.message_count = imResult.all;
					imGroup.unread_count = imResult.unread;
				}
			}
		}
		
		// One redraw after all items are updated, rather than one per item.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids 0 and 1 are the ids onContextItemSelected switches on.
		menu.add(0, 0, 0, "邀请闺蜜");
		menu.add(0, 1, 0, "发起群聊");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			getActivity().startActivityForResult(new Intent(getActivity(), FriendInviteActivity.class), 10000);
			break;
		case 1:
			getActivity().startActivityForResult(new Intent(getActivity(), FriendsSelectActivity.class), 10002);
			break;
		default:
			break;
		}
		// Returns true for every item, so the selection is always reported as handled.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list untouched.
		if (resultCode != Activity.RESULT_OK) return;
		
		switch (requestCode) {
		case 10000:
			if (data != null && adapter.list != null) {
				// 发出邀请后，应在米语页显示一个等待对方确认名片出现
				User user = (User) data.getSerializableExtra("user");
				if (user != null) {
					// Appended at the end as a waiting-for-confirmation card, until the next
					// reload reorders it.
					adapter.list.add(user);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 10001:
			if (data != null && adapter.list != null) {
				// 取消请求后，如果该用户在米语名单中，则需移除（有可能是发出邀请后的等待状态，或者是已经添加了闺蜜）
				User user = (User) data.getSerializableExtra("user");
				if (user != null) {
					// Only the first item with a matching id is removed. The break stops the loop
					// before the cached size goes stale after the removal.
					for (int i = 0, size = adapter.list.size(); i < size; i++) {
						Serializable serializable = adapter.list.get(i);
						if (serializable instanceof User) {
							if (user.id.equals(((User) serializable).id)) {
								adapter.list.remove(i);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			break;
		case 10002:
			if (data != null && adapter.list != null) {
				// 接受邀请确认闺蜜关系，用返回的新对象替换旧对象
				User user = (User) data.getSerializableExtra("user");
				if (user != null) {
					for (int i = 0, size = adapter.list.size(); i < size; i++) {
						Serializable serializable = adapter.list.get(i);
						if (serializable instanceof User) {
							if (user.id.equals(((User) serializable).id)) {
								// If the returned user's relationship is "friend", the new object
								// replaces the old card. Otherwise the card is removed. The
								// group-chat menu item also uses 10002, so its returned user goes
								// through this same path.
								if (user.relationship.equals("friend")) {
									adapter.list.set(i, user);
								} else {
									adapter.list.remove(i);
								}
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void startTask() {
		if (task == null) {
			task = new UserGetRelatedUsersV3Task(getActivity(), new AbsTask.OnTaskCompleteListener<ArrayList<Serializable>>() {
				@Override
				public void onComplete(ArrayList<Serializable> result) {
					// The whole list is replaced by the result. refreshComplete runs on both
					// success and failure so the pull-to-refresh header always closes.
					adapter.list = result;
					adapter.notifyDataSetChanged();
					listView.refreshComplete();
				}
				@Override
				public void onFailed(String error) {
					listView.refreshComplete();
				}
			});
		}
		task.start();
	}
	
	private static final class MyReceiver extends BroadcastReceiver {
		private WeakReference<MiyuFragment> fragment;
		
		public MyReceiver(MiyuFragment fragment) {
			this.fragment = new WeakReference<MiyuFragment>(fragment);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// get() returns null once the fragment has been collected, and in that case the
			// broadcast is ignored.
			if (fragment.get() != null)
				fragment.get().startTask();
		}
	}
}
