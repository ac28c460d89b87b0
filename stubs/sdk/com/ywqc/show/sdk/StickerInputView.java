// Stand-in for the ywqc sticker SDK's com.ywqc.show.sdk.StickerInputView: a panel of the stickers; a tap hands one to the listener.
package com.ywqc.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ywqc.show.core.StickerInfo;

public class StickerInputView extends LinearLayout {

	public interface StickerInputListener {
		void didSelectSticker(StickerInfo sticker);
	}

	private StickerInputListener listener;
	private StickerEditText editText;
	private StickerButton button;

	public StickerInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		for (String id : StickerInfo.IDS) {
			final StickerInfo sticker = StickerInfo.stickerWithID(context, id);
			ImageView item = new ImageView(context);
			item.setImageDrawable(sticker.getDrawable(context));
			item.setContentDescription(id);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.didSelectSticker(sticker);
				}
			});
			addView(item, new LayoutParams(0, size, 1));
		}
	}

	/** The panel sits in the layout in place, so it needs nothing from the root view. */
	public void setRootView(View rootView) {
	}

	public void setStickerEditText(StickerEditText editText) {
		this.editText = editText;
	}

	public void setStickerButton(StickerButton button) {
		this.button = button;
	}

	public void setStickerInputListener(StickerInputListener listener) {
		this.listener = listener;
	}

	public boolean isPopup() {
		return getVisibility() == VISIBLE;
	}

	/** Opens the panel in place of the soft keyboard. */
	void popup() {
		if (editText != null)
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		setVisibility(VISIBLE);
		if (button != null)
			button.setSelected(true);
	}

	public void dismiss() {
		setVisibility(GONE);
		if (button != null)
			button.setSelected(false);
	}
}
