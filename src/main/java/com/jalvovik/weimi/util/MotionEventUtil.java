/*
 * Hit tests for a touch point, using strict comparisons so a point exactly on an edge counts as
 * outside.
 */
package com.jalvovik.weimi.util;

import android.view.MotionEvent;
import android.view.View;

public final class MotionEventUtil {

	public static boolean inView(final View view , final MotionEvent event){
		// getLeft and getTop are in the parent's coordinates, so the event must be in those
		// coordinates too; inSelf instead expects coordinates local to the view.
		return event.getX() > view.getLeft() && event.getX() < view.getRight() && 
				event.getY() > view.getTop() && event.getY() < view.getBottom();
	}

	public static boolean inSelf(final View view , final MotionEvent event) {
		return event.getX() > 0 && event.getX() < view.getWidth() && 
				event.getY() > 0 && event.getY() < view.getHeight();
	}
}
