/*
 * Wraps one AbsListView or ScrollView in a vertical layout and adds a pull-to-refresh header above
 * it, hidden by a top padding of minus the header's height. Every touch is intercepted here. A
 * GestureDetector turns drags made while the content is at its top or bottom edge into a damped
 * scroll offset of this container, and all other events are passed on to the content by hand.
 * Moves switch the header between pull and release states; a release past the header height enters
 * refreshing, reveals the header by restoring the padding and calls the OnRefreshListener. The
 * caller then calls refreshComplete to hide the header again, and the Scroller animates each snap
 * back through computeScroll.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新控件
 */
public class FreshOverScrollView extends LinearLayout {

	/**
	 * The content is held in scrollView or listView; isAtTop and isAtBottom test listView first
	 * and return false when both are null.
	 */
	private ScrollView scrollView;
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
	private GestureDetector gestureDetector;
	private AbsListView listView;
	/**
	 * Pending scroll offset of this container, built from drag distances divided by SPEED;
	 * negative means the content is pulled down and the header shown. It is reset to 0 whenever a
	 * release or cancel starts the snap-back animation.
	 */
	private float scrollY;// 滑动高度
	private Scroller mScroller;
	private ImageView mHeaderImageView;// 下拉箭头ImageView
	private ProgressBar mHeaderProgressBar;// 正在刷新的进度条
	private TextView mHeaderTextView;// 下拉刷新、松开刷新、正在刷新的文本显示
	private TextView mHeaderUpdateTextView;// 上次更新时间文本显示
	private View mHeaderView;// 下拉刷新顶部布局

	/**
	 * Measured in addHeaderView; a value of 0 marks the header as not yet added, and the value is
	 * also the pull distance, in scroll pixels, that arms a refresh.
	 */
	private int mHeaderViewHeight;// 刷新布局高度

	private static final int STATE_PULL_TO_REFRESH = 0x02;// 下拉刷新状态
	private static final int STATE_RELEASE_TO_REFRESH = 0x03;// 松开刷新状态
	private static final int STATE_REFRESHING = 0x04;// 正在刷新状态
	/**
	 * Drag distances are divided by this, so a 30 px finger move changes scrollY by 10.
	 */
	private static final short SPEED = 3;// 拉动速率，越大，需要滑动的越多

	private int mHeaderState = STATE_PULL_TO_REFRESH;// 当前状态，默认为下拉刷新状态
	private RotateAnimation mFlipAnimation;// 旋转的箭头
	private RotateAnimation mReverseFlipAnimation;// 逆转的箭头
	private boolean freshable = true;// 该view是否可进行下拉刷新操作

	private OnRefreshListener mOnRefreshListener;

	public FreshOverScrollView(Context context) {
		super(context);
		init();
	}

	public FreshOverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		// 添加顶部刷新布局
		this.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView
				.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView
				.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.pull_to_refresh_progress);
	}

	@Override
	protected void onAttachedToWindow() {
		// The gesture detector and scroller exist only while attached: both are created here and
		// nulled on detach.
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

	/**
	 * Measures the header so its height is known before layout, stamps the update time and inserts
	 * it at index 0 so it sits above the content.
	 */
	private void addHeaderView() {
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderUpdateTextView.setText("最后更新：" + sdf.format(new Date()));
		this.addView(mHeaderView, 0);
	}

	/**
	 * 设置下拉刷新布局背景
	 * 
	 * @param resid
	 */
	public void setHeaderViewBackgroundResource(int resid) {
		mHeaderView.setBackgroundResource(resid);
	}

	/**
	 * 测量布局尺寸
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// The width spec is derived from a zero, unspecified parent spec; the height is exact for
		// a positive fixed height, otherwise unconstrained so the header takes its content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 内容是否在顶部
	 * 
	 * @return
	 */
	private boolean isAtTop() {
		// A list with no child views counts as at the top, while a ScrollView without a child does
		// not; otherwise a list must show position 0 flush with its top padding.
		if (listView != null) {
			if (listView.getChildCount() > 0
					&& (listView.getFirstVisiblePosition() != 0 || listView
							.getChildAt(0).getTop()
							- listView.getPaddingTop() != 0)) {
				return false;
			}
		} else if (scrollView != null) {
			if (scrollView.getChildCount() > 0) {
				if (scrollView.getScrollY() != 0) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 内容是否在底部
	 * 
	 * @return
	 */
	private boolean isAtBottom() {
		// A ScrollView that is not scrolled exactly to its end still counts as at the bottom when
		// its child is no taller than this container, so short content allows pulls in both
		// directions.
		if (listView != null) {
			if (listView.getChildCount() > 0
					&& (listView.getLastVisiblePosition() != listView
							.getCount() - 1 || listView
							.getChildAt(listView.getChildCount() - 1)
							.getBottom() + listView.getPaddingBottom() > listView
							.getHeight())) {
				return false;
			}
		} else if (scrollView != null) {
			if (scrollView.getChildCount() > 0) {
				if (scrollView.getScrollY() + scrollView.getHeight() != scrollView
						.getChildAt(0).getHeight()) {
					if (scrollView.getChildAt(0).getHeight() > getHeight()) {
						return false;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first inflated child is adopted, and only if it is a list or ScrollView;
		// otherwise no header is added here and setContentView can supply the content.
		if (getChildCount() > 0 && listView == null && scrollView == null) {
			View view = getChildAt(0);
			if (view instanceof AbsListView) {
				listView = (AbsListView) view;
				setTotalHeight();
			} else if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
				setTotalHeight();
			}
		}

	}

	/**
	 * Views of any other type are ignored and not added.
	 */
	public void setContentView(View view) {
		if (view instanceof AbsListView) {
			listView = (AbsListView) view;
		} else if (view instanceof ScrollView) {
			scrollView = (ScrollView) view;
		} else {
			return;
		}
		this.addView(view);
		setTotalHeight();
	}

	/**
	 * 设置容器的总尺寸
	 */
	private void setTotalHeight() {
		// The header and the negative top padding that hides it are applied only while
		// mHeaderViewHeight is still 0.
		if (mHeaderViewHeight == 0) {
			addHeaderView();
			setPadding(getPaddingLeft(), getPaddingTop() - mHeaderViewHeight,
					getPaddingRight(), getPaddingBottom());
			if (listView != null) {
				listView.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								listView.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								// On the first pre-draw the list's height is set to this
								// container's height; returning false cancels that frame so it is
								// drawn again at the new size, and the listener removes itself so
								// this runs once.
								LayoutParams params = (LayoutParams) listView
										.getLayoutParams();
								params.height = getHeight();
								listView.setLayoutParams(params);
								return false;
							}
						});
			}
		}

	}

	public void setFreshable(boolean freshable) {
		this.freshable = freshable;
	}

	/**
	 * 释放资源
	 */
	public void onDestory() {
		scrollView = null;
		listView = null;
		gestureDetector = null;
		this.removeAllViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Children never receive touches directly; onTouchEvent decides per event whether to
		// scroll this container or forward the event to the content.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector's onScroll accepts the drag, scrollY is applied at once; otherwise the
		// event reaches the content only while this container is at rest.
		if (gestureDetector.onTouchEvent(event)) {
			scrollTo(0, (int) scrollY);
		} else {
			if (this.getScrollY() == 0) {
				if (scrollView != null) {
					scrollView.dispatchTouchEvent(event);
				} else if (listView != null) {
					listView.setClickable(true);
					try {
						listView.dispatchTouchEvent(event);
					} catch (Exception e) {
					}
				}
			} else {
				// Once the container has moved, a copied ACTION_UP is sent to the list a single
				// time so a press begun before the pull is ended; clickable acts as the once-only
				// flag and is set back to true when events are forwarded again.
				if (listView != null && listView.isClickable()) {
					listView.setClickable(false);
					MotionEvent event2 = MotionEvent.obtain(event);
					event2.setAction(MotionEvent.ACTION_UP);
					try {
						listView.dispatchTouchEvent(event2);
					} catch (Exception e) {
					}
					event2.recycle();
				} else {
					if (scrollView != null) {
						scrollView.setPressed(false);
					}
				}

			}
		}
		// The gesture detector has already seen this event, so these cases act on the final
		// scrollY.
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			if (scrollY != 0) {
				mScroller.startScroll(0, (int) scrollY, 0, (int) -scrollY,
						400);
				invalidate();
				// Reset so the next gesture starts from zero; the Scroller alone now drives the
				// motion.
				scrollY = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (scrollY != 0) {
				// A refresh starts only when pulled down, refreshing is allowed and
				// headerRefreshing accepts it, which needs the release state and a listener.
				if (freshable && scrollY < 0 && headerRefreshing()) {
					setPadding(getPaddingLeft(), getPaddingTop()
							+ mHeaderViewHeight, getPaddingRight(),
							getPaddingBottom());// 进行付值，使得整个布局滚动到可刷新的位置，为加载数据做好准备
					// Restoring the padding moves the content down by the header height, so the
					// scroll start is shifted by the same amount to keep the view still: header 60
					// and scrollY -90 give a scroll from -30 to 0 that leaves the header shown.
					mScroller.startScroll(0, (int) scrollY + mHeaderViewHeight,
							0, (int) -scrollY - mHeaderViewHeight, 400);
				} else {
					mScroller.startScroll(0, (int) scrollY, 0, (int) -scrollY,
							400);
				}
				invalidate();
				scrollY = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (freshable) {
				headerPrepareToRefresh();// 准备刷新操作
			}
			break;
		}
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
			// At both edges any drag moves the container; at the top only a downward pull or the
			// return from one, at the bottom only an upward push or its return. Returning false
			// lets onTouchEvent forward the event to the content.
			boolean top_isAtTop = isAtTop();
			boolean top_isAtBottom = isAtBottom();
			if (top_isAtTop && top_isAtBottom) {// 说明是整个布局在滑动
				scrollY += distanceY / SPEED;
			} else if (top_isAtTop && (distanceY < 0 || scrollY < 0)) {// 刚好滚动条在顶部
				// Clamps to 0 when a return would cross it: scrollY -2 with distanceY 9 would give
				// 1, so it becomes 0 and later upward drags go to the content.
				if (scrollY < 0 && scrollY + distanceY / SPEED > 0) {
					scrollY = 0;
				} else {
					scrollY += distanceY / SPEED;
				}
			} else if (top_isAtBottom && (distanceY > 0 || scrollY > 0)) {// 刚好滚动条在底部
				if (scrollY > 0 && scrollY + distanceY / SPEED < 0) {
					scrollY = 0;
				} else {
					scrollY += distanceY / SPEED;
				}
			} else {
				return false;
			}
			return true;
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
			return false;
		}
	};

	@Override
	public void computeScroll() {
		// Steps the container along the Scroller's path and keeps requesting frames until the
		// animation finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * The method decides whether the header view need scroll up or down.
	 * 根据高度，判断显示哪一个头布局，并进行状态处理
	 */
	private void headerPrepareToRefresh() {
		if (mHeaderView == null) {
			return;
		}
		// Reads the applied scroll, not the pending scrollY field that this local shadows.
		int scrollY = getScrollY();

		// With SPEED 3 the finger must travel three header heights to reach this.
		if (scrollY <= -mHeaderViewHeight) {
			if (mHeaderState == STATE_PULL_TO_REFRESH) {
				mHeaderTextView.setText("松开即可刷新");
				mHeaderUpdateTextView.setVisibility(View.VISIBLE);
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
	 * Invoke the method is invoked when headerView able to refresh.
	 * 准备下拉刷新
	 */
	private boolean headerRefreshing() {
		// Moves from release to refreshing, swaps the arrow for the progress bar and notifies the
		// listener; the true result tells the caller to reveal the header.
		if (mHeaderView == null || mHeaderState != STATE_RELEASE_TO_REFRESH
				|| mOnRefreshListener == null) {
			return false;
		}
		mHeaderState = STATE_REFRESHING;
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.INVISIBLE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("刷新中...");
		mOnRefreshListener.onHeaderRefresh();

		return true;
	}

	/**
	 * Call the method when before you finish request,HeaderView return to
	 * original state.
	 * 刷新完毕
	 */
	private void onHeaderRefreshComplete() {
		// Acts only while refreshing, so extra calls do nothing. Taking back the padding shifts
		// the content up by the header height; scrolling from minus that height to 0 starts where
		// the content already appeared, then slides the header out of view.
		if (mHeaderState == STATE_REFRESHING) {
			setPadding(getPaddingLeft(), getPaddingTop() - mHeaderViewHeight,
					getPaddingRight(), getPaddingBottom());
			mHeaderImageView.setVisibility(View.VISIBLE);
			mHeaderTextView.setText("下拉可以刷新");
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderUpdateTextView.setText("最后更新：" + sdf.format(new Date()));
			mHeaderState = STATE_PULL_TO_REFRESH;

			if (mScroller != null) {
				mScroller.startScroll(0, -mHeaderViewHeight, 0, mHeaderViewHeight,
						400);
				invalidate();
			}
		}
	}

	/**
	 * Call the method when before you finish request,HeaderView return to
	 * original state.
	 */
	public void refreshComplete() {
		onHeaderRefreshComplete();
	}

	/**
	 * set onRefresh listener to the object.
	 * 
	 * @param listener
	 *            OnRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	public AbsListView getListView() {
		return listView;
	}
}
