/*
 * A fixed three-page PagerAdapter: each page is built in instantiateItem, added to the container
 * and returned as its own key, which isViewFromObject compares by identity.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvovik.weimi.R;

/**
 * The guide's three pages: the pictures guide_1 and guide_2, then the guide_3 layout, whose button
 * closes the guide.
 */
public final class GuideAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if (position < 2) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(position == 0 ? R.drawable.guide_1 : R.drawable.guide_2);
			view = imageView;
		} else {
			view = View.inflate(container.getContext(), R.layout.guide_3, null);
			// The button finishes whatever activity hosts the pager, cast from the view's context.
			view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) v.getContext()).finish();
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The dropped page's view leaves the container here; instantiateItem builds it again when
		// the pager returns to it.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
