package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.ManFeedListActivity;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

/**
 * Replies of a topic: floor, nick (marked when she wrote the topic), time, text in the chosen text
 * size, and the man she linked, whose page opens for result 10001.
 */
public final class TopicCommentAdapter extends AbsAdapter<Comment> {
	public int comments_count;
	/** Kept equal to the comments request's order_by. */
	public String order_by = "ASC";
	public Topic topic;

	/**
	 * The topic screen's player; bean.Comment carries no audio, so no row plays any yet.
	 */
	public TopicCommentAdapter(AudioPlayManager audioPlayManager) {
	}

	/**
	 * Floor of a row: counted from the first reply in ASC order, from the last in DESC order.
	 */
	public int getFloor(int position) {
		return "DESC".equals(order_by) ? comments_count - position : position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.topic_comment_item, null);
			holder = new Holder();
			holder.nick = (TextView) convertView.findViewById(R.id.txtNick);
			holder.author = convertView.findViewById(R.id.label1);
			holder.floor = (TextView) convertView.findViewById(R.id.txtCount);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.man = (TextView) convertView.findViewById(R.id.btn_man);
			holder.man.setOnClickListener(onManClickListener);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.nick.setText(comment.user == null ? "" : comment.user.getTopicNick());
		holder.author.setVisibility(topic != null && topic.user != null && comment.user != null
				&& topic.user.id.equals(comment.user.id) ? View.VISIBLE : View.GONE);
		holder.floor.setText(getFloor(position) + "楼");
		holder.date.setText(DateUtil.getChatTime(comment.time * 1000L));
		holder.content.setText(FaceManager.parse(comment.prefix != null ? comment.prefix + comment.content : comment.content));
		holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(
				PreferencesUtil.readStringPreferences("text_size").equals("size_big") ? R.dimen.text_big : R.dimen.text_normal));
		if (comment.man != null) {
			holder.man.setVisibility(View.VISIBLE);
			holder.man.setText(comment.man.name);
			holder.man.setTag(comment.man);
		} else {
			holder.man.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View.OnClickListener onManClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = (Activity) v.getContext();
			// The topic screen copies the returned man into every reply that links him.
			activity.startActivityForResult(new Intent(activity, ManFeedListActivity.class).putExtra("man", (Man) v.getTag()), 10001);
		}
	};

	private static final class Holder {
		TextView nick;
		View author;
		TextView floor;
		TextView date;
		TextView content;
		TextView man;
	}
}
