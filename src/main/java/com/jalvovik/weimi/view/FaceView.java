/*
 * A panel of faces that attaches to an outside EditText set with setEditText and inserts face
 * names into it. The panel stays visible only while an edit text is set. The grid is hidden by a
 * bottom margin of minus its height and shown with a margin of 0. The face button, and back while
 * the grid is open, toggle between hideFace, which brings up the keyboard, and showFace, which
 * hides it.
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

public final class FaceView extends LinearLayout {
	
	public GridView gridView;
	public View btn_face;
	public FaceAdapter adapter;
	/**
	 * Target for inserted faces; may be null, and every use is guarded.
	 */
	public EditText editText;
	
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FaceView(Context context) {
		super(context);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btn_face.isSelected()) {
				// Goes through the click listener, so back and the button share the hideFace path.
				btn_face.performClick();
				flag=true;
			}
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		LayoutInflater.from(getContext()).inflate(R.layout.face_view, this,
				true);
		gridView = (GridView) findViewById(R.id.gridView);
		btn_face = findViewById(R.id.btn_face);
		gridView.setAdapter(adapter = new FaceAdapter());
		// Runs on the first draw only, once gridView has a height, and cancels that frame so the
		// grid never shows before it is moved away.
		gridView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						gridView.getViewTreeObserver()
						.removeOnPreDrawListener(this);
						moveGirdView(-gridView.getHeight());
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
				case R.id.btn_face:
					// hideFace returns true only when it closed an open grid; otherwise the grid
					// is opened.
					if (!hideFace()) {
						showFace();
					}
					break;
				}
			}
		};
		btn_face.setOnClickListener(listener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (editText != null) {
					editText.append(adapter.getItem(position).name);
				}
			}
		});
	}
	
	public void showFace() {
		btn_face.setSelected(true);
		btn_face.setBackgroundResource(R.drawable.selector_btn_key);
		// The panel starts gridView's height lower and slides up into place over 200 ms.
		Animation animation = new TranslateAnimation(0, 0, gridView
				.getHeight(), 0);
		animation.setDuration(200);
		startAnimation(animation);
		moveGirdView(0);
		
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) WeimiApplication
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
		}
	}
	
	public boolean hideFace() {
		boolean result = false;
		if (btn_face.isSelected()) {
			btn_face.setSelected(false);
			btn_face.setBackgroundResource(R.drawable.selector_btn_face);
			moveGirdView(-gridView.getHeight());
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager) WeimiApplication
						.getInstance().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
			result = true;
		}
		return result;
	}
	
	private void moveGirdView(int height) {
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
		
		marginLayoutParams.setMargins(0, 0, 0, height);
		setLayoutParams(marginLayoutParams);
	}
	
	/**
	 * A null edit text makes the panel INVISIBLE, so it keeps its space but cannot be seen.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
		if (editText != null) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
}
