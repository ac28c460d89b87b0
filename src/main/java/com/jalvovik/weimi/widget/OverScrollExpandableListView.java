/*
 * Expandable list that can be dragged past its top or bottom with a damped rubber-band offset and
 * springs back on release. A gesture detector turns drags at either edge into the scrollY offset,
 * which is applied through onOverScrolled. On finger up, a Scroller animates the offset back to
 * zero through computeScroll. Static flags on WeimiApplication, shared with other views, record
 * whether a horizontal or vertical drag owns the gesture, and they decide interception. The
 * detector and scroller exist only while the view is attached to a window.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Scroller;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

import java.lang.reflect.Field;

public class OverScrollExpandableListView extends ExpandableListView {

	protected Scroller mScroller;
	private GestureDetector gestureDetector;
	/**
	 * Current over-scroll offset in pixels: negative past the top, positive past the bottom, zero
	 * at rest.
	 */
	private float scrollY;
	private final static short SPEED = 3;
	private float down_y;
	private boolean moved;

	public OverScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollExpandableListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setFadingEdgeLength(0);
		setCacheColorHint(0);
		setOverScrollMode(OVER_SCROLL_NEVER);
		this.setSelector(R.color.transparent);
		setGroupIndicator(null);
	}

	@Override
	protected void onAttachedToWindow() {
		gestureDetector = new GestureDetector(getContext(), onGestureListener);
		mScroller = new Scroller(getContext());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		gestureDetector = null;
		mScroller = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Returning true without calling super keeps the framework's own over-scroll from moving
		// the list, so the offset comes only from the gesture code.
		return true;
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean returnValue = false;
			boolean mIsBeingDragged = false;
			if (isAtTop() && isAtBottom()) {
				mIsBeingDragged = true;
				// When all rows fit on screen both edges hold, so the offset moves freely either
				// way. Dividing by SPEED damps the pull: a 30-pixel drag moves it 10 pixels.
				scrollY += distanceY / SPEED;
			} else if (isAtTop() && distanceY < 0 || scrollY < 0.0f) {
				mIsBeingDragged = true;
				scrollY += distanceY / SPEED;
				// Clamped so pushing back cannot carry a top pull over into a bottom pull.
				if (scrollY > 0) {
					scrollY = 0;
				}
			} else if (isAtBottom() && distanceY > 0 || scrollY > 0.0f) {
				mIsBeingDragged = true;
				scrollY += distanceY / SPEED;
				if (scrollY < 0) {
					scrollY = 0;
				}
			}
			if (mIsBeingDragged) {
				onOverScrolled(0, (int) scrollY, false, false);
				returnValue = true;
			}
			return returnValue;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a spring-back in progress and leaves scrollY where it was, so a new drag
			// continues from there.
			mScroller.abortAnimation();
			return false;
		}
	};

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_y = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			WeimiApplication.isHorizontalScrolling=false;
			WeimiApplication.isVerticalScrolling=false;
			break;
		}
		// If another view owns a horizontal drag, this list never intercepts; if a vertical drag
		// is claimed, it takes every event. Otherwise, events its children consume are still fed
		// to onTouchEvent so the detector sees the whole gesture.
		if (!WeimiApplication.isHorizontalScrolling) {
			if (WeimiApplication.isVerticalScrolling) {
				result=true;
			} else {
				result = super.onInterceptTouchEvent(ev);
				if (!result) {
					onTouchEvent(ev);
				}
			}
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean gestureResult = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_y = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollY != 0) {
				onMotionUp((int)scrollY);
				invalidate();
			}
			WeimiApplication.isHorizontalScrolling=false;
			WeimiApplication.isVerticalScrolling=false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of more than 10 pixels from the down point, or an offset beyond 10, claims
			// the gesture as vertical.
			if (!WeimiApplication.isVerticalScrolling
					&& (Math.abs(scrollY)>10.0f||Math.abs(down_y-event.getY())>10.0f)) {
				WeimiApplication.isVerticalScrolling=true;
			}
			if (gestureResult) {
				onMotionMove();
				if (!moved) {
					moved = true;
					// cancel the list's pending tap and long-press checks so a drag does not trigger them
					try {
						Field field = AbsListView.class.getDeclaredField("mPendingCheckForTap");
						field.setAccessible(true);
						Runnable r = (Runnable) field.get(this);
						getHandler().removeCallbacks(r);
						field = AbsListView.class.getDeclaredField("mPendingCheckForLongPress");
						field.setAccessible(true);
						r = (Runnable) field.get(this);
						getHandler().removeCallbacks(r);
						field = AbsListView.class.getDeclaredField("mTouchMode");
						field.setAccessible(true);
						field.set(this, 5);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					// Clears the press highlight on the first pressed row only.
					int count=getChildCount();
					for (int i = 0; i < count; i++) {
						View child=getChildAt(i);
						if (child.isPressed()) {
							child.setPressed(false);
							break;
						}
					}
				}
			}
			break;
		}
		boolean result = true;
		// While the list is displaced, its own scrolling is skipped and the event is reported as
		// handled.
		if (scrollY == 0) {
			try {
				result = super.onTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void onMotionMove() {
	}

	protected void onMotionUp(int scrollY) {
		// Animates from the offset to zero over 400 ms, for example from -60 back to 0.
		mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
	}

	public void computeScroll() {
		if (mScroller != null) {
			if (mScroller.computeScrollOffset()) {
				onOverScrolled(0, mScroller.getCurrY(), false, false);
				// Keeping scrollY in step with the animation means it reaches zero when the
				// spring-back ends, which lets normal list scrolling resume.
				scrollY = mScroller.getCurrY();
				postInvalidate();
			}
		}
	}
	
	protected boolean isAtTop(){
		// True when the first item is shown and its top sits at or below the top padding.
		return getChildCount() > 0
				&& getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() - getPaddingTop() >= 0;
	}
	
	protected boolean isAtBottom(){
		// True when the last item is shown and its bottom plus the bottom padding fits within the
		// view height.
		return getChildCount() > 0
				&& getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom()
				+ getPaddingBottom() <= getHeight();
	}
}
