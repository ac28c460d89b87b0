package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.ManFeedListActivity;
import com.jalvovik.weimi.activity.TopicDetailActivity;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

/**
 * Replies of a topic: floor, nick (marked when she wrote the topic), time, text in the chosen text
 * size, photos as the topic screen shows them, a voice label that plays the clip, and the man she
 * linked, whose page opens for result 10001.
 */
public final class TopicCommentAdapter extends AbsAdapter<Comment> {
	public int comments_count;
	/** Kept equal to the comments request's order_by. */
	public String order_by = "ASC";
	public Topic topic;

	private final AudioPlayManager audioPlayManager;

	/**
	 * The topic screen's player, so a reply's clip and the topic's stop each other.
	 */
	public TopicCommentAdapter(AudioPlayManager audioPlayManager) {
		this.audioPlayManager = audioPlayManager;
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
			holder.pics = (LinearLayout) convertView.findViewById(R.id.imageLay);
			holder.voice = (TextView) convertView.findViewById(R.id.record_sec);
			holder.voice.setOnClickListener(onVoiceClickListener);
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
		holder.pics.removeAllViews();
		for (String pic : comment.pics) {
			holder.pics.addView(((TopicDetailActivity) parent.getContext()).getImageView(pic));
		}
		if (comment.audio != null) {
			holder.voice.setVisibility(View.VISIBLE);
			holder.voice.setText(comment.audioSeconds + "''");
			// Selected while its clip plays; the player's listener redraws the rows.
			holder.voice.setSelected(comment.audio.equals(audioPlayManager.playingAudio));
			holder.voice.setTag(comment.audio);
			AudioLoaderManager.download(comment.audio);
		} else {
			holder.voice.setVisibility(View.GONE);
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

	private View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			audioPlayManager.playOrStop((String) v.getTag(), new AudioPlayManager.AudioPlayListener() {
				@Override
				public void onPlayStart() {
					notifyDataSetChanged();
				}

				@Override
				public void onPlayComplete() {
					notifyDataSetChanged();
				}
			});
		}
	};

	private static final class Holder {
		TextView nick;
		View author;
		TextView floor;
		TextView date;
		TextView content;
		TextView man;
		LinearLayout pics;
		TextView voice;
	}
}
