/*
 * Lists a user's friend relations, and shows one placeholder row that opens FriendInviteActivity
 * when the list is empty. Rows whose relationship is "follower" or "following" show a description
 * and an arrow; tapping such a row opens the accept or wait screen with the User as an extra.
 * Other rows show a button instead. After a confirm dialog it runs UserCancelFriendTask, and on
 * success it removes that user and refreshes. One shared click listener serves both the row and
 * the button, and reads the position from their tags.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.FriendAcceptActivity;
import com.jalvovik.weimi.activity.FriendInviteActivity;
import com.jalvovik.weimi.activity.FriendWaitActivity;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.UserAddFriendTask;
import com.jalvovik.weimi.task.user.UserCancelFriendTask;

public final class FriendsSettingAdapter extends AbsAdapter<User> {

	@Override
	public int getCount() {
		// One row is reported for an empty or null list, so that the placeholder at position 0 is
		// drawn.
		return (list == null || list.size() == 0) ? 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			if (position == 0) {
				convertView = View.inflate(parent.getContext(), R.layout.no_friend, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = (Activity) v.getContext();
						activity.startActivityForResult(new Intent(activity, FriendInviteActivity.class), 10000);
					}
				});
				return convertView;
			}
		}
		Holder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.btnView = (TextView) convertView.findViewById(R.id.btn);
			holder.lay = convertView.findViewById(R.id.lay);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.arrow = convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
			// Listeners are set once per inflated view, while the position tags below are
			// refreshed on every bind.
			holder.lay.setOnClickListener(onClickListener);
			holder.btnView.setOnClickListener(onClickListener);
		} else {
			holder = (Holder) convertView.getTag();
		}
		User user = list.get(position);
		loadImage(holder.imageView, position, user.avatar);
		holder.nameView.setText(user.name);
		// relationship must be non-null. "follower" and "following" each get their own description
		// text with the arrow; any other value shows the button.
		if (user.relationship.equals("follower") || user.relationship.equals("following")) {
			holder.btnView.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(user.relationship.equals("follower") ? "她发来的邀请" : "等待她接受");
		} else {
			holder.btnView.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
			holder.descView.setVisibility(View.GONE);
		}
		holder.lay.setTag(position);
		holder.btnView.setTag(position);
		// The last row's bottom padding is set equal to its top, and every other row's is set to
		// 0.
		if (position == getCount() - 1) {
			if (convertView.getPaddingBottom() != convertView.getPaddingTop()) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
						convertView.getPaddingRight(), convertView.getPaddingTop());
			}
		} else {
			if (convertView.getPaddingBottom() != 0) {
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
						convertView.getPaddingRight(), 0);
			}
		}
		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay:
				User user = list.get((Integer) v.getTag());
				Activity activity = (Activity) v.getContext();
				// Tapping a row whose relationship is neither "follower" nor "following" does
				// nothing.
				if (user.relationship.equals("follower")) {
					Intent intent = new Intent(activity, FriendAcceptActivity.class);
					intent.putExtra("user", user);
					activity.startActivity(intent);
				} else if (user.relationship.equals("following")) {
					Intent intent = new Intent(activity, FriendWaitActivity.class);
					intent.putExtra("user", user);
					activity.startActivity(intent);
				}
				break;
			case R.id.btn:
				final Activity activity2 = (Activity) v.getContext();
				// The entry is captured at click time and removed by reference after the task
				// finishes, so later changes to the list order do not matter.
				final int pos = (Integer) v.getTag();
				final User user2 = list.get(pos);
				// The task only starts from the positive button. The negative button has no
				// listener and just dismisses the dialog.
				Dialog dialog = new AlertDialog.Builder(activity2).setMessage("确认解除?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The request is built from the id of the user captured at click
								// time.
								new UserCancelFriendTask(activity2, new UserAddFriendTask.UserFriendRequest(user2.id),
										new AbsTask.OnTaskCompleteListener<Boolean>() {
											@Override
											public void onComplete(Boolean result) {
												// Removes the captured entry only when the task
												// reports success.
												if (Boolean.TRUE.equals(result) && list.remove(user2)) {
													notifyDataSetChanged();
												}
											}
										}).start();
							}
						}).setNegativeButton("取消", null).create();
				// Touching outside the dialog cancels it without starting the task.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			}
		}
	};

	private static final class Holder {
		TextView btnView;
		TextView nameView;
		ImageView imageView;
		View lay;
		TextView descView;
		View arrow;
	}
}
