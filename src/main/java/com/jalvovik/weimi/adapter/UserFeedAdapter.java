/*
 * Adapts a user's feed list with three kinds of rows: a header with a write button when showHead
 * is set, a placeholder naming the user, and feed items. A feed item shows an optional thumbnail,
 * content parsed by FaceManager, an optional audio button, a day label shown once per calendar
 * day, the time, and comments with bold name prefixes. Audio taps go through a single
 * AudioPlayManager, and each playback runs its own one-second Timer that updates the tapped
 * button. When the header is shown, feed positions are shifted down by one before indexing list.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.CreateMiyuActivity;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.widget.LoadingImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class UserFeedAdapter extends AbsAdapter<Feed>{
	/**
	 * month, day and time split one timestamp into row labels, while dateFormat is only used to
	 * compare calendar days; all use the default locale and time zone.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("M");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("d");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Shared by all rows; getView compares its playingAudio with each feed's audio to restore the
	 * playing state on recycled views.
	 */
	private AudioPlayManager audioPlayManager = new AudioPlayManager();
	
	public UserFeedAdapter() {
	}
	
	public UserFeedAdapter(ArrayList<Feed> list) {
		super(list);
	}

	/**
	 * Inserted into the placeholder text shown by the no-content row.
	 */
	public String name = "";
	@Override
	public int getCount() {
		int count = super.getCount();
		// The count is never below 1, so an empty list still has one row to render.
		if(count == 0){
			count = 1;
		}
		return count;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.write_miyu:{
					((Activity)view.getContext()).startActivityForResult(new Intent(view.getContext(), CreateMiyuActivity.class), 10000);
				}
				break;
				case R.id.record_sec:{
					// The tag is the list index set in getView after the header offset, so it can
					// be passed to list.get directly.
					final int position = (Integer) view.getTag();
					final Feed feed = list.get(position);
					final TextView tv = (TextView) view;
					audioPlayManager.playOrStop(feed.audio, new AudioPlayManager.AudioPlayListener() {
						private int second = 0;
						private Timer timer;
						
						// Shows the elapsed seconds, then counts up until feed.audioSecond is
						// reached; with 3 the label runs 0'', 1'', 2'', 3'' and then stays at 3''.
						private Runnable audioPlayRunnable = new Runnable() {
							@Override
							public void run() {
								tv.setText(second + "''");
								if(second < Integer.valueOf(feed.audioSecond)){
									second ++;
								}
							}
						};
						
						@Override
						public void onPlayStart() {
							view.setSelected(true);
							
							timer = new Timer();
							// Ticks start at once and repeat every second. Since the button may be
							// recycled for another row, a tick only updates it while its tag still
							// equals the playing position.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									int current = (Integer) view.getTag();
									if(position == current){
										tv.post(audioPlayRunnable);
									}
								}
							}, 0,1000);
						}
						
						@Override
						public void onPlayComplete() {
							// The counter is reset and the timer stopped; the label and selection
							// are restored only if the button still belongs to this row.
							second = 0;
							if(timer != null){
								timer.cancel();
							}
							if (position == (Integer) view.getTag()) {
								tv.setText(feed.audioSecond + "''");
								view.setSelected(false);
							}
						}
					});
				}
				break;
			}
		}
	};
	
	private static final class Holder {
		LoadingImageView pic;
		TextView month;
		TextView day;
		TextView time;
		TextView content;
		ViewGroup comments;
		TextView record_sec;
	}
	
	/**
	 * Builds a 1 dip high divider with a 10 dip top margin and a bottom margin of a quarter of
	 * that (>>2), so a 20 px top margin gives a 5 px bottom margin.
	 */
	protected View getDividerView(Context context) {
		View view = new View(context);
		Drawable bgdrawable = context.getResources().getDrawable(R.drawable.divider_long);
		view.setBackgroundDrawable(bgdrawable);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DipUtil.getIntDip(1));
		layoutParams.topMargin = DipUtil.getIntDip(10);
		layoutParams.bottomMargin = layoutParams.topMargin>>2;
		view.setLayoutParams(layoutParams);
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case 0:{
				if(convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.miyu_head, null);
					convertView.findViewById(R.id.write_miyu).setOnClickListener(onClickListener);
				}
			}
			break;
			case 1:{
				if(convertView == null){
					convertView = View.inflate(parent.getContext(), R.layout.no_miyu,null);
					TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
					textView.setText(name + "还没有发过任何内容");
				}
			}
			break;
			case 2:{
				Holder holder = null;
				// A view with no Holder tag is replaced by a fresh feed item layout.
				if(convertView == null || convertView.getTag() == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_user_item, null);
					holder = new Holder();
					holder.pic = (LoadingImageView) convertView.findViewById(R.id.pic);
					holder.month = (TextView) convertView.findViewById(R.id.month);
					holder.day = (TextView) convertView.findViewById(R.id.day);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.comments = (ViewGroup) convertView.findViewById(R.id.comments);
					holder.record_sec = (TextView) convertView.findViewById(R.id.record_sec);
					holder.record_sec.setOnClickListener(onClickListener);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				
				if(showHead){
					position = position - 1;
				}
				Feed feed = list.get(position);
				
				// With an attachment, the first thumbnail is loaded and the content is limited to
				// 5 lines; otherwise the image is cleared so a recycled row shows no old picture,
				// and 8 lines are allowed.
				if(feed.attachments != null && feed.attachments.size() > 0){
					holder.pic.setVisibility(View.VISIBLE);
					holder.content.setMaxLines(5);
					loadImage(holder.pic.getImageView(), position, feed.attachments.get(0).thumbnail, asyncImageListener);
				}else{
					holder.pic.setVisibility(View.GONE);
					holder.pic.setImageDrawable(null);
					holder.content.setMaxLines(8);
				}
				holder.content.setText(FaceManager.parse(feed.content));
				
				if(feed.audio != null){
					holder.record_sec.setVisibility(View.VISIBLE);
					// The text is only reset when this feed is not playing, so a running second
					// counter on the playing row is not overwritten.
					if(!feed.audio.equals(audioPlayManager.playingAudio)){
						holder.record_sec.setSelected(false);
						holder.record_sec.setText(feed.audioSecond + "''");
					}else{
						holder.record_sec.setSelected(true);
					}
					holder.record_sec.setTag(position);
					AudioLoaderManager.download(feed.audio);
				}else{
					holder.record_sec.setVisibility(View.GONE);
				}
				
				// createdAt is in seconds and Date needs milliseconds.
				Date date = new Date(feed.createdAt * 1000L);
				// the date is only shown on the first feed of each day
				if(position != 0 && dateFormat.format(new Date(list.get(position -1).createdAt * 1000L)).equals(dateFormat.format(new Date(feed.createdAt * 1000L)))){
					holder.month.setVisibility(View.GONE);
					holder.day.setVisibility(View.GONE);
				}else{
					holder.month.setText(monthFormat.format(date) + "月");
					holder.day.setText(dayFormat.format(date));
					holder.month.setVisibility(View.VISIBLE);
					holder.day.setVisibility(View.VISIBLE);
				}
				holder.time.setText(timeFormat.format(date));
				
				// Recycled rows still hold the previous item's comment views, so they are cleared
				// before the current comments are added.
				holder.comments.removeAllViews();
				if(feed.comments != null && feed.comments.size() > 0){
					holder.comments.addView(getDividerView(parent.getContext()));
					for (int i = 0, size = feed.comments.size(); i < size; i++) {
						Comment comment = feed.comments.get(i);
						StringBuilder name = new StringBuilder();
						name.append(comment.user.name);
						SpannableString spannableString = null;
						// A reply reads name, reply marker, prefix, ": " and then contentOrigin; a
						// plain comment reads name, ": " and then content.
						if(comment.prefix != null){
							name.append("回复");
							name.append(comment.prefix);
							name.append(": ");
							String boldPart = name.toString();
							name.append(comment.contentOrigin);
							spannableString = new SpannableString(FaceManager.parse(name.toString()));
							// Bolds the commenter name [0, len), then skips the two-character
							// reply marker and bolds the prefix up to ": ". With name "Ann" and
							// prefix "Bo", that is spans 0-3 and 5-9.
							spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.user.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString.setSpan(new StyleSpan(Typeface.BOLD), comment.user.name.length() + 2, boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							name.append(": ");
							String boldPart = name.toString();
							name.append(comment.content);
							spannableString = new SpannableString(FaceManager.parse(name.toString()));
							spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						
						// Each comment gets its own TextView with a 5 dip top margin, and font
						// padding is removed to keep the lines tight.
						TextView textView = new TextView(parent.getContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = DipUtil.getIntDip(5);
						textView.setLayoutParams(layoutParams);
						textView.setText(spannableString);
						textView.setIncludeFontPadding(false);
						textView.setTextColor(parent.getContext().getResources().getColor(R.color.item_content));
						holder.comments.addView(textView);
					}
				}
			}
			break;
		}
		return convertView;
	}
	
	/**
	 * When a thumbnail arrives, its container's height is set to its current width, making it
	 * square (300 px wide gives 300 px high), before the bitmap is shown.
	 */
	private AsyncImageListener asyncImageListener = new AsyncImageListener() {
		@Override
		public void onLoadBegin() {
		}
		@Override
		public void onLoadFinish(ImageView iv, Bitmap bitmap) {
			View container = (View) iv.getParent();
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = container.getWidth();
			container.requestLayout();
			iv.setImageBitmap(bitmap);
		}
	};

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		// The header takes position 0 only when showHead is set; any position for which isNo
		// returns true gets the placeholder type.
		if(showHead && position == 0){
			return 0;
		}else if(isNo(position)){
			return 1;
		}else{
			return 2;
		}
	}
}
