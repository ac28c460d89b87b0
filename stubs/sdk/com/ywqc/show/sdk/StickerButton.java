// Stand-in for the ywqc sticker SDK's com.ywqc.show.sdk.StickerButton: opens and closes the sticker panel.
package com.ywqc.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class StickerButton extends Button {

	public StickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStickerInputView(final StickerInputView inputView) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputView.isPopup())
					inputView.dismiss();
				else
					inputView.popup();
			}
		});
	}
}
