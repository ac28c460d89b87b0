/*
 * A draggable score bar over the 12 entries in list, with a fill bar in color that reaches the
 * thumb's center. Dragging or moveToPosition both end in moveTo. moveTo sets the thumb's left
 * margin, turns it back into an index, colors the fill, labels the thumb, and reports list[index]
 * with the view's Integer tag. Positions asked for before the first draw are held in firstPosition
 * until maxLeft and itemWidth are measured. The delete button reports the tag to onDeleteListener
 * and then calls deleted() on the hosting ManScoreActivity.
 */
package com.jalvovik.weimi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.activity.ManScoreActivity;
import com.jalvovik.weimi.util.DipUtil;

public final class ScoreSeeker extends FrameLayout {

	/**
	 * Index 0 is "负", and indices 1 to 11 hold "0" to "10", so 11 equal steps span the track.
	 */
	private static String[] list = { "负", "0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10" };
	private View view;
	private TextView txtName;
	private TextView thumb;
	private int maxLeft;
	private float itemWidth;
	/** The position asked for before the first draw, shown once the widths are known. */
	private String firstPosition = "?";
	private OnSelectionChangedListener onSelectionChangedListener;
	private OnDeleteListener onDeleteListener;
	private View btnDelete;
	private View color;

	public ScoreSeeker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScoreSeeker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScoreSeeker(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_score_seekbar,
				this, true);
		view = findViewById(R.id.bg);
		txtName = (TextView) findViewById(R.id.txtName);
		thumb = (TextView) findViewById(R.id.thumb);
		btnDelete = findViewById(R.id.btnDelete);
		color = findViewById(R.id.color);
		// 10 dp of side padding, converted to pixels by DipUtil.
		int padding = DipUtil.getIntDip(10);
		setPadding(padding, 0, padding, 0);

		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						// The thumb's left margin runs from 0 to maxLeft. A track of 560 and a
						// thumb of 66 give maxLeft 494 and itemWidth about 44.9. It starts at
						// the position asked for before, else at index 1 without color, shown as "?".
						maxLeft = view.getWidth() - thumb.getWidth();
						itemWidth = maxLeft / (float) (list.length - 1);
						moveToPosition(firstPosition);
						return false;
					}
				});
		initListeners();
	}

	private void initListeners() {
		thumb.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// getX is relative to the thumb, so adding its left edge gives parent
					// coordinates, and subtracting half its width keeps the finger at the thumb's
					// center. The result is clamped to 0 to maxLeft.
					float left = event.getX() + v.getLeft() - v.getWidth() / 2;
					if (left < 0) {
						left = 0;
					} else if (left > maxLeft) {
						left = maxLeft;
					}
					moveTo(left, true);
					break;
				}
				// Every touch is consumed so the thumb keeps getting move events.
				return true;
			}
		});
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDeleteListener != null) {
					// The tag must hold an Integer, and the context must be a ManScoreActivity.
					onDeleteListener.onDelete(v.getContext(), (Integer) getTag());
					((ManScoreActivity) v.getContext()).deleted();
				}
			}
		});
	}

	public void moveToPosition(String text) {
		// Before the first draw itemWidth is 0 and every position would land on "负": onPreDraw
		// moves there instead.
		if (itemWidth == 0) {
			firstPosition = text;
			return;
		}
		// Text that matches no entry leaves the thumb where it is.
		if (!text.equals("?")) {
			for (int i = 0, len = list.length; i < len; i++) {
				if (list[i].equals(text)) {
					moveToPosition(i, true);
					break;
				}
			}
		} else {
			moveToPosition(1, false);
		}
	}

	public void moveToPosition(int i, boolean needColor) {
		// Indices of 12 or more are ignored.
		if (i < list.length) {
			moveTo(itemWidth * i, needColor);
		}
	}

	private void moveTo(float left, boolean needColor) {
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) thumb
				.getLayoutParams();
		marginLayoutParams.leftMargin = (int) left;
		thumb.setLayoutParams(marginLayoutParams);

		marginLayoutParams = (MarginLayoutParams) color.getLayoutParams();
		// The fill runs to the thumb's center: a left of 100 and a thumb of 66 give a width of
		// 133.
		marginLayoutParams.width = (int) (thumb.getWidth() / 2 + left);
		color.setLayoutParams(marginLayoutParams);

		int position;
		// The ends are matched exactly so that a full drag right gives index 11 ("10") rather than
		// a rounded-down index. Between the ends the index is floored: left 100 over itemWidth
		// 44.9 gives 2.
		if (left == 0) {
			position = 0;
		} else if (left == view.getWidth() - thumb.getWidth()) {
			position = list.length - 1;
		} else {
			position = (int) (left / itemWidth);
		}
		if (needColor) {
			// Colors come in bands of indices: 0-1, 2-3, 4-5, 6-7, 8-9, then 10-11.
			if (position < 2) {
				color.setBackgroundColor(Color.parseColor("#d1c0a5"));
			} else if (position < 4) {
				color.setBackgroundColor(Color.parseColor("#beca6f"));
			} else if (position < 6) {
				color.setBackgroundColor(Color.parseColor("#dbe2b0"));
			} else if (position < 8) {
				color.setBackgroundColor(Color.parseColor("#f5b4b6"));
			} else if (position < 10) {
				color.setBackgroundColor(Color.parseColor("#f2939e"));
			} else {
				color.setBackgroundColor(Color.parseColor("#eb6877"));
			}
			// Labels use other bands: only index 0 gets "负", then 1-3, 4-5, 6-7, 8-9 and 10-11.
			if (position == 0) {
				thumb.setText("负");
			} else if (position <= 3) {
				thumb.setText("滚");
			} else if (position <= 5) {
				thumb.setText("呸");
			} else if (position <= 7) {
				thumb.setText("哦");
			} else if (position <= 9) {
				thumb.setText("嗯");
			} else {
				thumb.setText("好");
			}
			// Only colored moves are reported, so an initial "?" position never fires the
			// listener.
			if (onSelectionChangedListener != null) {
				onSelectionChangedListener.onSelectionChanged(getContext(),
						(Integer) getTag(), list[position]);
			}
		} else {
			// The uncolored state shows "?" and removes the fill's background.
			thumb.setText("?");
			color.setBackgroundDrawable(null);
		}
	}

	public void setOnSelectionChangedListener(
			OnSelectionChangedListener onSelectionChangedListener) {
		this.onSelectionChangedListener = onSelectionChangedListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public void setName(String name) {
		txtName.setText(name);
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged(Context context, int position, String score);
	}

	public interface OnDeleteListener {
		void onDelete(Context context, int tag);
	}

	
}
