/*
 * A list view with a pull-to-refresh header on top of its over-scroll base. Pulling past the top
 * grows a collapsed header container instead of moving the rows. The base's move hook flips
 * between the pull and release prompts when the header reaches its natural height. Its up hook
 * either starts a refresh, holding the header open, or scrolls back. Item click positions are
 * shifted to leave out the added header.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreshOverScrollListView extends OverScrollListView {
    /**
     * The header moves from pull to armed release to refreshing, and only refreshComplete returns
     * it to pull.
     */
    private static final int STATE_PULL_TO_REFRESH = 2;
    private static final int STATE_RELEASE_TO_REFRESH = 3;
    private static final int STATE_REFRESHING = 4;
    private ImageView mHeaderImageView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;

    /**
     * Measured once in init and raised by setDividerHeight. It serves as both the release
     * threshold and the height held open during a refresh.
     */
    private int mHeaderViewHeight;
    private View mheaderViewParent;
    private View mHeaderView;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");

    /**
     * Static rotations shared by all instances: a linear 180-degree flip about the center over 250
     * ms, kept at the end angle by fillAfter.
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

    public FreshOverScrollListView(Context context) {
        super(context);
        init();
    }

    public FreshOverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreshOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The header is measured detached to learn its natural height, then collapsed to 0 and added
     * as a non-selectable header.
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

        // Requests layout only when the height really changes.
        if (params.height != height) {
            params.height = height;
            mheaderViewParent.requestLayout();
        }
    }

    /**
     * Adds the divider to the threshold and hold-open height, and shifts the content up by one
     * divider through a negative top padding. Left, right and bottom padding are reset to 0.
     */
    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(height);
        mHeaderViewHeight += height;
        setPadding(0, -height, 0, 0);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        // Pulling past the top turns -scrollY into header height while super gets 0, so the rows
        // do not move; for example, scrollY -50 opens 50 pixels of header.
        if (scrollY <= 0) {
            setHeadHeight(-scrollY);
            super.onOverScrolled(scrollX, 0, clampedX, clampedY);
            awakenScrollBars();
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public void setHeaderViewBackgroundResource(int resid) {
        mHeaderView.setBackgroundResource(resid);
    }

    /**
     * A positive fixed height is measured EXACTLY, anything else UNSPECIFIED, so the full content
     * height is known before attachment.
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
     * Prompt and arrow change only when the threshold is crossed in the matching state, and
     * nothing changes while refreshing.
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
     * headerRefreshing is evaluated only when scrollY is negative. Example: header 100, scrollY
     * -250, armed: the scroll goes from -250 by +150 and stops at -100 with the header open;
     * otherwise it scrolls back to 0 in 400 ms.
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
     * Arms the refresh only from the release state: shows the progress bar, notifies the listener
     * and returns true.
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
     * Only while refreshing: restores the idle header, updates the time and scrolls the header
     * closed from -mHeaderViewHeight. Returns false otherwise.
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
     * With a header added, ListView wraps any set adapter in a HeaderViewListAdapter, whose
     * positions include the header row. This returns null before setAdapter.
     */
    @Override
    public HeaderViewListAdapter getAdapter() {
        return (HeaderViewListAdapter) super.getAdapter();
    }

    /**
     * Calls the listener without changing header state or showing the header.
     */
    public void refresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh();
        }
    }

    /**
     * Passes data positions to the caller: with one header, a tap on the first data row arrives as
     * 1 and is passed on as 0. The id is unchanged.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - FreshOverScrollListView.this.getHeaderViewsCount(), id);
            }
        });
    }

    public boolean refreshComplete() {
        return onHeaderRefreshComplete();
    }

    private OnRefreshListener mOnRefreshListener;

    public void setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
        this.mOnRefreshListener = mOnRefreshListener;
    }
}
