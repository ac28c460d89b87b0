package com.jalvovik.weimi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its content turned by setDegrees about its centre.
 */
public final class RotateImageView extends ImageView {
	private int degrees;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
