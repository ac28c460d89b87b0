/*
 * Lists users to pick for a group chat. Users whose id is already in imGroup.uids are shown as
 * chosen and cannot be toggled, and other rows toggle on tap. The row positions chosen so far are
 * kept in the public selected list. An empty list shows one placeholder row that opens
 * FriendInviteActivity with request code 10000.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.FriendInviteActivity;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;

import java.util.ArrayList;

public final class FriendsSelectAdapter extends AbsAdapter<User> {

	public ImGroup imGroup;
	/**
	 * This holds row positions into list, not user ids, so the entries only stay meaningful while
	 * the list order is unchanged.
	 */
	public ArrayList<Integer> selected = new ArrayList<Integer>();

	public FriendsSelectAdapter(ImGroup imGroup) {
		this.imGroup = imGroup;
	}

	@Override
	public int getCount() {
		return (list == null || list.size() == 0) ? 1 : super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			if (position == 0) {
				// The placeholder has no tag, so if it is recycled, the check below inflates a
				// real item instead.
				convertView = View.inflate(parent.getContext(), R.layout.no_friend, null);
				((TextView) convertView).setText("有闺蜜才能拉她们一起群聊哦，点这里加闺蜜~");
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_select_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.btnView = (TextView) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		User user = list.get(position);
		loadImage(holder.imageView, position, user.avatar);
		holder.nameView.setText(user.name);
		// For existing members the tag and listener are cleared, so taps on the button change
		// nothing.
		if (imGroup != null && imGroup.uids.contains(user.id)) {
			holder.btnView.setTag(null);
			holder.btnView.setOnClickListener(null);
			holder.btnView.setSelected(true);
			holder.btnView.setText("已选择");
			holder.btnView.setClickable(false);
		} else {
			// The tag and listener are set again on every bind, because a recycled view may have
			// had them cleared for a member row.
			holder.btnView.setTag(position);
			holder.btnView.setOnClickListener(onClickListener);
			if (selected.contains(position)) {
				holder.btnView.setSelected(true);
				holder.btnView.setText("已选择");
			} else {
				holder.btnView.setSelected(false);
				holder.btnView.setText("未选择");
			}
		}
		// Same padding rule as the other list adapters: only the last row gets a bottom padding
		// equal to its top.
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
			if (v.isSelected()) {
				v.setSelected(false);
				((TextView) v).setText("未选择");
				// The tag is cast to Integer so that remove(Object) drops the value; a tag of 3
				// removes the entry 3, not index 3.
				selected.remove((Integer) v.getTag());
			} else {
				v.setSelected(true);
				((TextView) v).setText("已选择");
				// A position is only added while its button is unselected, and bind sets that
				// state from the list, so duplicates are not added.
				selected.add((Integer) v.getTag());
			}
		}
	};

	private static final class Holder {
		TextView btnView;
		TextView nameView;
		ImageView imageView;
	}
}
