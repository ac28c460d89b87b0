/*
 * Chat input bar combining a sticker-aware text field, a sticker panel, send and photo buttons,
 * and a switch between text and voice input. Typed text, chosen stickers and finished voice
 * recordings reach the host through OnSubmitListener. Before the voice button is touched the host
 * must supply the AudioRecordView with setRecordView and the prompt label with setTxtPrompt,
 * because the touch handler drives recording through them. The send button replaces the switch
 * button whenever the field holds text, and a press on the voice button starts recording while
 * releasing inside it sends and releasing outside it discards.
 */
package com.jalvovik.weimi.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.util.FileUtil;
import com.ywqc.show.core.StickerInfo;
import com.ywqc.show.sdk.StickerButton;
import com.ywqc.show.sdk.StickerEditText;
import com.ywqc.show.sdk.StickerInputView;

import java.io.File;

public final class ChatInputView extends LinearLayout {

	public StickerEditText editText;
	private StickerButton btn_face;
	public StickerInputView stickerInputView;
	public TextView btn_send;
	public View btn_photo;
	public View btn_switch;
	public TextView btn_voice;
	private AudioRecordView recordView;
	public TextView txtPrompt;

	private OnSubmitListener onSubmitListener;
	
	public boolean keepInputOpen;

	public ChatInputView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatInputView(Context context) {
		super(context);
		init();
	}

	/**
	 * Back closes an open sticker panel and consumes the key; with the panel closed it returns
	 * false without calling super, and other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)// 拦截返回键，优先关闭表情输入框
		{
			if (stickerInputView.isPopup()) {
				stickerInputView.dismiss();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFFFFFFF);

		LayoutInflater.from(getContext()).inflate(R.layout.view_chat_input,
				this, true);

		// The field uses the platform id android.R.id.edit, which is the id the click switch below
		// matches.
		editText = (StickerEditText) findViewById(android.R.id.edit);

		btn_face = (StickerButton) findViewById(R.id.btn_face);
		stickerInputView = (StickerInputView) findViewById(R.id.stickerInputView);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_photo = findViewById(R.id.btn_photo);
		btn_voice = (TextView) findViewById(R.id.btn_voice);
		btn_switch = findViewById(R.id.btn_switch);

		// 关联表情控件
		btn_face.setStickerInputView(stickerInputView);// 关联表情显示控件
		stickerInputView.setRootView(this);// 设置最外层控件
		stickerInputView.setStickerEditText(editText);// 设置关联表情输入框
		stickerInputView.setStickerButton(btn_face);// 设置关联表情按钮

		((Activity) getContext()).registerForContextMenu(btn_photo);

		initListeners();
	}
	
	/**
	 * Every height change after the first layout, where oldh is 0, tells the host, e.g. when the
	 * keyboard or sticker panel resizes the bar.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(oldh != 0 && onSubmitListener != null){
			onSubmitListener.onFaceOpenOrClose();
		} 
	}

	private void initListeners() {
		stickerInputView.setStickerInputListener(new StickerInputView.StickerInputListener() {
			@Override
			public void didSelectSticker(StickerInfo sticker) {// 选择了某个默认表情，即发送
				if (onSubmitListener != null)
					onSubmitListener.onSubmit(sticker);
			}
		});

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// Tapping the text field closes the sticker panel and notifies the host.
				case android.R.id.edit:
					if (stickerInputView.isPopup()) {
						stickerInputView.dismiss();
					}
					if (onSubmitListener != null)
						onSubmitListener.onFaceOpenOrClose();
					break;
				case R.id.btn_send:// 发送文字
					// The field is cleared only when a listener took the text; empty text is hard
					// to send since the send button is hidden while the field is empty.
					if (onSubmitListener != null) {
						onSubmitListener.onSubmit(editText.getText()
								.toString());
						editText.setText(null);
					}

					break;
				case R.id.btn_switch:
					// Toggles text mode and voice mode by swapping the field and sticker button
					// for the voice button; entering voice mode also hides the soft keyboard.
					if (editText.getVisibility() == View.VISIBLE) {
						editText.setVisibility(View.GONE);
						btn_face.setVisibility(View.GONE);
						btn_voice.setVisibility(View.VISIBLE);
						btn_switch.setBackgroundResource(R.drawable.selector_btn_key);

						InputMethodManager imm = (InputMethodManager) WeimiApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(),
								0);
					} else {
						editText.setVisibility(View.VISIBLE);
						btn_face.setVisibility(View.VISIBLE);
						btn_voice.setVisibility(View.GONE);
						btn_switch.setBackgroundResource(R.drawable.chat_voice);
					}
					break;
				case R.id.btn_photo:
					btn_photo.showContextMenu();
					break;
				}
			}
		};

		btn_send.setOnClickListener(onClickListener);
		btn_photo.setOnClickListener(onClickListener);
		btn_switch.setOnClickListener(onClickListener);
		editText.setOnClickListener(onClickListener);

		btn_voice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// txtPrompt and recordView are used here without null checks, so setTxtPrompt
					// and setRecordView must have been called before any press.
					txtPrompt.setVisibility(View.VISIBLE);
					recordView.recordStart();
					break;
				case MotionEvent.ACTION_UP:
					if (txtPrompt != null) {
						txtPrompt.setVisibility(View.GONE);
					}

					// 判断手指松开的位置是否在语音录制按钮的范围内
					float upX = event.getX();
					// Touch coordinates are local to the button and must be strictly inside it:
					// with a 300x100 button, release at (150, 50) sends and release at (150, -20)
					// after sliding up cancels.
					float upY = event.getY();
					if (upX > 0 && upX < v.getWidth() && upY > 0
							&& upY < v.getHeight()) {// 松开手真正发送
						recordView.recordFinish();
					} else {// 向上滑动后松开手取消发送
						recordView.cancel();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					if (txtPrompt != null) {
						// While the finger moves, the prompt text and selected state tell the user
						// whether release will send or cancel, and the pressed look follows the
						// same test.
						if (x > 0 && x < v.getWidth() && y > 0
								&& y < v.getHeight()) {
							txtPrompt.setText("手指上划   取消发送");
							txtPrompt.setSelected(false);
							v.setPressed(true);
						} else {
							txtPrompt.setText("松开手指   取消发送");
							txtPrompt.setSelected(true);
							v.setPressed(false);
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (txtPrompt != null) {
						txtPrompt.setVisibility(View.GONE);
					}
					recordView.cancel();
					break;
				}
				// Returning false lets the button's own touch handling run after this one.
				return false;
			}

		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text shows send in place of switch, so the two are never visible
				// together from this watcher.
				if (s.length() > 0) {
					btn_send.setVisibility(View.VISIBLE);
					btn_switch.setVisibility(View.GONE);
				} else {
					btn_send.setVisibility(View.GONE);
					btn_switch.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setRecordView(AudioRecordView recordView) {
		this.recordView = recordView;
		// Installs its own listener on the record view, replacing any set before; only completion
		// is acted on.
		this.recordView.setAudioRecordListener(new AudioRecordManager.AudioRecordListener() {

			@Override
			public void onRecordComplete(File audio, float audio_seconds) {
				if (onSubmitListener != null) {
					// 将音频文件复制到应用缓存目录
					File file = new File(WeimiApplication.getCachePath() + "/"
							+ System.currentTimeMillis() + ".amr");
					FileUtil.copyFile(audio, file);

					onSubmitListener.onSubmit(file, audio_seconds);
				}
			}

		});
	}

	public void setTxtPrompt(TextView txtPrompt) {
		this.txtPrompt = txtPrompt;
	}

	public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
		this.onSubmitListener = onSubmitListener;
	}

	/**
	 * Host callbacks; onFaceOpenOrClose fires on taps on the text field and on height changes of
	 * this view.
	 */
	public interface OnSubmitListener {
		void onSubmit(StickerInfo sticker);

		void onSubmit(String text);

		void onSubmit(File audio, float duration);
		
		void onFaceOpenOrClose();
	}

}
