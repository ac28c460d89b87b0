/*
 * Arranges children in left-to-right rows that wrap, and sizes itself to fit them. Placement
 * happens inside onMeasure: after FrameLayout measures the children, each one is laid out directly
 * at a running cursor, with margin as the gap between children and between rows. onLayout is empty
 * so those positions stand. A positive maxHeight drops the children that would start below it.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.util.DipUtil;

/**
 * 自动不裁剪的wrap_content布局
 */
public final class AutoWrapLayout extends FrameLayout {

    private int margin, maxHeight;

    public AutoWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoWrapLayout(Context context) {
        super(context);
        init(null);
    }

    /**
     * Without attributes, margin falls back to DipUtil.getIntDip(2.0F) and maxHeight stays 0,
     * which means no height cap.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoWrapLayout);
            margin = a.getDimensionPixelSize(0, DipUtil.getIntDip(2.0F));
            maxHeight = a.getDimensionPixelOffset(1, 0);
            a.recycle();
        } else {
            margin = DipUtil.getIntDip(2.0F);
        }
    }

    /**
     * Children were already placed in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int lengthX = margin + getPaddingLeft();
        int lengthY = margin + getPaddingTop();
        int lineMaxHeight = 0;
        int maxWidth = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize;
        int currentLineHeight;
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            final View child = getChildAt(i);
            int width, height;
            int leftMargin = 0, rightMargin = 0, topMargin = 0, bottomMargin = 0;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params != null) {
                // A positive fixed size wins. MATCH_PARENT and WRAP_CONTENT are negative, so they
                // fall back to the measured size.
                width = params.width > 0 ? params.width : child.getMeasuredWidth();
                height = params.height > 0 ? params.height : child.getMeasuredHeight();
                if (params instanceof MarginLayoutParams) {
                    MarginLayoutParams lp = (MarginLayoutParams) params;
                    leftMargin = lp.leftMargin;
                    rightMargin = lp.rightMargin;
                    topMargin = lp.topMargin;
                    bottomMargin = lp.bottomMargin;
                }
            } else {
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
            currentLineHeight = topMargin + height + bottomMargin;
            // Wraps only if the row already holds a child, so an over-wide child gets a row of its
            // own. Example: margin 4, no padding, width 100, children 40 wide: the first two land
            // at x 4 and 48, leaving the cursor at 92; 92 + 40 > 100, so the third starts a new
            // row at x 4.
            if (lengthX != margin + getPaddingLeft() && lengthX + leftMargin + width + rightMargin + getPaddingRight() > widthSize) {
                lengthX = margin + getPaddingLeft();
                lengthY += margin + lineMaxHeight;
                lineMaxHeight = currentLineHeight;
            } else if (lineMaxHeight < currentLineHeight) {
                lineMaxHeight = currentLineHeight;
            }
            // This child and every later one are removed without a layout request, and placement
            // stops.
            if (maxHeight > 0 && lengthY + topMargin > maxHeight) {
                removeViewsInLayout(i, size - i);
                break;
            }
            lengthX += leftMargin;
            child.layout(lengthX, lengthY + topMargin, lengthX + width, lengthY + topMargin + height);
            if ((lengthX = lengthX + width + rightMargin + margin) > maxWidth) {
                maxWidth = lengthX;
            }
        }
        heightSize = lengthY + lineMaxHeight + margin + getPaddingBottom();
        if (maxHeight > 0 && heightSize > maxHeight) {
            heightSize = maxHeight;
        }
        // Only a WRAP_CONTENT width or height replaces the size FrameLayout measured. maxWidth
        // already includes the left padding and a trailing margin.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(maxWidth + getPaddingRight(), heightSize);
        } else if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, heightSize);
        }
    }
}
