/*
 * Binds Comment rows from the list AbsAdapter holds, reusing each row's views through a Holder
 * kept in its tag; the avatar goes through loadImage with the row position, the text through
 * FaceManager.parse.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DateUtil;

/**
 * Comments under a feed: avatar, name, time and text; a reply reads "回复prefix: contentOrigin".
 */
public final class CommentAdapter extends AbsAdapter<Comment> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh row inflates and finds its views; a recycled row takes them from its tag,
		// so every field is set again below.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.comment_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = list.get(position);
		loadImage(holder.avatar, position, comment.user.avatar);
		holder.name.setText(comment.user.name);
		// A reply shows the prefix with contentOrigin; without a prefix, content is shown as is.
		holder.content.setText(FaceManager.parse(comment.prefix != null
				? "回复" + comment.prefix + ": " + comment.contentOrigin : comment.content));
		// time is in seconds.
		holder.time.setText(DateUtil.getChatTime(comment.time * 1000L));
		return convertView;
	}

	private static final class Holder {
		ImageView avatar;
		TextView name;
		TextView content;
		TextView time;
	}
}
