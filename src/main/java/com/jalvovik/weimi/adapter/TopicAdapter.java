/*
 * Binds Topic items into list rows of two kinds: pinned topics, which show only a title, and
 * ordinary topics. Ordinary rows show a title, author nickname, time and comment count, plus an
 * optional text body and indicators for an image, audio and a non-empty man_id. getItemViewType
 * picks the kind from isTop. Because the list recycles views per type, a convertView passed in
 * already has the layout for that kind.
 */
package com.jalvovik.weimi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DateUtil;

public final class TopicAdapter extends AbsAdapter<Topic> {
	
	/**
	 * Must match the two values getItemViewType returns, or per-type recycling would hand rows the
	 * wrong layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An isTop of 0 is an ordinary row (type 0); any other value, such as 1 or 2, is a pinned
		// row (type 1).
		Topic topic = list.get(position) ;
		return topic.isTop==0?0:1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		switch(getItemViewType(position)){
		case 0:// 普通item
			Holder holder;
			if(null==convertView){
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.topics_item, null);
				holder = new Holder();
				holder.title = ((TextView)convertView.findViewById(R.id.title));
				holder.content = ((TextView)convertView.findViewById(R.id.content));
				holder.from = ((TextView)convertView.findViewById(R.id.from));
				holder.date = ((TextView)convertView.findViewById(R.id.date));
				holder.comment_count = ((TextView)convertView.findViewById(R.id.comment_count));
				holder.has_image = convertView.findViewById(R.id.has_img);
				holder.has_audio = convertView.findViewById(R.id.has_audio);
				holder.has_man = convertView.findViewById(R.id.has_man);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Topic topic = list.get(position);
			holder.title.setText(topic.title);
			holder.from.setText(topic.user.getTopicNick());
			// The 1000L factor makes the multiplication long, so a large updatedAt cannot overflow
			// int arithmetic.
			holder.date.setText(DateUtil.getChatTime(topic.updatedAt*1000L));
			holder.comment_count.setText(String.valueOf(topic.commentCount));
			// The body line is shown only for a non-null, non-empty description, which is parsed
			// through FaceManager first; otherwise the line collapses to GONE.
			if(topic.description != null && topic.description.length()>0){
				holder.content.setText(FaceManager.parse(topic.description));
				if(holder.content.getVisibility() != View.VISIBLE){
					holder.content.setVisibility(View.VISIBLE);
				}
			}else{
				if(holder.content.getVisibility() == View.VISIBLE){
					holder.content.setVisibility(View.GONE);
				}
			}
			// Each indicator is switched to match the current topic, so a recycled row does not
			// keep an icon from its previous topic.
			if(topic.hasImg){
				if(holder.has_image.getVisibility() == View.GONE)
				holder.has_image.setVisibility(View.VISIBLE);
			}else{
				if(holder.has_image.getVisibility() == View.VISIBLE)
				holder.has_image.setVisibility(View.GONE);
			}
			if(topic.audio != null){
				if(holder.has_audio.getVisibility() == View.GONE)
				holder.has_audio.setVisibility(View.VISIBLE);
			}else{
				if(holder.has_audio.getVisibility() == View.VISIBLE)
				holder.has_audio.setVisibility(View.GONE);
			}
			if(topic.man_id != null&&topic.man_id.length()>0){
				if(holder.has_man.getVisibility() == View.GONE)
				holder.has_man.setVisibility(View.VISIBLE);
			}else{
				if(holder.has_man.getVisibility() == View.VISIBLE)
				holder.has_man.setVisibility(View.GONE);
			}
			break;
		case 1:// 置顶item
			// Pinned rows keep no holder and look up the title view on every bind.
			if(null==convertView){
				convertView = View.inflate(parent.getContext(),R.layout.topics_item_top,null);
			}
			Topic topic1 = list.get(position);
			TextView title1 = (TextView)convertView.findViewById(R.id.title);
			title1.setText(topic1.title);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Used only by ordinary rows; pinned rows never set a tag.
	 */
	private static final class Holder {
		
		TextView title;
		TextView from;
		TextView date;
		TextView comment_count;
		TextView content;
		View has_image;
		View has_audio;
		View has_man;
	}
}
