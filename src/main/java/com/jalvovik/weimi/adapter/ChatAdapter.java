/*
 * Renders a one-to-one conversation as a list in which each row is either a load-more header or a
 * message bubble. A bubble is laid out for the other user or for me, and it shows text, a picture,
 * a voice clip or a sticker depending on the chat's type. getView picks the layout from
 * getItemViewType and caches the row's child views in a Holder. It also stores the row position as
 * a keyed tag on each clickable view, so the one shared click listener can find the chat again.
 * Clicking a picture opens the image screen. Clicking a voice clip goes through audioPlayManager,
 * whose listener runs a one-second Timer that advances the shared second counter and rewrites the
 * clip's label.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.ImageActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioLoaderManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.ywqc.show.core.StickerInfo;
import com.ywqc.show.sdk.StickerImageView;

import java.util.Timer;
import java.util.TimerTask;

public final class ChatAdapter extends AbsAdapter<Chat> {

	/**
	 * Child views are found once per inflated row and kept here, so recycled rows skip the
	 * findViewById calls.
	 */
	private static final class Holder {
		private ImageView avatar;
		private TextView txtDate;
		private TextView txtContent;
		private TextView txtVoice;
		private ImageView imageView;
		private View progress;
		private View imgProgress;
		private StickerImageView stickerImageView;
	}
	private User user;
	private User me;
	/**
	 * Natural height of the load-more header, set the first time that header is inflated; it stays
	 * 0 until then.
	 */
	public int headHeight;
	/**
	 * Elapsed seconds of the clip now playing, shared by every row; the timer thread increments it
	 * and onPlayComplete resets it to 0.
	 */
	private int second = 0;
	/**
	 * Text bubbles are capped at two thirds of the screen width, e.g. a 720 px wide screen gives
	 * 480 px.
	 */
	private int MAX_WIDTH = WeimiApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 2 / 3;
	private int MAX_HEIGHT = DipUtil.getIntDip(150);

	/**
	 * A single player serves the whole list, and its playingAudio tells getView which row is the
	 * one playing.
	 */
	public AudioPlayManager audioPlayManager = new AudioPlayManager();

	public ChatAdapter(User user, User me) {
		this.user = user;
		this.me = me;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the list to sit in an Activity, because registerForContextMenu is
		// called on it below.
		Activity context = (Activity) parent.getContext();
		boolean isNew = false;
		int type = getItemViewType(position);
		// Type 2 is the header; it has no Holder and no data, so a recycled header is returned
		// untouched.
		if (type == 2) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.loadmore, null);
				// Measuring with UNSPECIFIED yields the header's natural height before any layout
				// pass.
				convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				headHeight = convertView.getMeasuredHeight();
			}
		} else {
			Holder holder;
			if (convertView == null) {
				// Type 0 inflates the layout for the other user's messages and type 1 the layout
				// for mine.
				switch (type) {
				case 0:
					convertView = View.inflate(context, R.layout.chat_item_1, null);
					break;
				case 1:
					convertView = View.inflate(context, R.layout.chat_item_2, null);
					break;
				}
				isNew = true;
				holder = new Holder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
				holder.txtVoice = (TextView) convertView.findViewById(R.id.txtVoice);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				holder.progress = convertView.findViewById(android.R.id.progress);
				holder.imgProgress = convertView.findViewById(R.id.imgProgress);
				holder.stickerImageView = (StickerImageView) convertView.findViewById(R.id.stickerImageView);

				context.registerForContextMenu(holder.txtContent);
				context.registerForContextMenu(holder.imageView);
				context.registerForContextMenu(holder.txtVoice);

				// Only pictures and voice clips react to taps; text bubbles respond to long
				// presses alone.
				holder.imageView.setOnClickListener(onClickListener);
				holder.txtVoice.setOnClickListener(onClickListener);

				holder.txtContent.setMaxWidth(MAX_WIDTH);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Chat chat = getItem(position);
			// The position is stored under each view's own id and rewritten on every bind, since a
			// recycled view moves to a new position; onClick and the timer read it back.
			holder.txtContent.setTag(holder.txtContent.getId(), position);
			holder.imageView.setTag(holder.imageView.getId(), position);
			holder.txtVoice.setTag(holder.txtVoice.getId(), position);
			// 1 and 4: text, 2: picture, 3: voice, 5: sticker
			switch (chat.type) {
			case 1:
			case 4:
				// The resets run only when the row last showed another kind of message, and
				// clearing the images keeps a recycled row from flashing an old picture.
				if (holder.txtContent.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.GONE);
					holder.txtVoice.setVisibility(View.GONE);
					holder.imgProgress.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
					holder.imageView.setImageDrawable(null);
					holder.stickerImageView.setImageDrawable(null);
				}
				if (chat.content != null) {
					holder.txtContent.setText(chat.content);
				} else {
					holder.txtContent.setText(null);
				}
				break;
			case 2:
				// imgProgress is left alone here because the branches below set it.
				if (holder.imageView.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.txtVoice.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
					holder.stickerImageView.setImageDrawable(null);
				}
				// A sent picture is fetched through loadImage into a 150 dp square, with the
				// spinner shown on begin and hidden on finish.
				if (chat.success) {
					final Holder finalHolder = holder;
					loadImage(holder.imageView, position, chat.content, MAX_HEIGHT, MAX_HEIGHT,
							R.drawable.image_loading_default, isNew, new AsyncImageListener() {

								@Override
								public void onLoadBegin() {
									if (finalHolder.imgProgress.getVisibility() != View.VISIBLE) {
										finalHolder.imgProgress.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onLoadFinish(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
									finalHolder.imgProgress.setVisibility(View.GONE);
								}
							});
				} else {
					if (holder.imgProgress.getVisibility() == View.VISIBLE) {
						holder.imgProgress.setVisibility(View.GONE);
					}
					// An unsent picture is drawn from its local temp file within the same bound.
					holder.imageView.setImageBitmap(AsyncImageManager.loadFromSdcard(chat.temp.getPath(), MAX_HEIGHT, MAX_HEIGHT));
				}
				break;
			case 3:
				if (holder.txtVoice.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.GONE);
					holder.txtVoice.setVisibility(View.VISIBLE);
					holder.imgProgress.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
					holder.imageView.setImageDrawable(null);
					holder.stickerImageView.setImageDrawable(null);
				}
				// The clip key is the content when sent and the temp path otherwise, matching what
				// onClick hands to playOrStop.
				String audio;
				if (chat.success) {
					audio = chat.content;
				} else {
					audio = chat.temp.getPath();
				}
				// Not playing: the label shows the full length, e.g. audio_seconds 7 gives "7''",
				// and a sent clip is handed to AudioLoaderManager.
				if (!audio.equals(audioPlayManager.playingAudio)) {
					holder.txtVoice.setSelected(false);
					holder.txtVoice.setText(chat.audio_seconds + "''");
					if (chat.success) {
						AudioLoaderManager.download(chat.content);
					}
				} else {
					// Playing: the label shows the elapsed count and the listener's label is
					// re-pointed here, because the playing clip may now sit in a different
					// recycled view.
					holder.txtVoice.setSelected(true);
					holder.txtVoice.setText(second + "''");
					if (audioPlayListener != null) {
						audioPlayListener.secondView = holder.txtVoice;
					}
				}
				break;
			case 5:
				if (holder.stickerImageView.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.VISIBLE);
					holder.txtVoice.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.GONE);
					holder.imgProgress.setVisibility(View.GONE);
					holder.imageView.setImageDrawable(null);
				}
				holder.stickerImageView.setSticker(StickerInfo.stickerWithID(context, chat.content));
				break;
			}
			// The time header appears only when this chat's time exceeds the previous chat's by
			// more than 120, e.g. 100 then 250 gives 150; with no previous chat it stays hidden.
			Chat tempChat = getItem(position - 1);
			if (tempChat != null && chat.time - tempChat.time > 120) {
				holder.txtDate.setText(DateUtil.getChatTime(chat.time));
				if (holder.txtDate.getVisibility() != View.VISIBLE) {
					holder.txtDate.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.txtDate.getVisibility() == View.VISIBLE) {
					holder.txtDate.setVisibility(View.GONE);
				}
			}

			// The row spinner is shown while the chat is not marked success.
			if (chat.success) {
				if (holder.progress.getVisibility() == View.VISIBLE) {
					holder.progress.setVisibility(View.GONE);
				}
			} else {
				if (holder.progress.getVisibility() != View.VISIBLE) {
					holder.progress.setVisibility(View.VISIBLE);
				}
			}

			// Type 0 shows the other user's avatar and type 1 shows mine.
			switch (type) {
			case 0:
				AsyncImageManager.downloadAsync(holder.avatar, this.user.avatar);
				break;
			case 1:
				AsyncImageManager.downloadAsync(holder.avatar, this.me.avatar);
				break;
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// The three types are incoming, outgoing and header.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// With showHead set, position 0 is the header; every other row is typed by whether its
		// sender id equals mine.
		if (showHead && position == 0) {
			return 2;
		} else {
			Chat chat = getItem(position);
			return chat.user.id.equals(me.id) ? 1 : 0;
		}
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressWarnings({ "null", "incomplete-switch" })
		@Override
		public void onClick(final View v) {
			// Reads the position tag that getView last wrote on this view.
			int position = (Integer) v.getTag(v.getId());
			final Chat chat = getItem(position);
			switch (chat.type) {
			case 2:
				// A sent picture passes its content string; an unsent one passes its temp File
				// only if that file exists.
				Intent intent = new Intent(v.getContext(), ImageActivity.class);
				if (chat.success) {
					intent.putExtra("image_big", chat.content);
				} else {
					if (chat.temp != null && chat.temp.exists()) {
						intent.putExtra("image_big", chat.temp);
					}
				}
				v.getContext().startActivity(intent);
				break;
			case 3:
				// file stays null for an unsent clip whose temp file is gone, and the tap then
				// does nothing.
				String file = null;
				if (chat.success) {
					file = chat.content;
				} else {
					if (chat.temp != null && chat.temp.exists())
						file = chat.temp.getPath();
				}
				if (file != null) {
					// Each tap builds a new listener and keeps it in audioPlayListener, so getView
					// can move its label to another view.
					audioPlayManager.playOrStop(file, (audioPlayListener = new ChatAudioPlayListener() {

						// Posted to the label's view so the text change runs on the UI thread.
						private Runnable audioPlayRunnable = new Runnable() {

							@Override
							public void run() {
								if (secondView != null) {
									secondView.setText(second + "''");
								}
							}
						};

						@Override
						public void onPlayStart() {
							secondView = (TextView) v;
							secondView.setSelected(true);
							secondView.setText("0''");
							if (timer != null) {
								timer.cancel();
							}
							// A fresh Timer is kept in a local, so its task can tell whether it is
							// still the current timer; the first tick comes after 1 s and then
							// every 1 s.
							final Timer playTimer = new Timer();
							timer = playTimer;
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// The lock shared with onPlayComplete makes a tick that
									// arrives after completion or replacement return without
									// counting.
									synchronized (ChatAdapter.this) {
										if (timer != playTimer) {
											return;
										}
										second++;
										if (secondView != null) {
											// only update the label while it still shows the playing chat
											Chat playingChat = getItem((Integer) secondView.getTag(secondView.getId()));
											// Updates only while the label's row still holds this
											// chat and the count has not passed the length; for a
											// 5-second clip the label stops at "5''".
											if (playingChat != null && chat.id.equals(playingChat.id)) {
												if (second <= chat.audio_seconds) {
													secondView.post(audioPlayRunnable);
												}
											}
										}
									}
								}
							}, 1000, 1000);
						}

						@Override
						public void onPlayComplete() {
							// The counter is reset and the timer stopped under the same lock the
							// ticking task uses.
							synchronized (ChatAdapter.this) {
								second = 0;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
							}
							// The full length is restored only if the label still belongs to this
							// chat, but the label is always deselected.
							if (secondView != null) {
								Chat playingChat = getItem((Integer) secondView.getTag(secondView.getId()));
								if (playingChat != null && chat.id.equals(playingChat.id)) {
									secondView.setText(chat.audio_seconds + "''");
								}
								secondView.setSelected(false);
							}
						}

					}));
				}
				break;
			}
		};
	};
	/**
	 * The most recent voice listener, which stays null until the first voice tap.
	 */
	private ChatAudioPlayListener audioPlayListener;

	/**
	 * Extends the player's listener with the ticking timer and the label that it updates.
	 */
	private static abstract class ChatAudioPlayListener extends AudioPlayManager.AudioPlayListener {
		public Timer timer;
		public TextView secondView;
	}

}
