/*
 * A RelativeLayout that builds an OverScrollViewPager and a PointLay dot row over its bottom edge,
 * exposed as public fields. Nothing here links the two, so page changes must be passed to pointLay
 * by the caller.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvovik.weimi.util.DipUtil;

/**
 * 可以不用只接使用OverScrollViewPager 和 pointLay
 */
public final class  PointOverScrollViewPager extends RelativeLayout{
	
	public OverScrollViewPager overScrollViewPager;
	public PointLay pointLay;
	
	public PointOverScrollViewPager(Context context) {
		super(context);
		init();
	}

	public PointOverScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PointOverScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		overScrollViewPager=new OverScrollViewPager(getContext());
		pointLay=new PointLay(getContext());
		addView(overScrollViewPager);
		// Added after the pager, so the dots draw on top of it.
		addView(pointLay);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The dots span the full width, pinned 15dp above the bottom.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin=DipUtil.getIntDip(15f);
		pointLay.setLayoutParams(params);
	}
}
