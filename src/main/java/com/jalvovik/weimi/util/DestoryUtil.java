package com.jalvovik.weimi.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class DestoryUtil {

	/**
	 * Detaches the drawables of a destroyed activity's views, so they no longer hold it.
	 */
	public static void onDestory(Activity activity) {
		if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null)
			unbind(activity.getWindow().peekDecorView());
	}

	private static void unbind(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable != null)
				drawable.setCallback(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbind(group.getChildAt(i));
		}
	}
}
