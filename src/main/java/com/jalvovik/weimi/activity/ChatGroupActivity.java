/*
 * Shows one group chat and keeps it in step with the server. The group comes from the intent, and
 * ImgroupListTask loads the first page of messages. Older pages load when the list is scrolled to
 * the top. New messages are polled every 30 s while the screen is resumed, and also when a "chat"
 * broadcast names this group. Outgoing text, audio, sticker, photo and light-switch messages are
 * added to the list before upload and updated in place when the server answers. Every task
 * callback reads or changes the single adapter.list. init must run before startImgroupListTask,
 * because that call needs imGroup and its callbacks use the adapter.
 */
package com.jalvovik.weimi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ChatGroupAdapter;
import com.jalvovik.weimi.aidl.AidlBean;
import com.jalvovik.weimi.aidl.WeimiAIDL;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.result.ChatResult;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.task.imgroup.ImgroupCheckForNewTask;
import com.jalvovik.weimi.task.imgroup.ImgroupGetTask;
import com.jalvovik.weimi.task.imgroup.ImgroupListTask;
import com.jalvovik.weimi.task.imgroup.ImgroupPostTask;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;
import com.jalvovik.weimi.view.ChatInputView;
import com.jalvovik.weimi.widget.GroupAvatarImageView;
import com.jalvovik.weimi.widget.OverScrollListView;
import com.ywqc.show.core.StickerInfo;
import com.ywqc.show.sdk.StickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class ChatGroupActivity extends AbsActivity {

	/**
	 * Opaque dark grey background used while the group's light is switched off; "on" clears the
	 * background to 0 instead.
	 */
	private final int color = 0xFF333333;

	private ImGroup imGroup;

	/**
	 * Session user, set in init; it is the author of every chat posted from this screen.
	 */
	private User me;

	private OverScrollListView listView;

	private ChatGroupAdapter adapter;

	private GroupAvatarImageView avatar;

	private TextView name;

	private View bg;

	private View progress;

	private View imgSwitch;

	/**
	 * Singleton; the camera, album and crop results reach it through onActivityResult, and a
	 * picked photo comes back through the listener set in initListeners.
	 */
	private PhotoManager photoManager = PhotoManager.getInstance(this);

	/**
	 * Created in startImgroupListTask and shared with onScroll, which moves its last_id to the
	 * oldest loaded chat before each older-page request.
	 */
	private ImgroupListTask.ImgroupListRequest imgroupListRequest;

	private ImgroupListTask imgroupListTask;

	/**
	 * Built on first use and then reused; its isSending flag keeps polls from overlapping.
	 */
	private ImgroupCheckForNewTask imgroupCheckForNewTask;

	/**
	 * Exists only between onResume and onPause.
	 */
	private Timer timer;

	private ChatInputView chatInputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StickerConfig.registerApp(this, "YOUR_STICKER_APP_ID", "YOUR_STICKER_APP_SECRET");
		setContentView(R.layout.activity_chat_group);

		Intent intent = new Intent(getApplicationContext(), WeimiService.class);
		// setChatId reads the static WeimiServiceConnection.weimiAIDL and does nothing while that
		// is still null.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);

		// init reads imGroup and builds the adapter, which startImgroupListTask and its callbacks
		// need.
		init();
		initListeners();
		startImgroupListTask();
	}

	private void init() {
		listView = (OverScrollListView) findViewById(android.R.id.list);
		chatInputView = (ChatInputView) findViewById(R.id.face_input);
		imgSwitch = findViewById(R.id.imgSwitch);
		bg = findViewById(R.id.bg);
		name = (TextView) findViewById(R.id.name);
		avatar = (GroupAvatarImageView) findViewById(R.id.avatar);
		progress = findViewById(android.R.id.progress);
		chatInputView.setRecordView((AudioRecordView) findViewById(R.id.recordView));
		chatInputView.setTxtPrompt((TextView) findViewById(R.id.txtPrompt));
		chatInputView.editText.setHint("输入信息...");
		chatInputView.keepInputOpen = true;

		imGroup = (ImGroup) getIntent().getSerializableExtra("imGroup");
		if (imGroup != null) {
			// The flag is stored per group id and defaults to true, meaning light on; false gives
			// the dark background.
			boolean isColor = PreferencesUtil.readBooleanPreferences("light_switchgroup" + imGroup.id, true);
			if (!isColor) {
				bg.setBackgroundColor(color);
			}

			setTitle();

			// A group passed without members is fetched in full, so the avatar and the title count
			// come from the server copy.
			if (imGroup.users.size() > 0) {
				avatar.setUsers(imGroup.users);
			} else {
				startImgroupGetTask();
			}
			listView.setAdapter(adapter = new ChatGroupAdapter(me = SessionUtil.getPreferencesUser()));
		}

		// The switch view's menu is built in onCreateContextMenu as group 1.
		registerForContextMenu(imgSwitch);
	}

	/**
	 * Set when an older page is requested from onScroll; cleared in onLoadMoreComplete or
	 * onFailed.
	 */
	private boolean isLoading;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The whole message list is saved, so a recreated screen can show it again before any
		// reload.
		outState.putSerializable("list", adapter.list);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("list")) {
			adapter.list = (ArrayList<Chat>) savedInstanceState.getSerializable("list");
			notifyDataSetChanged();
		}
	}

	private void initListeners() {
		chatInputView.setOnSubmitListener(new ChatInputView.OnSubmitListener() {
			@Override
			public void onSubmit(String content) {
				// Null or empty text is dropped; the request type string always matches the chat
				// type (1 here).
				if (content != null && content.length() > 0) {
					final Chat chat = new Chat();
					chat.content = content;
					chat.type = 1;
					// Times are in seconds, matching the time the server returns; success stays
					// false until the post task completes.
					chat.time = System.currentTimeMillis() / 1000;
					chat.user = me;
					chat.success = false;

					final ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("1", imGroup.id);
					request.content = content;

					startImgroupPostTask(chat, request);
				}
			}

			@Override
			public void onSubmit(File file, float seconds) {
				if (file != null) {
					final Chat chat = new Chat();
					chat.temp = file;
					// The duration is truncated, so 2.9 s is sent as 2.
					chat.audio_seconds = (int) seconds;
					chat.type = 3;
					chat.time = System.currentTimeMillis() / 1000;
					chat.user = me;
					chat.success = false;

					final ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("3", imGroup.id);
					request.content = file;
					request.audio_seconds = chat.audio_seconds;

					startImgroupPostTask(chat, request);
				}

			}

			@Override
			public void onSubmit(StickerInfo sticker) {
				if (sticker != null) {
					final Chat chat = new Chat();
					// A sticker message carries only the sticker's id as its content.
					chat.content = sticker._stickerID;
					chat.type = 5;
					chat.time = System.currentTimeMillis() / 1000;
					chat.user = me;
					chat.success = false;

					final ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("5", imGroup.id);
					request.content = chat.content;

					startImgroupPostTask(chat, request);
				}
			}

			@Override
			public void onFaceOpenOrClose() {
				// Scrolling to the last row waits 100 ms after the panel opens or closes.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount() - 1);
					}
				}, 100);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading is paused while the list moves and resumed for the visible rows
				// once it stops. Header rows are subtracted to get adapter indices; for example,
				// first visible position 3 with one header gives index 2.
				case SCROLL_STATE_IDLE:
					final int headCount = listView.getHeaderViewsCount();
					adapter.unlockloadingImageThread(listView.getFirstVisiblePosition() - headCount, listView.getLastVisiblePosition() - headCount);
					break;
				case SCROLL_STATE_FLING:
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads older history when the top two rows are reached while the header shows
				// more exist. isLoading blocks repeat triggers until the page arrives or fails.
				if (adapter.showHead && !isLoading && adapter.list != null && adapter.list.size() > 0 && firstVisibleItem <= 1) {
					isLoading = true;

					imgroupListRequest.last_id = adapter.list.get(0).id;
					imgroupListTask.start(true);
				}
			}
		});

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File file) {
				// A photo is type 2; its temp file is kept so onComplete in startImgroupPostTask
				// can copy it to the path of the uploaded image.
				final Chat chat = new Chat();
				chat.time = System.currentTimeMillis() / 1000;
				chat.user = me;
				chat.success = false;
				chat.type = 2;
				chat.temp = file;

				final ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("2", imGroup.id);
				request.content = file;

				startImgroupPostTask(chat, request);
			}
		});

		android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imgSwitch:
					// A plain click opens the same context menu as a long press.
					v.showContextMenu();
					break;
				}
			}
		};
		imgSwitch.setOnClickListener(onClickListener);
	}

	private void startImgroupGetTask() {
		new ImgroupGetTask(this, new ImgroupGetTask.ImgroupGetRequest(imGroup.id), new AbsTask.OnTaskCompleteListener<ImGroup>() {
			@Override
			public void onComplete(ImGroup result) {
				// The server copy replaces the local group, so the title and avatar are redrawn
				// from it.
				imGroup = result;
				setTitle();
				avatar.setUsers(imGroup.users);
			}
		}).start();
	}

	private void setTitle() {
		StringBuilder builder = new StringBuilder();

		// An empty name falls back to a fixed label. The member count is appended in full-width
		// parentheses, so a group "A" with 5 members shows "A（5）".
		if (imGroup.name != null && imGroup.name.length() > 0) {
			builder.append(imGroup.name);
		} else {
			builder.append("群聊");
		}

		builder.append("（");
		builder.append(imGroup.user_count);
		builder.append("）");

		name.setText(builder.toString());
	}

	/**
	 * Runs from the timer and from NewMessageReceiver, both on the UI thread.
	 */
	public void startNewMessageTask() {
		if (imgroupCheckForNewTask == null) {
			imgroupCheckForNewTask = new ImgroupCheckForNewTask(this, new ImgroupCheckForNewTask.ImgroupCheckForNewRequest(imGroup.id), new AbsTask.OnTaskCompleteListener<ArrayList<Chat>>() {
				@Override
				public void onComplete(ArrayList<Chat> result) {
					// Light-switch messages in the batch are applied before the rows are appended.
					if (result != null && result.size() > 0) {
						changeLightSwitch(result);

						// The list follows new messages only when its last row is shown.
						boolean atBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 1;
						if (adapter.list == null) {
							adapter.list = result;
						} else {
							adapter.list.addAll(result);
						}

						notifyDataSetChanged();
						if (atBottom) {
							listView.setSelection(adapter.getCount() - 1);
						}
					}
				}
			});
		}

		if (!imgroupCheckForNewTask.isSending) {
			ImgroupCheckForNewTask.ImgroupCheckForNewRequest request = (ImgroupCheckForNewTask.ImgroupCheckForNewRequest) imgroupCheckForNewTask.request;

			// The newest chat with an id marks where new messages start (one still being sent, or
			// one that failed, has none). With none, last_id is null.
			request.last_id = null;
			if (adapter.list != null) {
				// Scans backwards and stops at the first non-null id; for ids [5, 6, null] last_id
				// becomes 6.
				for (int i = adapter.list.size() - 1; i >= 0 && request.last_id == null; i--) {
					request.last_id = adapter.list.get(i).id;
				}
			}

			imgroupCheckForNewTask.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver and timer run only while the screen is visible; initBroadCastReceiver also
		// tells the service which group is open.
		StickerConfig.onResume(this);
		initBroadCastReceiver();
		startTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StickerConfig.onPause(this);
		stopBroadCastReceiver();
		stopTimer();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 10000 is the request code used when the settings screen is opened; an updated group
			// refreshes the title and avatar, and a null group closes this screen.
			case 10000:
				if (data != null && data.hasExtra("imGroup")) {
					final ImGroup temp = (ImGroup) data.getSerializableExtra("imGroup");
					if (temp != null) {
						imGroup = temp;
						setTitle();
						avatar.setUsers(imGroup.users);
					} else {
						hasFinishAnimation = true;
						finish();
					}
				}
				break;
			// The camera, album and crop results are handed back to photoManager.
			case PhotoManager.TAKE_PICTURE:
				photoManager.take_picture_finish(data);
				break;
			case PhotoManager.ALBUM_PICTURE:
				photoManager.album_picture_finish(data);
				break;
			case PhotoManager.CUT_PICTURE:
				photoManager.cut_picture_finish(data);
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The light switch view gets menu group 1 (toggle light, settings); the photo button gets
		// group 0 (camera, album). onContextItemSelected dispatches on these group ids and then on
		// the item ids.
		switch (v.getId()) {
		case R.id.imgSwitch:
			menu.add(1, 0, 0, "开关灯");
			menu.add(1, 1, 0, "设置");
			break;
		case R.id.btn_photo:
			menu.setHeaderTitle("发送图片");
			menu.add(0, 0, 0, "拍照");
			menu.add(0, 1, 0, "相册");
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 0:
				photoManager.cameraGet();
				break;
			case 1:
				photoManager.albumGet();
				break;
			}
			break;
		case 1:
			switch (item.getItemId()) {
			case 0:
				final Chat chat = new Chat();
				chat.time = System.currentTimeMillis() / 1000;
				chat.user = me;
				chat.success = false;
				chat.type = 4;

				final ImgroupPostTask.ImgroupPostRequest request = new ImgroupPostTask.ImgroupPostRequest("4", imGroup.id);

				// The current flag decides the request: light on posts "off", light off posts
				// "on". The background changes only after the server confirms, in
				// startImgroupPostTask.
				boolean isColor = PreferencesUtil.readBooleanPreferences("light_switchgroup" + imGroup.id, true);

				if (isColor) {
					request.switch_type = "off";
					request.content = "*把灯关了*";
				} else {
					request.switch_type = "on";
					request.content = "*把灯开了*";
				}

				chat.switch_type = request.switch_type;
				chat.content = (String) request.content;

				startImgroupPostTask(chat, request);
				break;
			case 1:
				final Intent intent = new Intent(this, ChatGroupSettingActivity.class);
				intent.putExtra("imGroup", imGroup);
				startActivityForResult(intent, 10000);
				break;
			}
			break;
		}
		return true;
	}

	private void startTimer() {
		timer = new Timer();
		// The first check runs 30 s after resume, then every 30 s; the Timer's own thread hands
		// each one to the UI thread, where the list and the task are touched.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startNewMessageTask();
					}
				});
			}
		}, 30000L, 30000L);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The input view handles the key first; the activity's default handling runs only if it
		// declines.
		if (chatInputView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unbindService(conn);
		// The singleton photoManager would otherwise keep this screen's listener after it is
		// destroyed.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	private void stopTimer() {
		timer.cancel();
		timer = null;
	}

	private void startImgroupListTask() {
		if (imgroupListTask == null) {
			// The request object is built once and kept in imgroupListRequest for later older-page
			// loads.
			imgroupListTask = new ImgroupListTask(this, imgroupListRequest = new ImgroupListTask.ImgroupListRequest(imGroup.id), new AbsTask.OnTaskCompleteListener<ChatResult>() {
				@Override
				public void onComplete(ChatResult result) {
					changeLightSwitch(result.list);

					// The first page replaces the list, and hasMore decides whether the load-older
					// header is shown.
					adapter.list = result.list;
					adapter.showHead = result.hasMore;
					notifyDataSetChanged();

					// The progress view is removed from its parent once, then set to null so later
					// completions skip this step.
					if (progress != null) {
						((ViewGroup) progress.getParent()).removeView(progress);
						progress = null;
					}
				}

				@Override
				public void onLoadMoreComplete(ChatResult result) {
					// Keeps the row the user sees in place after older rows are inserted above it:
					// with first visible 1 and 20 older chats, position becomes 21 with the same
					// top offset. When this page is the last one the header disappears, so its
					// height is added to the offset.
					int position = listView.getFirstVisiblePosition() + result.list.size();

					View view = listView.getChildAt(0);
					int offset = view.getTop();

					if (adapter.showHead && !result.hasMore) {
						offset += adapter.headHeight;
					}

					adapter.list.addAll(0, result.list);
					adapter.showHead = result.hasMore;

					notifyDataSetChanged();
					listView.setSelectionFromTop(position, offset);

					isLoading = false;
				}

				@Override
				public void onFailed(String error) {
					ToastUtil.showErrorToast(error);
					isLoading = false;
				}
			});
		}
		imgroupListTask.start();
	}

	private void startImgroupPostTask(final Chat chat, ImgroupPostTask.ImgroupPostRequest request) {
		// The chat is shown at the bottom before the upload starts; the same object is filled in
		// when the server answers.
		if (adapter.list == null) {
			adapter.list = new ArrayList<Chat>();
		}
		adapter.list.add(chat);
		notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);

		new ImgroupPostTask(this, request, new AbsTask.OnTaskCompleteListener<Chat>() {
			@Override
			public void onComplete(Chat result) {
				// Server values overwrite the local ones in place, so the existing row turns into
				// the sent message.
				chat.id = result.id;
				chat.time = result.time;
				chat.type = result.type;
				chat.user = result.user;
				chat.content = result.content;
				chat.switch_type = result.switch_type;
				chat.audio_seconds = result.audio_seconds;
				chat.success = true;

				switch (result.type) {
				case 2:
					if (chat.temp != null && chat.temp.exists()) {
						// Copies the local photo to the file path derived from the returned
						// content URL.
						FileUtil.copyFile(chat.temp, new File(FileUtil.urlToFilename(chat.content)));
					}
					break;
				case 3:
					if (chat.temp != null && chat.temp.exists()) {
						// If the temp recording is the one currently playing, the player's
						// reference is moved to the server content.
						if (chat.temp.getPath().equals(adapter.audioPlayManager.playingAudio)) {
							adapter.audioPlayManager.playingAudio = chat.content;
						}
					}
					break;
				case 4:
					if (result.switch_type != null && result.switch_type.length() > 0) {
						if (result.switch_type.equals("on")) {
							bg.setBackgroundColor(0);
							PreferencesUtil.writeBooleanPreferences("light_switchgroup" + imGroup.id, true);
						} else {
							bg.setBackgroundColor(color);
							PreferencesUtil.writeBooleanPreferences("light_switchgroup" + imGroup.id, false);
						}
					}
					break;
				}

				notifyDataSetChanged();

				if (chat.temp != null && chat.temp.exists()) {
					// The temp file is only scheduled for deletion when the process exits.
					chat.temp.deleteOnExit();
				}
			}
		}).start();
	}

	private void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		// After any data change, image loading is also resumed for the rows on screen.
		adapter.unlockloadingImageThread(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
	}

	private static final class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered through this activity, so its context is the activity;
			// only broadcasts naming the open group start a poll.
			ChatGroupActivity activity = (ChatGroupActivity) context;

			ImGroup g = (ImGroup) intent.getSerializableExtra("imGroup");
			if (g.id.equals(activity.imGroup.id)) {
				activity.startNewMessageTask();
			}

		}
	}

	private void changeLightSwitch(List<Chat> result) {
		String switch_type = null;

		// The last light-switch chat in the batch wins; "off" then "on" leaves the light on.
		for (Chat item : result) {
			if (item.type == 4) {
				switch_type = item.switch_type;
			}
		}

		if (switch_type != null && switch_type.length() > 0) {
			if (switch_type.equals("on")) {
				bg.setBackgroundColor(0);
				PreferencesUtil.writeBooleanPreferences("light_switchgroup" + imGroup.id, true);
			} else {
				bg.setBackgroundColor(color);
				PreferencesUtil.writeBooleanPreferences("light_switchgroup" + imGroup.id, false);
			}
		}
	}

	/**
	 * The same singleton connection is used both to bind and to unbind.
	 */
	private ServiceConnection conn = WeimiServiceConnection.getInstance();

	private NewMessageReceiver receiver = new NewMessageReceiver();

	/**
	 * Receives the "chat" action, registered only while resumed.
	 */
	private IntentFilter filter = new IntentFilter("chat");

	private void initBroadCastReceiver() {
		setChatId(imGroup.id);
		registerReceiver(receiver, filter);
	}

	private void stopBroadCastReceiver() {
		setChatId("");
		unregisterReceiver(receiver);
	}

	private void setChatId(String id) {
		// Reads the service's bean, sets group_id and writes it back. The id is set to this group
		// on resume and to "" on pause; a RemoteException is only printed.
		WeimiAIDL weimiAIDL = WeimiServiceConnection.weimiAIDL;
		if (weimiAIDL != null) {
			try {
				AidlBean bean = weimiAIDL.getBean();
				bean.group_id = id;
				weimiAIDL.setBean(bean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
