/*
 * Hosts a LoadMoreGridView, built from the same attributes, as the content of its
 * FreshOverScrollView base. Adapter, load-more listener, hasMore and loadMoreComplete calls are
 * passed straight to that grid. It can also show a centered progress spinner over the whole
 * Activity window by attaching the spinner to the window's decor view, and it removes the spinner
 * when this view leaves the window.
 */
package com.jalvovik.weimi.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.util.DipUtil;

public final class FreshGridView extends FreshOverScrollView {

    private LoadMoreGridView gridView;

    private ProgressBar progressBar;

    public FreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FreshGridView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        gridView = new LoadMoreGridView(getContext(), attrs);
        setContentView(gridView);
    }

    /**
     * Creates the 50-dip spinner once and adds it only when it has no parent, because adding a
     * view that already has a parent throws. The context must be an Activity, or the cast fails.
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
     * Removes the spinner before detaching and drops it, so a later showProgress builds a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        hideProgress();
        progressBar = null;
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing if the spinner was never shown or is already removed.
     */
    public void hideProgress() {
        if (progressBar != null && progressBar.getParent() != null) {
            ViewGroup v = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            if (v != null) {
                v.removeView(progressBar);
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        gridView.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setAdapter(AbsAdapter<?> adapter) {
        gridView.setAdapter(adapter);
    }

    public AbsAdapter<?> getAdapter() {
        return gridView.getAdapter();
    }

    public void setHasMore(boolean hasMore) {
        gridView.setHasMore(hasMore);
    }

    public LoadMoreGridView getGridView() {
        return gridView;
    }

    public void loadMoreComplete() {
        gridView.loadMoreComplete();
    }
}
