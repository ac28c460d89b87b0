/*
 * Adds a 50-dip progress spinner to the load-more over-scroll list. The spinner is shown centered
 * over the Activity window by attaching it to the decor view, and is removed in hideProgress or
 * when the list detaches.
 */
package com.jalvovik.weimi.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvovik.weimi.util.DipUtil;

public final class FreshListView extends LoadMoreFreshOverScrollListView {

    protected ProgressBar progressBar;

    public FreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreshListView(Context context) {
        super(context);
    }

    /**
     * Builds the spinner once, and the parent check keeps it from being added twice. Requires an
     * Activity context for the cast.
     */
    public void showProgress() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            int width = DipUtil.getIntDip(50.0F);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
        }
        if (progressBar.getParent() == null) {
            ViewGroup v = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            if (v != null) {
                v.addView(progressBar);
            }
        }
    }

    /**
     * Drops the spinner after removing it, so the next showProgress starts fresh.
     */
    @Override
    protected void onDetachedFromWindow() {
        hideProgress();
        progressBar = null;
        super.onDetachedFromWindow();
    }

    /**
     * A no-op when no spinner is attached.
     */
    public void hideProgress() {
        if (progressBar != null && progressBar.getParent() != null) {
            ViewGroup v = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            if (v != null) {
                v.removeView(progressBar);
            }
        }
    }
}
