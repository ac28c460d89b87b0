package com.jalvovik.weimi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.jalvovik.weimi.application.WeimiApplication;

import java.lang.reflect.Field;

/**
 * A ViewPager with a fixed smooth-scroll duration, a tap listener and isFling. A horizontal drag
 * sets WeimiApplication.isHorizontalScrolling until the finger lifts, so a parent list leaves the
 * gesture to the pager.
 */
public final class MyViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClick(ViewPager parent, int position);
	}

	private OnItemClickListener onItemClickListener;
	private final FixedScroller scroller;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging, moved;

	public MyViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new FixedScroller(context);
		try {
			// ViewPager keeps its Scroller private; this one lets setDuration fix the time.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every later smooth scroll, setCurrentItem(i, true) included, takes this many ms.
	 */
	public void setDuration(int duration) {
		scroller.duration = duration;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * True while the finger drags the pages or they are still moving to rest.
	 */
	public boolean isFling() {
		return (dragging && moved) || !scroller.isFinished();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = true;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
			if (!moved && (dx > touchSlop || dy > touchSlop)) {
				moved = true;
				if (dx > dy)
					WeimiApplication.isHorizontalScrolling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			WeimiApplication.isHorizontalScrolling = false;
			boolean handled = super.dispatchTouchEvent(ev);
			// A touch that never moved past the slop is a tap on the current page.
			if (!moved && onItemClickListener != null)
				onItemClickListener.onItemClick(this, getCurrentItem());
			return handled;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			WeimiApplication.isHorizontalScrolling = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private static final class FixedScroller extends Scroller {
		/** 0 keeps the duration ViewPager asks for. */
		int duration;

		FixedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
		}
	}
}
