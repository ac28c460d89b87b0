/*
 * Renders a mixed list of User and ImGroup items in one user_related_item layout, showing either a
 * single avatar or the group avatar view. getItemViewType splits items into the logged-in user,
 * other users and groups. getView uses that split to decide whether a user row shows a label or
 * chat counts. setMessages formats the unread and total counts for both groups and friends.
 * Visibility of each optional view is set on every bind, because the same layout serves all kinds
 * of rows.
 */
package com.jalvovik.weimi.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.widget.GroupAvatarImageView;

import java.io.Serializable;

/**
 * The friends circle: User and ImGroup items in server order. Her own card is view type 0, other
 * users 1 (friends with their message state, pending invitations labelled), group chats 2.
 */
public final class UserRelatedAdapter extends AbsAdapter<Serializable> {
	/**
	 * Read once when the adapter is created; the self-row test compares against this value, so a
	 * later change of login is not seen by this instance.
	 */
	private final String loginId = SessionUtil.getLoginUserId();

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Serializable item = list.get(position);
		if (item instanceof ImGroup)
			return 2;
		// Any item that is not an ImGroup is cast to User, and its id must be non-null for equals.
		// A match with loginId gives type 0.
		return ((User) item).id.equals(loginId) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.user_related_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.groupView = (GroupAvatarImageView) convertView.findViewById(R.id.groupView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.label = (ImageView) convertView.findViewById(R.id.is_self);
			holder.txtNew = (TextView) convertView.findViewById(R.id.txtNew);
			holder.imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
			holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Resources res = parent.getResources();
		Serializable item = list.get(position);
		if (item instanceof ImGroup) {
			ImGroup imGroup = (ImGroup) item;
			holder.avatar.setVisibility(View.GONE);
			holder.groupView.setVisibility(View.VISIBLE);
			holder.groupView.setUsers(imGroup.users);
			// A null or empty group name falls back to "群聊", followed by the member count in
			// full-width brackets. For example, user_count 5 gives "群聊（5）".
			holder.name.setText((imGroup.name != null && imGroup.name.length() > 0 ? imGroup.name : "群聊")
					+ "（" + imGroup.user_count + "）");
			holder.label.setVisibility(View.GONE);
			holder.prompt.setVisibility(View.GONE);
			// Groups return here, skipping the user-only new-post badge and label logic below.
			setMessages(holder, res, imGroup.unread_count, imGroup.message_count);
			return convertView;
		}
		User user = (User) item;
		holder.avatar.setVisibility(View.VISIBLE);
		holder.groupView.setVisibility(View.GONE);
		loadImage(holder.avatar, position, user.avatar);
		holder.name.setText(user.name);
		// New posts, at most 99.
		if (user.new_count > 0) {
			holder.prompt.setVisibility(View.VISIBLE);
			// The badge is capped at 99: new_count 150 shows "99" and 7 shows "7".
			holder.prompt.setText(String.valueOf(user.new_count > 99 ? 99 : user.new_count));
		} else {
			holder.prompt.setVisibility(View.GONE);
		}
		// Only "follower" and "following" count as pending; relationship must be non-null for
		// equals.
		boolean pending = user.relationship.equals("follower") || user.relationship.equals("following");
		// The own card and pending users show a label instead of chat counts. The own card gets
		// self_label and a blank txtNew. A pending user gets stranger_label and either "她发来的邀请"
		// for follower or "等待她接受" for following.
		if (getItemViewType(position) == 0 || pending) {
			holder.label.setVisibility(View.VISIBLE);
			holder.label.setImageResource(pending ? R.drawable.stranger_label : R.drawable.self_label);
			holder.imgNew.setVisibility(View.GONE);
			holder.txtNew.setTextColor(res.getColor(R.color.item_gray));
			holder.txtNew.setText(!pending ? "" : user.relationship.equals("follower") ? "她发来的邀请" : "等待她接受");
		} else {
			holder.label.setVisibility(View.GONE);
			// Every other user is a friend and shows unread and total chat counts.
			setMessages(holder, res, user.im_unread, user.im_all);
		}
		return convertView;
	}

	/**
	 * The chat state in the wording of UserFeedListActivity: no messages, unread ones in red, or
	 * the total in gray.
	 */
	private static void setMessages(Holder holder, Resources res, int unread, int all) {
		holder.imgNew.setVisibility(View.VISIBLE);
		holder.imgNew.setSelected(unread != 0);
		// Worked cases: unread 0 and all 0 give "进入聊天"; unread 3 gives "3条新消息" in red whatever all
		// is; unread 0 and all 12 give "12条消息" in gray.
		if (unread == 0 && all == 0) {
			holder.txtNew.setText("进入聊天");
		} else if (unread != 0) {
			holder.txtNew.setText(unread + "条新消息");
		} else {
			holder.txtNew.setText(all + "条消息");
		}
		holder.txtNew.setTextColor(res.getColor(unread != 0 ? R.color.red : R.color.item_gray));
	}

	/**
	 * One holder serves all three view types, so every field is looked up on inflate even when a
	 * row type never shows it.
	 */
	private static final class Holder {
		ImageView avatar;
		GroupAvatarImageView groupView;
		TextView name;
		ImageView label;
		TextView txtNew;
		ImageView imgNew;
		TextView prompt;
	}
}
