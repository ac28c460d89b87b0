/*
 * A bottom input bar that combines a text field, a grid of faces, an anonymity toggle and a send
 * button, and reports taps and sends to one OnSubmitListener. Panels are hidden and shown by
 * changing this view's own bottom margin, never their visibility: the first pre-draw and the back
 * key set it to minus (gridLay + btnLay), closeFace to minus gridLay, and openFace to 0. Picking a
 * face appends its name to the edit text. Sending trims the text, reports it with the anonymity
 * flag and then clears the field.
 */
package com.jalvovik.weimi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.adapter.FaceAdapter;
import com.jalvovik.weimi.application.WeimiApplication;

import java.io.File;

public final class FaceInputView extends LinearLayout {

	/**
	 * Callbacks to the host: onOpenEdit on taps on the edit text, onOpenFace after the grid opens,
	 * and onSubmit(String, boolean) on send.
	 */
	public interface OnSubmitListener {
		void onOpenEdit();

		void onSubmit(String message, boolean needNiming);

		void onSubmit(File file2, float second);

		void onOpenFace();
	}

	public EditText editText;
	public GridView gridView;
	public View btn_face;
	public View btn_niming;
	public View gridLay;
	private OnSubmitListener onSubmitListener;
	public View btnLay;
	public FaceAdapter adapter;
	/**
	 * When true, sending leaves the soft keyboard up; otherwise send hides it before reporting.
	 */
	public boolean keepInputOpen;

	public FaceInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public FaceInputView(Context context) {
		super(context);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is only consumed while the face grid is open; it closes the grid and slides the
			// bar in from above over 200 ms.
			if (btn_face.isSelected()) {
				btn_face.setSelected(false);
				btn_face.setBackgroundResource(R.drawable.selector_btn_face);
				Animation animation = new TranslateAnimation(0, 0, -gridView
						.getHeight(), 0);
				animation.setDuration(200);
				startAnimation(animation);
				// Unlike closeFace, this hides btnLay as well as gridLay, which is the same offset
				// set on the first draw.
				moveGirdView(-gridLay.getHeight() - btnLay.getHeight());
				return true;
			}
			// With the grid closed, back is not consumed, so it reaches the rest of the window.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hiding the button with GONE also forces the flag passed to onSubmit to false.
	 */
	public void setNeedNiming(boolean NeedNiming) {
		if (NeedNiming) {
			btn_niming.setVisibility(View.VISIBLE);
		} else {
			btn_niming.setVisibility(View.GONE);
		}
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		LayoutInflater.from(getContext()).inflate(R.layout.face_input, this,
				true);

		gridView = (GridView) findViewById(R.id.gridView);
		editText = (EditText) findViewById(android.R.id.edit);
		btn_niming = findViewById(R.id.btn_niming);
		btn_face = findViewById(R.id.btn_face);
		btnLay = findViewById(R.id.btnLay);
		gridLay = findViewById(R.id.gridLay);
		gridView.setSelector(R.drawable.selector_face);

		gridView.setAdapter(adapter = new FaceAdapter());
		// Runs once, on the first draw, when the real heights are known; returning false cancels
		// that frame so the bar is never drawn unshifted.
		gridLay.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						gridLay.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						moveGirdView(-gridLay.getHeight()
								- btnLay.getHeight());
						return false;
					}
				});

		initListeners();
	}

	private void initListeners() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case android.R.id.edit:
					// The grid is closed first, which also asks for the keyboard, and the host is
					// told afterwards.
					if (btn_face.isSelected()) {
						closeFace();
					}
					if (onSubmitListener != null) {
						onSubmitListener.onOpenEdit();
					}
					break;
				case R.id.btn_niming:
					// Only flips the selected state; it is read at send time.
					if (v.isSelected()) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
					break;
				case R.id.btn_face:
					if (v.isSelected()) {
						closeFace();
					} else {
						openFace();
					}
					break;
				case R.id.btn_send:
					if (onSubmitListener != null) {
						if (!keepInputOpen) {
							InputMethodManager imm = (InputMethodManager) WeimiApplication
									.getInstance().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0); // 强制隐藏键盘
						}
						// Button GONE gives false; visible and not selected gives true; visible
						// and selected gives false.
						boolean niming = btn_niming.getVisibility() == View.GONE ? false
								: !btn_niming.isSelected();
						// The text is trimmed, so blank input is sent as an empty string rather
						// than skipped.
						onSubmitListener.onSubmit(editText.getText().toString()
								.trim(), niming);

						// The field is cleared only when a listener exists; with none, the text
						// stays.
						editText.setText(null);
					}
					break;
				}
			}
		};
		btn_niming.setOnClickListener(listener);
		btn_face.setOnClickListener(listener);
		findViewById(R.id.btn_send).setOnClickListener(listener);
		editText.setOnClickListener(listener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The face name is added at the end of the text, not at the cursor.
				editText.append(adapter.getItem(position).name);
			}
		});
	}

	private void closeFace() {
		btn_face.setSelected(false);
		btn_face.setBackgroundResource(R.drawable.selector_btn_face);
		// Only gridLay is pushed out, so the btnLay row stays visible next to the keyboard.
		moveGirdView(0 - gridLay.getHeight());
		InputMethodManager imm = (InputMethodManager) WeimiApplication
				.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void openFace() {
		btn_face.setSelected(true);
		btn_face.setBackgroundResource(R.drawable.selector_btn_key);
		moveGirdView(0);
		InputMethodManager imm = (InputMethodManager) WeimiApplication
				.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘

		if (onSubmitListener != null) {
			onSubmitListener.onOpenFace();
		}
	}

	/**
	 * Sets this view's bottom margin. The layout params must be MarginLayoutParams or the cast
	 * fails; negative values are used to pull the lower rows out of view.
	 */
	private void moveGirdView(int height) {
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();

		marginLayoutParams.setMargins(0, 0, 0, height);
		requestLayout();
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.onSubmitListener = listener;
	}

}
