/*
 * Shows the face icons held in FaceManager.faces as tappable cells, one cell per array entry, with
 * the array index serving as position and item id. Each cell is a padded FrameLayout around a
 * centered ImageView that is 25dp square. Recycled cells are reused by taking their first child as
 * the image, so only the image resource changes on each bind.
 */
package com.jalvovik.weimi.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvovik.weimi.bean.Face;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.util.DipUtil;

public final class FaceAdapter extends BaseAdapter {
	private int padding;
	private FrameLayout.LayoutParams imageParams;
	private AbsListView.LayoutParams itemParams;

	public FaceAdapter() {
		// The padding is a third of the icon size in pixels, using integer division: 75px gives
		// 25px, and 50px gives 16px.
		int temp = DipUtil.getIntDip(25);
		padding = temp / 3;
		// One params object is shared by every image view this adapter creates.
		imageParams = new FrameLayout.LayoutParams(temp, temp);
		imageParams.gravity = Gravity.CENTER;
		itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return FaceManager.faces.length;
	}

	@Override
	public Face getItem(int position) {
		return FaceManager.faces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout layout = null;
		ImageView imageView = null;
		if (convertView == null) {
			layout = new FrameLayout(parent.getContext());
			layout.setPadding(padding, padding, padding, padding);
			layout.setLayoutParams(itemParams);
			imageView = new ImageView(parent.getContext());
			imageView.setLayoutParams(imageParams);
			layout.addView(imageView);
		} else {
			// This relies on every recycled view having been built by this adapter, with the
			// ImageView as child 0.
			layout = (FrameLayout) convertView;
			imageView = (ImageView) layout.getChildAt(0);
		}
		imageView.setImageResource(FaceManager.faces[position].id);
		return layout;
	}
}
