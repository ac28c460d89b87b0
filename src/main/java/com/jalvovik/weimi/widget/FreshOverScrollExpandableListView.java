/*
 * Adds a pull-to-refresh header to an over-scrolling expandable list. Over-scroll past the top
 * becomes header height instead of content movement. The base class's move hook flips the header
 * between the pull and release prompts when that height reaches the header's natural height. Its
 * up hook either starts a refresh and settles the header open, or scrolls back to zero. The header
 * stays open until refreshComplete resets it and scrolls it closed.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FreshOverScrollExpandableListView extends OverScrollExpandableListView {
    /**
     * The header state cycles from pull to release (armed) to refreshing, and returns to pull when
     * refreshComplete runs.
     */
    private static final int STATE_PULL_TO_REFRESH = 2;
    private static final int STATE_RELEASE_TO_REFRESH = 3;
    private static final int STATE_REFRESHING = 4;
    private ImageView mHeaderImageView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;

    /**
     * Natural height of the header content, measured once in init. It is both the release
     * threshold and the height kept open while refreshing.
     */
    private int mHeaderViewHeight;
    private View mheaderViewParent;
    private View mHeaderView;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");

    /**
     * Both rotations are static and shared by every instance: a linear 180-degree turn about the
     * center in 250 ms, with fillAfter holding the end angle so the arrow stays flipped.
     */
    private static RotateAnimation mFlipAnimation;

    private static RotateAnimation mReverseFlipAnimation;

    static {
        if (mFlipAnimation == null) {
            mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mFlipAnimation.setInterpolator(new LinearInterpolator());
            mFlipAnimation.setDuration(250);
            mFlipAnimation.setFillAfter(true);
        }

        if (mReverseFlipAnimation == null) {
            mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
            mReverseFlipAnimation.setDuration(250);
            mReverseFlipAnimation.setFillAfter(true);
        }
    }

    private int mHeaderState = STATE_PULL_TO_REFRESH;

    private ViewGroup.LayoutParams params;

    /**
     * A copy of the listener also given to super, so over-scroll events can report positions too.
     */
    private OnScrollListener onScrollListener;

    public FreshOverScrollExpandableListView(Context context) {
        super(context);
        init();
    }

    public FreshOverScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreshOverScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: the header is measured before it is attached, to get its natural height. It
     * is then collapsed to 0 and added as a non-selectable header with no data.
     */
    private void init() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.widget_refresh_header, this, false);

        mheaderViewParent = headView.findViewById(R.id.pull_to_refresh_header_parent);
        mHeaderView = headView.findViewById(R.id.pull_to_refresh_header);

        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

        measureView(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();

        mHeaderUpdateTextView.setText("最后更新：" + sdf.format(new Date()));

        setHeadHeight(0);
        addHeaderView(headView, null, false);
    }

    private void setHeadHeight(int height) {
        if (params == null) {
            params = mheaderViewParent.getLayoutParams();
        }

        // Only a changed height triggers requestLayout, so repeated over-scroll events at the same
        // distance do not relayout.
        if (params.height != height) {
            params.height = height;
            mheaderViewParent.requestLayout();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // A negative scrollY is the pull past the top. The header grows to that distance while
        // super receives 0, so the rows stay put; for example, scrollY -80 gives an 80-pixel
        // header.
        if (scrollY <= 0) {
            setHeadHeight(-scrollY);
            super.onOverScrolled(scrollX, 0, clampedX, clampedY);
            awakenScrollBars();
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
        this.onScrollListener = l;
    }

    public void setHeaderViewBackgroundResource(int resid) {
        mHeaderView.setBackgroundResource(resid);
    }

    /**
     * Width uses a zero parent spec. Height is EXACTLY for a positive fixed height, otherwise
     * UNSPECIFIED, so the header reports its full content height before it has a parent.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Each transition fires only when the threshold is crossed in the matching state, so each
     * animation starts once per crossing.
     */
    @Override
    protected void onMotionMove() {
        if (mheaderViewParent.getHeight() >= mHeaderViewHeight) {
            if (mHeaderState == STATE_PULL_TO_REFRESH) {
                mHeaderTextView.setText("松开即可刷新");
                mHeaderImageView.startAnimation(mFlipAnimation);

                mHeaderState = STATE_RELEASE_TO_REFRESH;
            }
        } else {
            if (mHeaderState == STATE_RELEASE_TO_REFRESH) {
                mHeaderImageView.startAnimation(mReverseFlipAnimation);
                mHeaderTextView.setText("下拉可以刷新");

                mHeaderState = STATE_PULL_TO_REFRESH;
            }
        }
    }

    /**
     * headerRefreshing runs only for a pull past the top. Example: header 120, scrollY -300,
     * armed: the scroll runs from -300 by +180 to -120, leaving the header open; otherwise it
     * returns to 0 over 400 ms.
     */
    @Override
    protected void onMotionUp(int scrollY) {
        if (scrollY < 0 && headerRefreshing()) {
            mScroller.startScroll(0, scrollY, 0, -scrollY - mHeaderViewHeight, 400);
        } else {
            mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
        }
    }

    /**
     * Moves the release state to refreshing, swaps the arrow for the progress bar, notifies the
     * listener and returns true. Any other state returns false with no change.
     */
    private boolean headerRefreshing() {
        boolean ret = false;
        if (mHeaderState == STATE_RELEASE_TO_REFRESH) {
            mHeaderState = STATE_REFRESHING;

            mHeaderImageView.clearAnimation();
            mHeaderImageView.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderTextView.setText("刷新中...");
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onHeaderRefresh();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Acts only while refreshing: it restores the arrow and prompt, stamps the update time and
     * scrolls from -mHeaderViewHeight back to 0. Returns false in any other state.
     */
    private boolean onHeaderRefreshComplete() {
        boolean ret = false;
        if (mHeaderState == STATE_REFRESHING) {
            mHeaderImageView.setVisibility(View.VISIBLE);
            mHeaderTextView.setText("下拉可以刷新");
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            mHeaderUpdateTextView.setText("最后更新：" + sdf.format(new Date()));
            mHeaderState = STATE_PULL_TO_REFRESH;
            if (mScroller != null) {
                mScroller.startScroll(0, -mHeaderViewHeight, 0, mHeaderViewHeight, 400);
                invalidate();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Notifies the listener without touching header state, so a following refreshComplete returns
     * false unless a pull-triggered refresh is running.
     */
    public void refresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh();
        }
    }

    public boolean refreshComplete() {
        return onHeaderRefreshComplete();
    }

    private OnRefreshListener mOnRefreshListener;

    public void setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
        this.mOnRefreshListener = mOnRefreshListener;
    }
}
