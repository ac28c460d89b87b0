package com.jalvovik.weimi.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalvovik.weimi.util.DipUtil;

/**
 * A MyViewPager with a PointLay over its bottom edge, as PointOverScrollViewPager does for
 * OverScrollViewPager. The caller drives the dots.
 */
public final class PointViewPager extends RelativeLayout {

	public MyViewPager viewPager;
	public PointLay pointLay;

	public PointViewPager(Context context) {
		super(context);
		viewPager = new MyViewPager(context);
		pointLay = new PointLay(context);
		addView(viewPager);
		addView(pointLay);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = DipUtil.getIntDip(15f);
		pointLay.setLayoutParams(params);
	}
}
