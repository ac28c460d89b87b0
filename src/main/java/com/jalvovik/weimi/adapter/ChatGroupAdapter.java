/*
 * Renders a group conversation as a list of a load-more header plus message bubbles, each laid out
 * for another member or for me. Each bubble shows text, a picture, a voice clip or a sticker
 * according to the chat's type. Incoming rows show the sender's own avatar from the chat, and the
 * constructor needs only my user. getView caches the child views in a Holder and tags the
 * clickable views with their position for the shared click listener. A voice tap goes through
 * audioPlayManager, whose listener ticks a Timer once a second to advance the shared second
 * counter shown on the playing clip's label.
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

public final class ChatGroupAdapter extends AbsAdapter<Chat> {

	/**
	 * Child views are found once per inflated row and reused when the row is recycled.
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
	private User me;
	/**
	 * Natural height of the load-more header, measured when it is first inflated.
	 */
	public int headHeight;
	/**
	 * Text bubbles are capped at two thirds of the screen width, e.g. 1080 px gives 720 px.
	 */
	private int MAX_WIDTH = WeimiApplication.getInstance().getResources().getDisplayMetrics().widthPixels * 2 / 3;
	private int MAX_HEIGHT = DipUtil.getIntDip(150);

	/**
	 * One player serves every row; its playingAudio marks which clip is live.
	 */
	public AudioPlayManager audioPlayManager = new AudioPlayManager();
	/**
	 * Elapsed seconds of the playing clip, advanced by the timer thread and reset to 0 when
	 * playback completes.
	 */
	private int second = 0;

	public ChatGroupAdapter(User me) {
		this.me = me;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must belong to an Activity, because the context menus are registered on it.
		Activity context = (Activity) parent.getContext();
		boolean isNew = false;
		int type = getItemViewType(position);
		// Type 2 is the header, which is inflated and measured once and has nothing to bind.
		if (type == 2) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.loadmore, null);
				// An UNSPECIFIED measure gives the header's height before it is laid out.
				convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				headHeight = convertView.getMeasuredHeight();
			}
		} else {
			Holder holder;
			if (convertView == null) {
				// Type 0 uses the incoming layout and type 1 uses the outgoing layout.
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

				holder.imageView.setOnClickListener(onClickListener);
				holder.txtVoice.setOnClickListener(onClickListener);

				holder.txtContent.setMaxWidth(MAX_WIDTH);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Chat chat = getItem(position);
			// The position is stored under each view's id and refreshed on every bind, since
			// recycled views change position.
			holder.txtContent.setTag(holder.txtContent.getId(), position);
			holder.imageView.setTag(holder.imageView.getId(), position);
			holder.txtVoice.setTag(holder.txtVoice.getId(), position);
			// 1 and 4: text, 2: picture, 3: voice, 5: sticker
			switch (chat.type) {
			case 1:
			case 4:
				// The resets run only when the row last showed a different kind of message; the
				// cleared images keep a stale picture from showing.
				if (holder.txtContent.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.GONE);
					holder.txtVoice.setVisibility(View.GONE);
					holder.imgProgress.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
					holder.imageView.setImageDrawable(null);
					holder.stickerImageView.setImageDrawable(null);
				}
				if (chat.content != null)
					holder.txtContent.setText(chat.content);
				else
					holder.txtContent.setText(null);
				break;
			case 2:
				if (holder.imageView.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.txtVoice.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
					holder.stickerImageView.setImageDrawable(null);
				}
				// A sent picture is fetched through loadImage with the spinner shown while it
				// loads; an unsent one is read from its temp file.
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
					holder.imageView.setImageBitmap(AsyncImageManager.loadFromSdcard(chat.temp.getPath(), MAX_HEIGHT, MAX_HEIGHT));
				}
				break;
			case 3:
				// Switching to voice hides the other views but leaves their drawables in place.
				if (holder.txtVoice.getVisibility() != View.VISIBLE) {
					holder.txtContent.setVisibility(View.GONE);
					holder.imageView.setVisibility(View.GONE);
					holder.txtVoice.setVisibility(View.VISIBLE);
					holder.imgProgress.setVisibility(View.GONE);
					holder.stickerImageView.setVisibility(View.GONE);
				}
				// The key is the content for a sent clip or the temp path otherwise, compared with
				// the player's playingAudio.
				String audio;
				if (chat.success) {
					audio = chat.content;
				} else {
					audio = chat.temp.getPath();
				}
				// Idle clip: the label shows its full length, e.g. "12''" for 12 seconds, and a
				// sent clip is passed to AudioLoaderManager.
				if (!audio.equals(audioPlayManager.playingAudio)) {
					holder.txtVoice.setSelected(false);
					holder.txtVoice.setText(chat.audio_seconds + "''");
					if (chat.success) {
						AudioLoaderManager.download(chat.content);
					}
				} else {
					// Playing clip: the label shows the elapsed count and becomes the listener's
					// label, since a recycled view may now host it.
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
			// The time header shows only when this chat's time is more than 120 past the previous
			// chat's, e.g. 300 after 100 gives 200.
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

			if (chat.success) {
				// INVISIBLE keeps the spinner's space in the layout, so sent and unsent rows stay
				// aligned.
				holder.progress.setVisibility(View.INVISIBLE);
			} else {
				holder.progress.setVisibility(View.VISIBLE);
			}

			// Incoming rows show the sender's avatar from the chat itself, and outgoing rows show
			// mine.
			switch (type) {
			case 0:
				AsyncImageManager.downloadAsync(holder.avatar, chat.user.avatar);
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
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header when showHead is set; other rows are outgoing if the sender id
		// equals mine.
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
			// Recovers the row position from the keyed tag that getView set.
			int position = (Integer) v.getTag(v.getId());
			final Chat chat = getItem(position);
			switch (chat.type) {
			case 2:
				// A sent picture passes the content string and an unsent one passes its temp File
				// if it still exists.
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
				// No file is played when an unsent clip's temp file is missing.
				String file = null;
				if (chat.success) {
					file = chat.content;
				} else {
					if (chat.temp != null && chat.temp.exists())
						file = chat.temp.getPath();
				}
				if (file != null) {
					// A new listener per tap is stored in audioPlayListener so getView can
					// retarget its label.
					audioPlayManager.playOrStop(file, (audioPlayListener = new ChatAudioPlayListener() {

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
							// The tapped view becomes the label; this listener's earlier timer, if
							// any, is cancelled before a new one starts ticking after 1 s, every 1
							// s.
							secondView = (TextView) v;
							secondView.setSelected(true);
							secondView.setText("0''");
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// Under the adapter lock, a tick after onPlayComplete has
									// cleared the timer returns without counting.
									synchronized (ChatGroupAdapter.this) {
										if (timer == null) {
											return;
										}
										second++;
									}
									if (secondView != null) {
										// only update the label while it still shows the playing chat
										Chat playingChat = getItem((Integer) secondView.getTag(secondView.getId()));
										// The post happens only while the label's row still holds
										// this chat and the count is within its length.
										if (playingChat != null && chat.id.equals(playingChat.id)) {
											if (second <= chat.audio_seconds) {
												secondView.post(audioPlayRunnable);
											}
										}
									}
								}
							}, 1000, 1000);
						}

						@Override
						public void onPlayComplete() {
							// The counter reset and timer stop share the lock used by the ticking
							// task.
							synchronized (ChatGroupAdapter.this) {
								second = 0;
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
							}
							// The full length comes back only if the label still shows this chat,
							// while deselection always happens.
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
	private ChatAudioPlayListener audioPlayListener;

	/**
	 * Adds the ticking timer and the target label to the player's listener.
	 */
	private static abstract class ChatAudioPlayListener extends AudioPlayManager.AudioPlayListener {
		public Timer timer;
		public TextView secondView;
	}

}
