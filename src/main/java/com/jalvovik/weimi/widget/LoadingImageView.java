/*
 * Frame that shows a centered spinner until its image has content, then swaps the spinner for the
 * image. The outer setImage methods forward to an inner ImageView subclass. After each set, that
 * subclass calls back through a weak reference, hiding the spinner for a non-null image and
 * showing it for a null one. showProgress and hideProgress always change both views together,
 * keeping the spinner and the image in opposite visibility.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvovik.weimi.util.DipUtil;

import java.lang.ref.WeakReference;

public final class LoadingImageView extends FrameLayout{
	
	private MyImageView imageView;
	private ProgressBar progressBar;
	

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs,defStyle);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs,0);
	}

	public LoadingImageView(Context context) {
		super(context);
		init(null,0);
	}
	
	private void init(AttributeSet attrs, int defStyle){
		imageView = new MyImageView(getContext(), attrs, defStyle,this);
		progressBar = new ProgressBar(getContext());
		imageView.setBackgroundDrawable(null);
		imageView.setVisibility(View.GONE);
		imageView.setPadding(0,0,0,0);
		int pbWidth = DipUtil.getIntDip(40f);
		// Margins are half the spinner's side, so a spinner of 80 pixels gets 40 pixels on each
		// side.
		int margin = (pbWidth >> 1);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pbWidth, pbWidth);
		lp.bottomMargin=margin;
		lp.rightMargin=margin;
		lp.topMargin=margin;
		lp.leftMargin=margin;
		lp.gravity=Gravity.CENTER;
		progressBar.setLayoutParams(lp);
		addView(imageView);
		addView(progressBar);
		// A drawable set from XML attributes inside the ImageView constructor skips the progress
		// callback, so it is checked here to start with the image shown.
		if (imageView.getDrawable()!=null) {
			hideProgress();
		}
	}
	
	public void setImageBitmap(Bitmap bitmap){
		imageView.setImageBitmap(bitmap);
	}
	
	public void setImageDrawable(Drawable drawable){
		imageView.setImageDrawable(drawable);
	}
	
	public void setImageResource(int resource){
		imageView.setImageResource(resource);
	}
	
	public ImageView getImageView(){
		return this.imageView;
	}
	
	private void showProgress(){
		// Acting only when the spinner is hidden means repeated calls have no further effect.
		if (progressBar.getVisibility()==View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
	}
	
	private void hideProgress(){
		if (progressBar.getVisibility()==View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	private final static class MyImageView extends ImageView{
		
		/**
		 * Weak, so the inner view does not keep its parent alive; once it is cleared, the setters
		 * below drop the image entirely.
		 */
		private WeakReference<LoadingImageView> loadingImageView;

		public MyImageView(Context context, AttributeSet attrs, int defStyle,
				LoadingImageView loadingImageView) {
			super(context, attrs, defStyle);
			this.loadingImageView=new WeakReference<LoadingImageView>(loadingImageView);
		}
		
		@Override
		public void setImageBitmap(Bitmap bm) {
			if (loadingImageView!=null&&loadingImageView.get()!=null) {
				super.setImageBitmap(bm);
				if (bm!=null) {
					loadingImageView.get().hideProgress();
				} else{
					loadingImageView.get().showProgress();
				}
			}
		}
		
		@Override
		public void setImageDrawable(Drawable drawable) {
			if (loadingImageView==null) {
				// Called from the superclass constructor for an XML image source.
				super.setImageDrawable(drawable);
			} else if (loadingImageView.get()!=null) {
				super.setImageDrawable(drawable);
				if (drawable!=null) {
					loadingImageView.get().hideProgress();
				} else{
					loadingImageView.get().showProgress();
				}
			}
		}
		
		@Override
		public void setImageResource(int resId) {
			if (loadingImageView!=null&&loadingImageView.get()!=null) {
				super.setImageResource(resId);
				// A resource id of 0 or below is treated as no image and brings the spinner back.
				if (resId>0) {
					loadingImageView.get().hideProgress();
				} else{
					loadingImageView.get().showProgress();
				}
			}
		}
	}
}
