/*
 * Binds forum notifications from the inherited list to topic_notification_item rows, or to a
 * single no_topic_notification row when the list is null or empty. getCount, getItemViewType and
 * getView all test that same empty condition. Because of this, the placeholder (type 1) and the
 * real rows (type 0) are never recycled into each other. Each real row keeps its six child views
 * in a Holder stored as the view's tag, so findViewById runs only when a row is inflated.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.TopicNotification;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DateUtil;

/**
 * Forum notifications: who, when, what happened, her reply and what it answers (your reply, else
 * the topic title). With no notifications one placeholder row is shown.
 */
public final class TopicNotificationAdapter extends AbsAdapter<TopicNotification> {

	@Override
	public int getCount() {
		// With an empty list the count is 1, so the ListView still asks for position 0, and
		// getView turns that position into the placeholder.
		return (list == null || list.size() == 0) ? 1 : super.getCount();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is used only for the placeholder, so a recycled convertView handed back in the
		// empty case carries the placeholder layout and can be returned as is.
		return (list == null || list.size() == 0) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			return convertView != null ? convertView
					: View.inflate(parent.getContext(), R.layout.no_topic_notification, null);
		}
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.topic_notification_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.reply = (TextView) convertView.findViewById(R.id.txtReply);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TopicNotification tn = list.get(position);
		loadImage(holder.avatar, position, tn.user.avatar);
		holder.name.setText(tn.user.getTopicNick());
		// Unread notifications show the name in red.
		holder.name.setTextColor(parent.getResources().getColor(tn.is_read ? R.color.item_title : R.color.red));
		// created_at is in seconds and getChatTime takes milliseconds, so 1000 s becomes 1000000
		// ms; the 1000L keeps the product in long arithmetic.
		holder.date.setText(DateUtil.getChatTime(tn.created_at * 1000L));
		holder.desc.setText(tn.message);
		holder.content.setText(FaceManager.parse(tn.content));
		// A non-empty reply_comment is shown after prefix; otherwise the topic title is shown.
		// reply_comment must be non-null for the length test.
		holder.reply.setText(FaceManager.parse(tn.reply_comment.length() > 0 ? tn.prefix + tn.reply_comment : tn.title));
		return convertView;
	}

	private static final class Holder {
		ImageView avatar;
		TextView name;
		TextView date;
		TextView desc;
		TextView content;
		TextView reply;
	}
}
