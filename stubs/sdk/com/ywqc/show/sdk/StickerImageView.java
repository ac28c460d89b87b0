// Stand-in for the ywqc sticker SDK's com.ywqc.show.sdk.StickerImageView: shows the sticker of a sticker message.
package com.ywqc.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ywqc.show.core.StickerInfo;

public class StickerImageView extends ImageView {

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSticker(StickerInfo sticker) {
		setImageDrawable(sticker == null ? null : sticker.getDrawable(getContext()));
	}
}
