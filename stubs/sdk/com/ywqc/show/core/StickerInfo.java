// Stand-in for the ywqc sticker SDK's com.ywqc.show.core.StickerInfo: a few stickers, each a coloured circle drawn in code.
package com.ywqc.show.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class StickerInfo {
	/** The stickers on offer, by id, and the colour each is drawn in. */
	public static final String[] IDS = {"red", "orange", "yellow", "green", "blue", "purple"};
	private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};

	public String _stickerID;
	private int color;

	/** Null for an id this stand-in does not have. */
	public static StickerInfo stickerWithID(Context context, String id) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i].equals(id)) {
				StickerInfo sticker = new StickerInfo();
				sticker._stickerID = id;
				sticker.color = COLORS[i];
				return sticker;
			}
		}
		return null;
	}

	public String stickerID() {
		return _stickerID;
	}

	public Drawable getDrawable(Context context) {
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(color);
		circle.setIntrinsicWidth(size);
		circle.setIntrinsicHeight(size);
		return circle;
	}
}
