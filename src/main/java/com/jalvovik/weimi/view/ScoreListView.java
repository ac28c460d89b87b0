/*
 * A list that returns false from onInterceptTouchEvent for every event, so it never takes a
 * gesture from a child that handles it.
 */
package com.jalvovik.weimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvovik.weimi.widget.OverScrollListView;

public final class ScoreListView extends OverScrollListView {

	public ScoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Scrolling then happens only on touches that no child consumes.
		return false;
	}

}
