/*
 * Fills topic_head_item rows from the inherited TopicPic list, loading the banner picture through
 * the base class's loadImage and showing the title and a date. A Holder in the view tag caches the
 * three child views between recycles.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.TopicPic;
import com.jalvovik.weimi.util.DateUtil;

/**
 * Earlier picture articles: banner picture, title and date.
 */
public final class TopicPicListAdapter extends AbsAdapter<TopicPic> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.topic_head_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.bannerImage);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// The else branch reads this tag back, so every recycled row must have been inflated
			// here with its Holder attached.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TopicPic topicPic = list.get(position);
		loadImage(holder.image, position, topicPic.pic);
		holder.title.setText(topicPic.title);
		// timestamp is in seconds.
		holder.time.setText(DateUtil.getChatTime(topicPic.timestamp * 1000L));
		return convertView;
	}

	private static final class Holder {
		ImageView image;
		TextView title;
		TextView time;
	}
}
