/*
 * A centered row of equal dot indicators. setCount adds or removes dots to match a count and
 * resets the selection to the first dot. setCurrentIndex moves the selected state from the
 * previous dot to the new one.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.util.DipUtil;

/**
 * 支持PageChangeListener 的直接调用setCurrentIndex即可
 * **/
public final class PointLay extends LinearLayout {

	/**
	 * The last index given; it may exceed the child count, so reads are bounds-checked.
	 */
	private int currentIndex;
	private LinearLayout.LayoutParams params;

	public PointLay(Context context) {
		super(context);
		init();
	}

	public PointLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Each dot is 9dp square, with half of that (integer division) as left and right margins;
		// all dots share this one params object.
		int d = DipUtil.getIntDip(9);
		params = new LinearLayout.LayoutParams(d, d);
		int m = d / 2;
		params.setMargins(m, 0, m, 0);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}

	public synchronized void setCount(int count) {
		int childCount = getChildCount();
		// Calling again with the same count does nothing, including no selection reset.
		if (childCount != count) {
			if (childCount > count) {
				for (int j = childCount; j > count; j--) {
					removeViewAt(j - 1);
				}
			} else {
				for (int j = childCount; j < count; j++) {
					View v = new View(getContext());
					v.setLayoutParams(params);
					v.setBackgroundResource(R.drawable.selector_point);
					addView(v);
				}
			}
			setCurrentIndex(0);
			// INVISIBLE hides a single dot or none while keeping its space in the layout.
			if(count<2){
				setVisibility(INVISIBLE);
			}else{
				setVisibility(VISIBLE);
			}
		}
	}

	public void setCurrentIndex(int index) {
		// Indices at or beyond the child count are skipped; currentIndex is stored either way.
		if (currentIndex < getChildCount())
			getChildAt(currentIndex).setSelected(false);
		if (index < getChildCount())
			getChildAt(index).setSelected(true);
		currentIndex = index;
	}
}
