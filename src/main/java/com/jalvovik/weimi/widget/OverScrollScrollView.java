/*
 * A ScrollView whose vertical drags are applied by a GestureDetector, which sets the scroll
 * position itself. Inside the content the position follows the finger one to one; past either end
 * it moves at a third of the finger distance. Flings run on a private Scroller that may overshoot
 * both ends. Whenever no finger is down and no animation runs, computeScroll calls scrollBack to
 * animate any out-of-range position to the nearest end. scrollY tracks the target position and is
 * resynced from getScrollY on every down.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Scroller;

public final class OverScrollScrollView extends ScrollView {
	/**
	 * 设置scrollView弹簧效果的阻尼值
	 */
	private final static short SPEED = 3;
	/**
	 * 当前的滚动距离
	 */
	private float scrollY;

	private GestureDetector gestureDetector;

	private Scroller mScroller;

	/**
	 * True from down until up or cancel; it keeps computeScroll from snapping back during a drag.
	 */
	private boolean isTouching;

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
			boolean onlyAtTop = isAtTop();
			boolean onlyAtBottom = isAtBottom();
			// Largest in-range position: a 1500px child in a 1000px view gives 500. Needs at least
			// one child.
			int maxY=getChildAt(0).getHeight()-getHeight();
			if (onlyAtTop && onlyAtBottom) {
				//当发现竖向手势时，scrollView滑动无效（已经到达顶部，底部），这时可以自动上下bounce
				scrollY += distanceY / SPEED;
			} else if ((onlyAtTop && distanceY < 0) || scrollY < 0) {
				//向下滑动：1.已经滑到顶部且手势是向下滑动 或 2.scrollView刚被拉出头部(scrollY< 0)
				scrollY += distanceY / SPEED;
				if(scrollY>0){
					scrollY=0;
				}
			} else if((onlyAtBottom && distanceY > 0) || scrollY > maxY){		
				//向上滑动：1.已经滑到底部且手势是向上滑动 或 2.scrollView刚被拉出底部(scrollY>maxY)
				scrollY += distanceY / SPEED;
				if(scrollY<maxY){
					scrollY=maxY;
				}				
			}else {
				// Inside the content the drag is applied undamped.
				scrollY += distanceY;
			}
			onOverScrolled(0, (int) scrollY, false, false);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The fling range overshoots by a tenth of the height at both ends: with height 1000
			// and a 1500px child, Y runs from -100 to 1500 - 900 = 600.
			if (getChildCount() > 0) {
				mScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0,
						-getHeight()/10, getChildAt(0).getHeight()-getHeight()/10*9);
				invalidate();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.abortAnimation();
			// Resyncs the target with the real position before a new drag builds on it.
			scrollY = getScrollY();
			return false;
		}
	};

	public OverScrollScrollView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	public OverScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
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
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Touch over-scroll is reported as clamped; other over-scroll goes to the superclass with
		// a third of the height as the allowed overshoot.
		return isTouchEvent ? true
				: super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
						scrollRangeX, scrollRangeY, maxOverScrollX,
						getHeight() / 3, isTouchEvent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every event, including those children will take, is fed to onTouchEvent first, so the
		// detector and isTouching follow the whole gesture.
		onTouchEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isTouching = false;
			scrollBack();
			break;
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Example: child 1500, height 1000, scrollY 560 gives 560 + 1000 > 1500, so it animates by -60
	 * to 500. A child no taller than the view always returns to 0, and an in-range position starts
	 * nothing.
	 */
	protected void scrollBack() {
		if (getChildCount() > 0) {
			if (scrollY < 0) {
				mScroller.startScroll(0, (int) scrollY, 0, -(int) scrollY, 400);
				invalidate();
			} else if (scrollY >= 0) {
				int h = getHeight();
				View c = getChildAt(0);
				if (c.getHeight() > h) {
					if (scrollY + h > c.getHeight()) {
						mScroller.startScroll(0, (int) scrollY, 0,
								c.getHeight() - h - (int) scrollY, 400);
						invalidate();
					}
				} else {
					mScroller.startScroll(0, (int) scrollY, 0, -(int) scrollY,
							400);
					invalidate();
				}
			}
		}
	}

	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			onOverScrolled(0, mScroller.getCurrY(), false, false);
			scrollY = mScroller.getCurrY();
			postInvalidate();
		} else if (!isTouching) {
			scrollBack();
		}
	}

	private boolean isAtTop() {
		boolean isAtTop = false;
		if (getChildCount() > 0) {
			isAtTop = getScrollY() == 0;
		}
		return isAtTop;
	}

	private boolean isAtBottom() {
		boolean isAtBottom = false;
		if (getChildCount() > 0) {
			isAtBottom = getScrollY() + getHeight() == getChildAt(0)
					.getHeight()
					|| getChildAt(0).getHeight() <= getHeight();
		}
		return isAtBottom;
	}
}
