/*
 * A ListView that swaps the platform edge glow for a rubber-band pull. When the list cannot scroll
 * further, vertical drags seen by a GestureDetector build a damped offset in scrollY and apply it
 * through onOverScrolled. On release, a Scroller animates the offset back to zero frame by frame
 * in computeScroll. Touch routing also reads and writes static flags on WeimiApplication: a
 * gesture marked vertical is intercepted and one marked horizontal is passed on. The detector and
 * scroller exist only between attach and detach.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

import java.lang.reflect.Field;

public class OverScrollListView extends ListView {
	/**
	 * 设置listview弹簧效果的阻尼值
	 */
	private final static short SPEED = 3;
	/**
	 * 当前的滚动距离
	 */
	private float scrollY;

	/**
	 * Built in onAttachedToWindow and nulled on detach; onTouchEvent uses it directly, so touches
	 * are expected only while attached.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Protected so subclasses that override onMotionUp can reach it.
	 */
	protected Scroller mScroller;

	/**
	 * Y of the last ACTION_DOWN, the baseline for deciding when the gesture counts as vertical.
	 */
	private float down_y;
	/**
	 * Whether the first-move cleanup in onTouchEvent has run for the current gesture.
	 */
	private boolean moved;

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
			// distanceY is previous Y minus current Y, so dragging down gives negative values.
			// Example: at the top with scrollY 0, a 30px downward drag gives -30/3 = -10; a later
			// upward drag cannot carry it past 0, so a top pull never turns into a bottom pull.
			boolean onlyAtTop = isAtTop();
			boolean onlyAtBottom = isAtBottom();
			if (onlyAtTop && onlyAtBottom) {
				// 当发现竖向手势时，listview滑动无效（已经到达顶部，底部），这时可以自动上下bounce
				scrollY += distanceY / SPEED;
			} else if ((onlyAtTop && distanceY < 0) || scrollY < 0) {
				// 向下滑动：1.已经滑到顶部且手势是向下滑动 或 2.listview刚被拉出头部(scrollY< 0)
				scrollY += distanceY / SPEED;
				if (scrollY > 0) {
					scrollY = 0;
				}
			} else if ((onlyAtBottom && distanceY > 0) || scrollY > 0) {
				// 向上滑动：1.已经滑到底部且手势是向上滑动 或 2.listview刚被拉出底部(scrollY>0)
				scrollY += distanceY / SPEED;
				if (scrollY < 0) {
					scrollY = 0;
				}
			} else {
				// No edge reached and no pull active: false lets onTouchEvent hand the event to
				// normal ListView scrolling.
				return false;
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
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops any running spring-back so a new touch grabs the list at its current offset.
			mScroller.abortAnimation();
			return false;
		}
	};

	public OverScrollListView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Fading edges and platform over-scroll are turned off so only the pull offset shows at
		// the edges; the transparent selector hides row highlights.
		setFadingEdgeLength(0);
		setCacheColorHint(0x00000000);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setSelector(R.color.transparent);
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

		// Reports every over-scroll as clamped without calling super, so ListView adds no edge
		// offset of its own.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Down resets the vertical baseline; up and cancel clear both shared flags so the next
		// gesture starts undecided.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_y=event.getY();
			moved=false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			WeimiApplication.isHorizontalScrolling=false;
			WeimiApplication.isVerticalScrolling=false;
			break;
		}
		if(WeimiApplication.isHorizontalScrolling){
			return false;
		}
		// Undecided gestures go to ListView; if it does not intercept, the event is still fed to
		// onTouchEvent so the pull offset tracks moves that children receive.
		if(WeimiApplication.isVerticalScrolling){
			return true;
		}else{
			boolean consumed=super.onInterceptTouchEvent(event);
			if(!consumed){
				onTouchEvent(event);
			}
			return consumed;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector reports a consumed scroll, super.onTouchEvent is skipped so ListView
		// does not also scroll.
		boolean handled = true;
		boolean consumed = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_y=event.getY();
			moved=false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (scrollY != 0) {
				onMotionUp((int) scrollY);
				invalidate();
			}
			WeimiApplication.isHorizontalScrolling=false;
			WeimiApplication.isVerticalScrolling=false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!WeimiApplication.isVerticalScrolling) {
				// Example: down at y=200 and a move to 212 differ by 12 > 10, so the gesture is
				// marked vertical.
				if(Math.abs(scrollY)>10||Math.abs(down_y-event.getY())>10){
					WeimiApplication.isVerticalScrolling=true;
				}
			}
			if(consumed){
				onMotionMove();
			
				if(!moved){
					moved=true;
					try {
						// 第一次移动时移除按下和长按的定时器，并修改TouchMode，避免子view继续处于按下状态
						Field fcheckfortap=AbsListView.class.getDeclaredField("mPendingCheckForTap");
						fcheckfortap.setAccessible(true);
						Runnable checkfortap=(Runnable)fcheckfortap.get(this);
						getHandler().removeCallbacks(checkfortap);
						fcheckfortap=AbsListView.class.getDeclaredField("mPendingCheckForLongPress");
						fcheckfortap.setAccessible(true);
						checkfortap=(Runnable)fcheckfortap.get(this);
						getHandler().removeCallbacks(checkfortap);
						fcheckfortap=AbsListView.class.getDeclaredField("mTouchMode");
						fcheckfortap.setAccessible(true);
						fcheckfortap.set(this,5);
					} catch (NoSuchFieldException e) {
						// If a field is missing on a platform version, the exception is printed
						// and the pressed-child loop below still runs.
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					int c=getChildCount();
					// Stops after the first pressed child it finds.
					for(int i=0;i<c;i++){
						View t=getChildAt(i);
						if(t.isPressed()){
							t.setPressed(false);
							break;
						}
					}
			}
			}
			
			break;
		}
		if (!consumed) {
			// Superclass exceptions are printed and swallowed; handled stays true, so the event is
			// still reported as handled.
			try{
				handled = super.onTouchEvent(event);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return handled;
	}
	protected void onMotionMove(){
	}

	/**
	 * Animates from y to 0 over 400ms; for y=-40 the delta is +40.
	 */
	protected void onMotionUp(int y) {
		mScroller.startScroll(0, y, 0, -y, 400);
	}

	/**
	 * Copies the scroller's Y into scrollY each frame, so the offset ends at 0. The null check
	 * covers frames after detach.
	 */
	public void computeScroll() {
		if (mScroller != null) {
			if (mScroller.computeScrollOffset()) {
				onOverScrolled(0, mScroller.getCurrY(), false, false);
				scrollY = mScroller.getCurrY();
				postInvalidate();
			}
		}
	}

	/**
	 * True only when adapter row 0 is shown with its top not above the top padding; an empty list
	 * is not at the top.
	 */
	protected boolean isAtTop() {
		boolean isAtTop = false;
		if (getChildCount() > 0) {
			isAtTop = getFirstVisiblePosition() == 0
					&& getChildAt(0).getTop() - getPaddingTop() >= 0;
		}
		return isAtTop;
	}

	/**
	 * Example: height 800, bottom padding 10, last child bottom 790 gives 790 + 10 ≤ 800, so the
	 * list is at the bottom.
	 */
	protected boolean isAtBottom() {
		boolean isAtBottom = false;
		if (getChildCount() > 0) {
			isAtBottom = getLastVisiblePosition() == getCount() - 1
					&& getChildAt(getChildCount() - 1).getBottom()
							+ getPaddingBottom() <= getHeight();
		}
		return isAtBottom;
	}
}
