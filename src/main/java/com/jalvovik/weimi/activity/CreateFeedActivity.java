/*
 * Screen for writing a post about one person, handed in as the serializable "man" extra, with
 * text, an optional photo, an optional voice clip and a visibility choice. Everything the user
 * picks is gathered in one shared request object, which the submit flow completes and passes to a
 * create task. The listeners set in initListeners fill that request: the recording view, the photo
 * manager callback and the visibility buttons. Submitting takes two steps: the right button opens
 * a relationship context menu, and choosing an item starts the task. The saved state round-trips
 * the request and the person, and on restore the matching controls are rebuilt from it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class CreateFeedActivity extends AbsActivity {
	private PhotoManager photoManager = PhotoManager.getInstance(this);
	private EditText contentText;
	private ImageView btn_photo;
	/**
	 * Visibility buttons btn1..btn3. Each tag holds its visibility code, assigned in initListeners
	 * as 1, 2 and 0 in that order.
	 */
	private TextView[] purviewViews = new TextView[3];
	/**
	 * currentView is always one of purviewViews, the selected visibility button; its tag is read
	 * back when saving and submitting.
	 */
	private View currentView, btn_right, imgArrow, btnAsk, btnLay, btnRecord, recordDelView, recordOverPopdownView, recordPlayView, recordLvJingView;
	private TextView recordOverTimeView, txtNotice;
	private Man man;
	private ManBaoliaoCreateTask task;
	/**
	 * Starts with every field null and visibility 0, and is filled in as the user acts. On restore
	 * it is replaced by the deserialized copy.
	 */
	private ManBaoliaoCreateTask.ManBaoliaoCreateRequest request = new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(null, null, null, null, 0);
	private AudioRecordView recordView;
	private AudioPlayManager audioPlayManager = new AudioPlayManager();
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_feed);
		init();
		initListeners();
	}

	/**
	 * Looks up the views and reads the person from the intent, so getSerializableExtra("man") must
	 * be present before the hint line dereferences man.name. It also builds the playback popup and
	 * registers the two buttons that open context menus.
	 */
	private void init() {
		purviewViews[0] = (TextView) findViewById(R.id.btn1);
		purviewViews[1] = (TextView) findViewById(R.id.btn2);
		purviewViews[2] = (TextView) findViewById(R.id.btn3);
		contentText = (EditText) findViewById(R.id.baoliao_content);
		btn_photo = (ImageView) findViewById(R.id.btn_photo);
		btn_right = findViewById(R.id.btn_right);
		imgArrow = findViewById(R.id.img_arrow);
		btnAsk = findViewById(R.id.btn_ask);
		txtNotice = (TextView) findViewById(R.id.txtNotice);
		btnLay = findViewById(R.id.btnLay);
		btnRecord = findViewById(R.id.btn_record);
		recordOverTimeView = (TextView) findViewById(R.id.record_over_time);
		recordOverPopdownView = findViewById(R.id.record_over_popdown);
		recordDelView = findViewById(R.id.record_del);
		recordView = (AudioRecordView) findViewById(R.id.recordView);
		man = (Man) getIntent().getSerializableExtra("man");

		currentView = purviewViews[0];
		currentView.setSelected(true);
		// At this point the views have not been laid out, so left and width are still 0; the
		// pre-draw listener in initListeners repeats this once real positions exist.
		moveArrow(currentView);

		View view = View.inflate(this, R.layout.pop_voice_play, null);
		recordPlayView = view.findViewById(R.id.record_play);
		recordLvJingView = view.findViewById(R.id.record_lvjing);

		float dpi = getResources().getDisplayMetrics().density;
		// The popup size is given in dp and converted with the screen density; for example at
		// density 2 it is 300 by 160 pixels.
		popupWindow = new PopupWindow(view, (int) (150 * dpi), (int) (80 * dpi));
		// An empty background is set because a PopupWindow without a background does not dismiss
		// on outside touches on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		contentText.setHint("关于 " + man.name + " 的爆料");

		registerForContextMenu(btn_photo);
		registerForContextMenu(btn_right);
	}

	private void initListeners() {
		// One shared click handler for every button, dispatched by view id. It keeps its own
		// state: whether a generated question has already replaced the text.
		View.OnClickListener listener = new View.OnClickListener() {
			private boolean asked;
			private Random random = new Random();

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ask:
					// With an empty text field the question is inserted at once. Over typed text
					// it first asks for confirmation, and only the first time; after a question
					// was inserted, later presses replace the text without asking.
					if (contentText.getText().length() == 0) {
						setRandomAsk();
					} else if (!asked) {
						// The confirming label sits on the negative button and the cancelling one
						// on the positive button, so the negative callback is the one that inserts
						// the question.
						Dialog dialog = new AlertDialog.Builder(CreateFeedActivity.this).setMessage("提问会自动生成一个关于他的问题,替换你已经输入的内容,是否确认").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setRandomAsk();
							}

						}).setPositiveButton("取消", null).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						setRandomAsk();
					}
					break;
				case R.id.btn_photo:
					v.showContextMenu();
					break;
				case R.id.btn_right:
					String content = contentText.getText().toString().trim();
					// Empty or whitespace-only content is rejected before the relationship menu
					// opens. onContextItemSelected checks it again, because that is where
					// submission actually starts.
					if (content.length() == 0) {
						ToastUtil.showErrorToast("请填写爆料内容");
						return;
					}
					v.showContextMenu();
					break;
				case R.id.btn1:
				case R.id.btn2:
				case R.id.btn3:
					// All three lose bold first, and then the loop selects only the tapped one. So
					// exactly one button stays selected and bold, and request.purview follows its
					// tag.
					purviewViews[0].getPaint().setFakeBoldText(false);
					purviewViews[1].getPaint().setFakeBoldText(false);
					purviewViews[2].getPaint().setFakeBoldText(false);
					for (int i = 0; i < purviewViews.length; i++) {
						if (purviewViews[i] == v) {
							purviewViews[i].setSelected(true);
							purviewViews[i].getPaint().setFakeBoldText(true);
							switch (i) {
							case 0:
								txtNotice.setText("匿名发布,别人看不到妳是谁,但能看到妳发布的内容");
								break;
							case 1:
								txtNotice.setText("私密发布,只有妳的姐妹们才能查看妳发布的内容");
								break;
							case 2:
								txtNotice.setText("公开发布,所有人都能看到妳发布的内容和妳是谁");
								break;
							}
							request.purview = ((Integer) purviewViews[i].getTag()).intValue();
							currentView = v;
							moveArrow(v);
						} else {
							purviewViews[i].setSelected(false);
						}
					}
					break;
				case R.id.btn_record:
					// Clicks only open the play/filter popup once a recording exists (tag true).
					// Without one, the same press goes to the touch listener, which records.
					if (v.getTag() != null && (Boolean) v.getTag()) {
						// The x offset centers the popup under the button; for example a 400px
						// button and a 300px popup give (400 - 300) / 2 = 50.
						popupWindow.showAsDropDown(btnRecord, (btnRecord.getWidth() - popupWindow.getWidth()) / 2, 0);
					}
					break;
				case R.id.record_play:
					popupWindow.dismiss();
					// This toggles playback of the stored clip; audioPlayListener drives the
					// elapsed-seconds display while it plays.
					audioPlayManager.playOrStop(request.audio.getPath(), audioPlayListener);
					break;
				case R.id.record_lvjing:
					popupWindow.dismiss();
					Dialog dialog = new AlertDialog.Builder(CreateFeedActivity.this).setMessage("即将推出更多滤镜插件,敬请期待~").setPositiveButton("确定", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				case R.id.record_del:
					Dialog d = new AlertDialog.Builder(CreateFeedActivity.this).setTitle("确认要删除？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting removes the file from disk and resets every recording field
							// and view back to the empty state. Resetting the tag to false lets
							// the next touch start a new recording.
							if (request.audio != null) {
								request.audio.delete();
								request.audio = null;
								request.audio_seconds = 0;
								btnRecord.setBackgroundResource(R.drawable.record);
								recordDelView.setVisibility(View.GONE);
								recordOverTimeView.setVisibility(View.GONE);
								recordOverPopdownView.setVisibility(View.GONE);
								btnRecord.setTag(false);
							}
						}
					}).setNegativeButton("取消", null).create();
					d.setCanceledOnTouchOutside(true);
					d.show();
					break;
				}
			}

			private void setRandomAsk() {
				if (WeimiApplication.questions != null && WeimiApplication.questions.length > 0) {
					// Picks a random stored question and substitutes the person's name for the
					// "$姓名$" placeholder. Nothing happens if no questions are loaded.
					contentText.setText(WeimiApplication.questions[random.nextInt(WeimiApplication.questions.length)].replace("$姓名$", man.name));
					asked = true;
				}
			}
		};
		btnRecord.setOnClickListener(listener);
		btn_right.setOnClickListener(listener);
		btn_photo.setOnClickListener(listener);
		btnAsk.setOnClickListener(listener);
		recordDelView.setOnClickListener(listener);
		recordPlayView.setOnClickListener(listener);
		recordLvJingView.setOnClickListener(listener);
		// Maps the three visibility buttons, in order, to the codes sent in request.purview.
		final int[] purviews = new int[] { 1, 2, 0 };
		for (int i = 0, len = purviewViews.length; i < len; i++) {
			purviewViews[i].setTag(purviews[i]);
			purviewViews[i].setOnClickListener(listener);
		}

		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new recording starts only when none is held, so a finished clip cannot be
					// overwritten by pressing again.
					if (v.getTag() == null || (Boolean) v.getTag() == false) {
						recordView.recordStart();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					recordView.recordFinish();
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap that follows.
				return false;
			}
		});

		recordView.setAudioRecordListener(new AudioRecordManager.AudioRecordListener() {
			@Override
			public void onRecordComplete(File audio, float audio_seconds) {
				// The duration is truncated to whole seconds for display; for example 4.7 seconds
				// shows as 4''.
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

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File file) {
				// A null file leaves the previous attachment and thumbnail in place.
				if (file != null) {
					request.attachment = file;
					AsyncImageManager.loadFromSdcard(btn_photo, file.getPath());
				}
			}
		});

		purviewViews[0].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removes itself so it runs only once. Returning false skips this frame's draw,
				// because the arrow margin has just changed and a relayout is pending.
				purviewViews[0].getViewTreeObserver().removeOnPreDrawListener(this);
				moveArrow(currentView);
				return false;
			}
		});

		btnLay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				btnLay.getViewTreeObserver().removeOnPreDrawListener(this);
				int width = btnLay.getWidth(), length;
				// Three square buttons share the row, with four gaps each as wide as the left
				// padding. For example, width 720 and padding 24 give (720 - 96) / 3 = 208 pixels
				// per side, and the row height becomes 208 plus both paddings.
				length = (width - btnLay.getPaddingLeft() * 4) / 3;
				length += btnLay.getPaddingLeft() + btnLay.getPaddingRight();
				btnLay.getLayoutParams().height = length;
				btnLay.requestLayout();
				length = (width - btnLay.getPaddingLeft() * 4) / 3;
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn_photo.getLayoutParams();
				lp.height = length;
				lp.width = length;
				btn_photo.requestLayout();
				lp = (ViewGroup.MarginLayoutParams) btnAsk.getLayoutParams();
				lp.height = length;
				lp.width = length;
				btnAsk.requestLayout();
				lp = (ViewGroup.MarginLayoutParams) btnRecord.getLayoutParams();
				lp.height = length;
				lp.width = length;
				btnRecord.requestLayout();
				return false;
			}
		});
	}

	/**
	 * The task is built once, around the current request object, and later calls only start it
	 * again.
	 */
	private void startManBaoliaoCreateTask() {
		if (task == null) {
			task = new ManBaoliaoCreateTask(this, request, new AbsTask.OnTaskCompleteListener<Feed>() {
				@Override
				public void onComplete(Feed result) {
					ToastUtil.showOkToast("发布成功");
					Intent intent = new Intent(CreateFeedActivity.this, FeedDetailActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", 0);
					intent.putExtra("feed", result);
					startActivity(intent);
					ManFeedListActivity activity = WeimiApplication.getActivity(ManFeedListActivity.class);
					if (activity != null) {
						activity.feed_created(result);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		task.start();
	}

	private void moveArrow(View view) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imgArrow.getLayoutParams();
		// For example, left 0, width 200 and arrow width 20 give a left margin of 0 + 180 / 2 =
		// 90.
		lp.leftMargin = view.getLeft() + (view.getWidth() - imgArrow.getWidth()) / 2;
		imgArrow.requestLayout();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		man = (Man) savedInstanceState.getSerializable("man");
		request = (ManBaoliaoCreateTask.ManBaoliaoCreateRequest) savedInstanceState.getSerializable("request");
		for (int i = 0, len = purviewViews.length; i < len; i++) {
			purviewViews[i].setSelected(false);
			if (((Integer) purviewViews[i].getTag()).intValue() == request.purview) {
				currentView = purviewViews[i];
				currentView.setSelected(true);
			}
		}
		// Clicking again replays the selection handler, so the notice text, bold state and arrow
		// match the restored visibility.
		currentView.performClick();
		contentText.setText(request.content);
		if (request.attachment != null) {
			AsyncImageManager.loadFromSdcard(btn_photo, request.attachment.getPath());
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
		// The text field and the selected visibility live in views rather than in the request, so
		// they are copied in before it is serialized.
		request.content = contentText.getText().toString();
		request.purview = ((Integer) currentView.getTag()).intValue();
		outState.putSerializable("request", request);
		outState.putSerializable("man", man);
	}

	@Override
	protected void onDestroy() {
		// The photo callback is cleared and playback and recording are stopped, so none of them
		// reaches this activity's views after it is destroyed.
		photoManager.setOnGetPhotoListener(null);
		audioPlayManager.stop();
		recordView.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; successful ones go to the PhotoManager step
		// that matches the request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PhotoManager.TAKE_PICTURE:
				this.photoManager.take_picture_finish(data);
				break;
			case PhotoManager.ALBUM_PICTURE:
				this.photoManager.album_picture_finish(data);
				break;
			case PhotoManager.CUT_PICTURE:
				this.photoManager.cut_picture_finish(data);
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0 holds the photo source choices (0 camera, 1 album). Group 1 holds nine
		// relationship choices with ids 0 to 8, and onContextItemSelected branches on these ids.
		switch (v.getId()) {
		case R.id.btn_photo:
			menu.setHeaderTitle("请选择");
			menu.add(0, 0, 0, "拍照");
			menu.add(0, 1, 0, "相册");
			break;
		case R.id.btn_right:
			menu.setHeaderTitle("请选择你与该男人的关系");
			menu.add(1, 0, 0, "路人");
			menu.add(1, 1, 0, "粉丝");
			menu.add(1, 2, 0, "朋友");
			menu.add(1, 3, 0, "同学");
			menu.add(1, 4, 0, "同事");
			menu.add(1, 5, 0, "前任");
			menu.add(1, 6, 0, "现任");
			menu.add(1, 7, 0, "暗恋");
			menu.add(1, 8, 0, "其他");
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
			return true;
		case 1:
			String content = contentText.getText().toString().trim();
			if (content.length() == 0) {
				ToastUtil.showErrorToast("请填写爆料内容");
				return true;
			}
			// Only ids 0 to 7 are stored. The last item, id 8, leaves relationship at whatever
			// value it already had.
			if (item.getItemId() < 8) {
				request.relationship = String.valueOf(item.getItemId());
			}
			request.content = content;
			request.man_id = man.id;
			request.purview = ((Integer) currentView.getTag()).intValue();
			startManBaoliaoCreateTask();
			break;
		}
		return true;
	}

	private AudioPlayManager.AudioPlayListener audioPlayListener = new AudioPlayManager.AudioPlayListener() {

		private Timer timer;

		@Override
		public void onPlayStart() {
			// The Timer fires every 1000 ms on a background thread, so each tick posts the display
			// update to the view's UI thread instead of touching the view itself.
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
			// Resets the shared counter for the next playback, puts the full duration text back
			// and stops the ticks.
			second = 0;
			recordOverTimeView.setText((int) request.audio_seconds + "''");
			timer.cancel();
		}
	};

	/**
	 * Seconds shown during playback, shared by the listener and the runnable.
	 */
	private int second = 0;

	private Runnable audioPlayRunnable = new Runnable() {
		@Override
		public void run() {
			recordOverTimeView.setText(second + "''");
			// The counter stops at the truncated clip length; for example, a 3.6-second clip
			// displays 0'', 1'', 2'', 3'' and then stays at 3''.
			if (second < (int) request.audio_seconds) {
				second++;
			}
		}
	};

}
