/*
 * Shows centered toasts built from a custom layout with a message and an icon picked by type.
 * Every public method goes through getToast, which creates one Toast lazily and reuses it
 * afterwards, rewriting its text and icon on each call. Because of that reuse, a new message
 * replaces the one on screen instead of queuing.
 */
package com.jalvovik.weimi.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

/**
 * 封装了带图片的Toast
 * 
 */
public final class ToastUtil {

	/**
	 * Single shared instance, built on the first call and kept for the life of the process.
	 */
	private static Toast toast;
	public static final int TOAST_TYPE_ERROR = 1;
	public static final int TOAST_TYPE_OK = 2;

	private static Toast getToast(CharSequence text, int duration, int type) {
		if (null == toast) {
			// A Toast of its own: makeText gives no view on newer Android.
			toast = new Toast(WeimiApplication.getInstance());
			// Duration is applied only when the toast is created, so the duration argument of
			// later calls has no effect.
			toast.setDuration(duration);

			View v = LayoutInflater.from(WeimiApplication.getInstance())
					.inflate(R.layout.toast, null);
			toast.setView(v);
			toast.setGravity(Gravity.CENTER, 0, 0);

		}
		TextView textView = (TextView) toast.getView().findViewById(
				R.id.toast_text);
		textView.setText(text);

		ImageView image = (ImageView) toast.getView().findViewById(R.id.toast_image);
		// A type other than the two constants leaves whatever icon the previous call set.
		if(type == TOAST_TYPE_OK)
		{
			image.setImageResource(R.drawable.meng_big);
		} else if (type == TOAST_TYPE_ERROR) { 
			image.setImageResource(R.drawable.ku_big);
		} 
		
		return toast;
	}

	public static void showToast(CharSequence text,int duration, int type){
		getToast(text, duration, type).show();
	}


	public static void showToast(CharSequence text, int type) {
		getToast(text, Toast.LENGTH_SHORT, type).show();
	}
	
	public static void showErrorToast(CharSequence text){
		getToast(text, Toast.LENGTH_SHORT, TOAST_TYPE_ERROR).show();
	}
	
	public static void showOkToast(CharSequence text){
		getToast(text, Toast.LENGTH_SHORT, TOAST_TYPE_OK).show();
	} 

}
