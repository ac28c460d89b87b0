/*
 * Builds square picture cells for a list of attachments. Each new cell is a padded FrameLayout
 * that wraps a background frame holding a center-cropped ImageView. A recycled cell gets its image
 * view back through the icon id. Every call then passes the image view, the position and the
 * thumbnail to the inherited loadImage.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.Attachment;
import com.jalvovik.weimi.manager.CacheImageManager;
import com.jalvovik.weimi.util.DipUtil;

public final class ManPicAdapter extends AbsAdapter<Attachment> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Attachment p = list.get(position);
		ImageView imgPic;
		if (convertView == null) {
			final FrameLayout frameLayout = new FrameLayout(parent.getContext());
			int padding = DipUtil.getIntDip(20);
			frameLayout.setPadding(padding, padding, padding, padding);
			FrameLayout bg = new FrameLayout(parent.getContext());
			bg.setBackgroundResource(R.drawable.baoliao_pic_bg);
			imgPic = new ImageView(parent.getContext());
			imgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgPic.setId(android.R.id.icon);
			frameLayout.addView(bg);
			bg.addView(imgPic);
			// make the cell square once its width is known
			frameLayout.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// The listener removes itself first so the resize runs once per cell.
							// Returning false cancels the current frame, so the cell is drawn
							// again at its new square size.
							frameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
							frameLayout
									.setLayoutParams(new AbsListView.LayoutParams(frameLayout.getWidth(), frameLayout.getWidth()));
							return false;
						}
					});

			CacheImageManager.deleteCache(p.thumbnail);
			convertView = frameLayout;
		} else {
			imgPic = (ImageView) convertView.findViewById(android.R.id.icon);
		}
		loadImage(imgPic, position, p.thumbnail);
		return convertView;
	}
}
