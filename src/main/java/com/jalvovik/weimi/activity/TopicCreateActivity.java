/*
 * Collects a new discussion topic for a board and submits it. The draft holds a title, content, an
 * optional nickname, one photo, one voice recording and an optional linked Man, all kept in a
 * single TopicCreateRequest. onCreate builds the views and the request, then wires listeners that
 * fill the request as the user works. The request is saved and restored with the instance state,
 * and it is sent through TopicCreateTask. On success the created Topic goes back to the caller
 * through setResult and the activity finishes. btnRecord's Boolean tag records whether a recording
 * exists, which decides whether a touch starts recording or a click opens the playback popup.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.topic.TopicCreateTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;
import com.jalvovik.weimi.view.FaceView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class TopicCreateActivity extends AbsActivity {

	/**
	 * Created on the first submit and reused for later attempts, so a retry runs the same task
	 * against the same request object.
	 */
	private TopicCreateTask task;
	/**
	 * The one draft that every listener writes into; onRestoreInstanceState replaces it wholesale
	 * with the saved copy.
	 */
	private TopicCreateTask.TopicCreateRequest request;
	private TopickBoard board;
	private User session;
	
	private EditText title, content, nick;

	private AudioRecordView recordView;
	private View recordOverPopdownView, recordDelView, btnLay, imgView,
			recordPlayView, recordLvJingView, man_del;
	private TextView recordOverTimeView;
	private ProgressBar progressBar;
	/**
	 * Playback counter in whole seconds. audioPlayRunnable advances it and onPlayComplete resets
	 * it to 0.
	 */
	private int second = 0;

	private FaceView faceView;
	private ImageView imageView, btn_man;
	private View btnRecord;

	private Dialog dialog;
	private PopupWindow popupWindow;
	private PhotoManager photoManager;
	private AudioPlayManager audioPlayManager;

	public TopicCreateActivity() {
		photoManager = PhotoManager.getInstance(this);
		audioPlayManager = new AudioPlayManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_create);
		init();
		initListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick or photo leaves the request and views as
		// they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 10000 is the request code used when btn_man opens ManSearchActivity. The picked
				// Man is stored as a tag keyed by btn_man's own id, so the next click opens that
				// Man's feed instead of the search.
				case 10000:
					Man man = (Man) data.getSerializableExtra("man");
					if (man != null) {
						request.man_id = man.id;
						btn_man.setTag(btn_man.getId(), man);
						AsyncImageManager.downloadAsync(btn_man, man.avatar);
						man_del.setVisibility(View.VISIBLE);
					}
					break;
				// The photo request codes belong to the camera and album flows started from the
				// context menu, and each result goes back to PhotoManager.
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

	/**
	 * The launching intent must carry a "board" extra, because board.id is read below without a
	 * null check.
	 */
	private void init() {
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		nick = (EditText) findViewById(R.id.nick);
		imageView = (ImageView) findViewById(R.id.file);
		faceView = (FaceView) findViewById(R.id.faceView);
		btn_man = (ImageView) findViewById(R.id.btn_man);
		btnRecord = findViewById(R.id.btn_record);
		btnLay = findViewById(R.id.btnLay);
		// Same R.id.file view as imageView. This reference is used for the click listener and the
		// context-menu registration.
		imgView = findViewById(R.id.file);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setMax(60);
		recordOverTimeView = (TextView) findViewById(R.id.record_over_time);
		recordOverPopdownView = findViewById(R.id.record_over_popdown);
		recordDelView = findViewById(R.id.record_del);
		recordPlayView = findViewById(R.id.record_play);
		recordLvJingView = findViewById(R.id.record_lvjing);
		recordView = (AudioRecordView) findViewById(R.id.recordView);
		man_del = findViewById(R.id.man_del);
		session = SessionUtil.getPreferencesUser();
		board = (TopickBoard) getIntent().getSerializableExtra("board");
		// When the stored user already has a topic nickname, the field is hidden and submit uses
		// session.topicnick instead.
		if (session != null && session.topicnick != null && session.topicnick.length() > 0) {
			nick.setVisibility(View.GONE);
		}

		request = new TopicCreateTask.TopicCreateRequest(board.id, null, null, null, null, null, 0.0f);

		// recordPlayView and recordLvJingView are reassigned here to the buttons inside the
		// playback popup. The click listeners attached later therefore go to the popup's buttons,
		// not the activity layout's.
		View view = View.inflate(this, R.layout.pop_voice_play, null);
		recordPlayView = view.findViewById(R.id.record_play);
		recordLvJingView = view.findViewById(R.id.record_lvjing);
		float dpi = getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted with the display density. At density 2.0 the popup
		// is 300 by 160 pixels.
		popupWindow = new PopupWindow(view, (int) (150 * dpi), (int) (80 * dpi));
		// A background drawable plus outside-touchable lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		registerForContextMenu(imgView);
	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_right:
					case R.id.submit:
						String t = title.getText().toString().trim();
						String c = content.getText().toString().trim();
						String n = nick.getText().toString().trim();
						// Checks run in order on trimmed text: title 1 to 50 characters, content
						// at least 5, then a nickname only if its field is shown. A title of "   "
						// trims to length 0 and fails the first check.
						if (t.length() == 0 || t.length() > 50) {
							ToastUtil.showToast("标题1-50个字", ToastUtil.TOAST_TYPE_ERROR);
						} else if (c.length() < 5) {
							ToastUtil.showToast("内容至少5个字", ToastUtil.TOAST_TYPE_ERROR);
						} else if (nick.getVisibility() == View.VISIBLE && n.length() == 0) {
							ToastUtil.showToast("要设置下在讨论区使用的昵称哦", ToastUtil.TOAST_TYPE_ERROR);
							nick.requestFocusFromTouch();
						} else {
							// A hidden nick field means init found a non-empty session.topicnick,
							// so session is non-null here.
							if (nick.getVisibility() != View.VISIBLE) {
								n = session.topicnick;
							}
							request.title = t;
							request.content = c;
							request.topicnick = n;
							startTopicCreateTask();
						}
						break;
					case R.id.btn_record:
						// The tag is null before any recording, true after onRecordComplete and
						// false after a delete. Only true lets the playback popup open.
						if (v.getTag() == null || (Boolean) v.getTag() == false) {
							// 还没有录音时不弹出播放菜单
							break;
						}
						// The x offset centres the popup under the button. A 400 px button with a
						// 300 px popup gives (400 - 300) / 2 = 50.
						popupWindow.showAsDropDown(btnRecord, (btnRecord.getWidth() - popupWindow.getWidth()) / 2, 0);
						break;
					case R.id.record_del: {
						Dialog dialog = new AlertDialog.Builder(TopicCreateActivity.this).setTitle("确认要删除？")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes the file and returns the record button and its
										// labels to the no-recording state. The false tag lets the
										// next touch start recording again.
										if (request.audio != null) {
											request.audio.delete();
											request.audio = null;
											request.audio_seconds = 0.0f;
											btnRecord.setBackgroundResource(R.drawable.record);
											recordDelView.setVisibility(View.GONE);
											recordOverTimeView.setVisibility(View.GONE);
											recordOverPopdownView.setVisibility(View.GONE);
											btnRecord.setTag(false);
										}
									}
								}).setNegativeButton("取消", null).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						break;
					}
					case R.id.content: {
						faceView.hideFace();
						break;
					}
					case R.id.file: {
						v.showContextMenu();
						break;
					}
					case R.id.btn_man:
						// The tag key is btn_man's id. No tag means no Man is linked yet, so a
						// search is started for a result.
						if (v.getTag(btn_man.getId()) == null) {
							Intent intent = new Intent(TopicCreateActivity.this, ManSearchActivity.class);
							intent.putExtra("type", "select");
							startActivityForResult(intent, 10000);
						} else if (v.getTag(btn_man.getId()) instanceof Man) {
							Intent intent = new Intent(TopicCreateActivity.this, ManFeedListActivity.class);
							intent.putExtra("man", (Man) v.getTag(btn_man.getId()));
							startActivity(intent);
						}
						break;
					case R.id.man_del: {
						Dialog dialog = new AlertDialog.Builder(TopicCreateActivity.this).setTitle("确认要删除？")
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										btn_man.setImageDrawable(null);
										man_del.setVisibility(View.GONE);
										// Clearing the id and the tag together keeps the request
										// and the button in step, and the next click starts a new
										// search.
										request.man_id = null;
										btn_man.setTag(btn_man.getId(), null);
									}
								}).setNegativeButton("取消", null).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						break;
					}

					case R.id.record_play:
						popupWindow.dismiss();
						// This popup opens only when the tag is true, which comes with
						// request.audio being set. Playback start and end events go to
						// audioPlayListener.
						audioPlayManager.playOrStop(request.audio.getPath(), audioPlayListener);
						break;

					case R.id.record_lvjing:
						popupWindow.dismiss();
						Dialog dialog = new AlertDialog.Builder(TopicCreateActivity.this)
								.setMessage("即将推出更多滤镜插件,敬请期待~").setPositiveButton("确定", null).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						break;
				}
			}
		};
		findViewById(R.id.btn_right).setOnClickListener(onClickListener);
		findViewById(R.id.submit).setOnClickListener(onClickListener);
		btn_man.setOnClickListener(onClickListener);
		btnRecord.setOnClickListener(onClickListener);
		content.setOnClickListener(onClickListener);
		imgView.setOnClickListener(onClickListener);
		recordDelView.setOnClickListener(onClickListener);
		recordPlayView.setOnClickListener(onClickListener);
		recordLvJingView.setOnClickListener(onClickListener);
		man_del.setOnClickListener(onClickListener);
		
		// ACTION_DOWN starts recording only when none exists yet. ACTION_UP or ACTION_CANCEL
		// always tells recordView to finish.
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (v.getTag() == null || (Boolean) v.getTag() == false) {
							recordView.recordStart();
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						recordView.recordFinish();
						break;
				}
				// Returning false leaves the touch unconsumed, so the click listener still runs
				// for the same gesture.
				return false;
			}
		});

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File file) {
				// Only one photo is kept. The first pick is added, and every later pick overwrites
				// slot 0.
				if (file != null) {
					if (request.files.size() == 0) {
						request.files.add(file);
					} else {
						request.files.set(0, file);
					}
					AsyncImageManager.loadFromSdcard(imageView, file.getPath());
				}
			}
		});

		// Runs once, because it removes itself, after btnLay has its width. It sizes three equal
		// square slots with four paddings between and around them. With 30 px padding and a width
		// of 1080, each child is (1080 - 120) / 3 = 320 and the row height is 320 + 60 = 380.
		btnLay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				btnLay.getViewTreeObserver().removeOnPreDrawListener(this);
				int padding = DipUtil.getIntDip(15);
				int width = btnLay.getWidth();
				int childwidth = (width - padding * 4) / 3;
				int height = childwidth + padding * 2;
				ViewGroup.LayoutParams params = btnLay.getLayoutParams();
				params.height = height;
				btnLay.setLayoutParams(params);
				ViewGroup.LayoutParams imageParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
				imageParams.height = childwidth;
				imageParams.width = childwidth;
				imageView.setLayoutParams(imageParams);
				ViewGroup.LayoutParams manParams = (ViewGroup.MarginLayoutParams) btn_man.getLayoutParams();
				manParams.height = childwidth;
				manParams.width = childwidth;
				btn_man.setLayoutParams(manParams);
				ViewGroup.LayoutParams recordParams = (ViewGroup.MarginLayoutParams) btnRecord.getLayoutParams();
				recordParams.height = childwidth;
				recordParams.width = childwidth;
				btnRecord.setLayoutParams(recordParams);
				// Returning false cancels this draw pass, so the first frame is drawn with the new
				// sizes.
				return false;
			}
		});

		recordView.setAudioRecordListener(new AudioRecordManager.AudioRecordListener() {
			@Override
			public void onRecordComplete(File audio, float audio_seconds) {
				// The duration is truncated for display, so 7.8 seconds shows as 7''.
				recordOverTimeView.setText((int) audio_seconds + "''");
				recordOverTimeView.setVisibility(View.VISIBLE);
				recordDelView.setVisibility(View.VISIBLE);
				recordOverPopdownView.setVisibility(View.VISIBLE);
				btnRecord.setTag(true);
				request.audio = audio;
				request.audio_seconds = audio_seconds;
				btnRecord.setBackgroundResource(R.drawable.record_over);
			}
		});
		
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					switch (v.getId()) {
						case R.id.title:
							// Title and nick pan the window. Content resizes it and becomes the
							// face panel's target, and any focus loss clears that target.
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							break;
						case R.id.content:
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							faceView.setEditText((EditText) v);
							break;
						case R.id.nick:
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							break;
					}
				} else {
					if (faceView != null) {
						faceView.setEditText(null);
					}
				}
			}
		};
		title.setOnFocusChangeListener(onFocusChangeListener);
		content.setOnFocusChangeListener(onFocusChangeListener);
		nick.setOnFocusChangeListener(onFocusChangeListener);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the request built in init with the saved one. The photo preview and the
		// recording state are re-applied from it.
		this.request = (TopicCreateTask.TopicCreateRequest) savedInstanceState.getSerializable("request");
		if (request.files.size() > 0) {
			AsyncImageManager.loadFromSdcard(imageView, request.files.get(0).getPath());
		}
		if (request.audio != null) {
			recordOverTimeView.setText((int) request.audio_seconds + "''");
			recordOverTimeView.setVisibility(View.VISIBLE);
			recordDelView.setVisibility(View.VISIBLE);
			recordOverPopdownView.setVisibility(View.VISIBLE);
			btnRecord.setBackgroundResource(R.drawable.record_over);
			btnRecord.setTag(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Everything the request holds, including its File fields, must be Serializable for this
		// to work.
		outState.putSerializable("request", request);
	}

	@Override
	public void onBackPressed() {
		// The confirm dialog appears only when the trimmed title or content is longer than 5
		// characters. Exactly 5 characters exits directly. The dialog is built once and reused.
		if (title.getText().toString().trim().length() > 5 || content.getText().toString().trim().length() > 5) {
			if (dialog == null) {
				dialog = new AlertDialog.Builder(this).setTitle("确认要放弃这次编辑？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("否", null).create();
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the photo callback and stops playback before teardown, so neither keeps
		// acting on this activity's views.
		photoManager.setOnGetPhotoListener(null);
		audioPlayManager.stop();
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
			case R.id.file:
				menu.setHeaderTitle("请选择");
				// Group 0 with item ids 0 (camera) and 1 (album) matches the switch in
				// onContextItemSelected.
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
		}
		// Reports every item as handled, including ids this switch does not match.
		return true;
	}
	
	private void startTopicCreateTask() {
		if (task == null) {
			task = new TopicCreateTask(this, request, new AbsTask.OnTaskCompleteListener<Topic>() {
				@Override
				public void onComplete(Topic result) {
					// Uses the submitted content as the description. If the stored user had no
					// topic nickname, the one returned with the topic is saved, so the next draft
					// hides the nick field.
					result.description = request.content;
					if (session != null && (session.topicnick == null || session.topicnick.length() == 0)) {
						session.topicnick = result.user.topicnick;
						SessionUtil.writePreferencesUser(session);
					}
					setResult(RESULT_OK, new Intent().putExtra("topic", result));
					finish();
				}
			});
		}
		task.start();
	}

	/**
	 * Each onPlayStart creates a Timer that fires every 1000 ms on its own thread. Posting
	 * audioPlayRunnable through the view moves the label update onto the UI thread.
	 */
	private AudioPlayManager.AudioPlayListener audioPlayListener = new AudioPlayManager.AudioPlayListener() {
		private Timer timer;
		@Override
		public void onPlayStart() {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					recordOverTimeView.postDelayed(audioPlayRunnable, 0);
				}
			}, 0, 1000);
		}
		@Override
		public void onPlayComplete() {
			// Cancels the ticking and shows the full duration again. Resetting second makes the
			// next playback count from 0.
			second = 0;
			timer.cancel();
			recordOverTimeView.setText((int) request.audio_seconds + "''");
		}
	};
	
	private Runnable audioPlayRunnable = new Runnable() {
		@Override
		public void run() {
			recordOverTimeView.setText(second +"''");
			// The counter stops at the truncated duration. A 7.8 second clip shows 0'' to 7'' and
			// then stays at 7''.
			if (second < (int) request.audio_seconds) {
				second++;
			}
		}
	};
	
}
