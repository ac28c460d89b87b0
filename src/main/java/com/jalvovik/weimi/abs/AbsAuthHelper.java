/*
 * Base for login helpers that hold the activity only through a WeakReference. A subclass-supplied
 * Runnable fetches auth details on a new thread while a non-cancelable loading dialog is shown.
 * Back on the UI thread, the dialog is dismissed and the result goes to the current
 * OnAuthCompleteListener. The listener set in the constructor is replaced whenever
 * authorizeCallBack is called.
 */
package com.jalvovik.weimi.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.bean.User;

import java.lang.ref.WeakReference;

/**
 * 用于协助Login的帮助类，进行Activity中的data传递
 * 
 */
public abstract class AbsAuthHelper {
	
	/**
	 * Weak so a pending background fetch does not keep a closed activity alive; every use checks
	 * get() for null.
	 */
	private WeakReference<Activity> activity;
	protected OnAuthCompleteListener listener;
	private Dialog dialog;
	
	/**
	 * 
	 * @param activity
	 * @param listener 授权成功后触发的事件
	 */
	public AbsAuthHelper(Activity activity, OnAuthCompleteListener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = listener;
	}

	/**
	 * 控制 auth 事件及弹出窗口
	 */
	public abstract void auth();
	
	/**
	 * 得到授权信息后的Callback
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param listener
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data, OnAuthCompleteListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 登陆, 获取OAuth信息
	 */
	public abstract void login();
	
	public Activity getActivity(){
		return activity.get();
	}
	
	protected void showDialog(){
		Context context = activity.get();
		// When the activity is gone no new dialog is built, and show() acts on whatever dialog the
		// field already holds.
		if(context != null) {
			dialog = new Dialog(context, R.style.transparent_dialog);
			ViewGroup v = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.progress, null);
			TextView text = (TextView)v.findViewById(android.R.id.text1);
			text.setText("加载中");
			dialog.setContentView(v);
			dialog.setCancelable(false);
		}
		dialog.show();
	}
	
	protected void getAuthDetail(Runnable runnable){
		showDialog();
		new Thread(runnable).start();
	}
	
	protected void getAuthDetailComplete(final User user, final String oauth_token, 
			final String oauth_username, final String oauth_id) {
		// If the activity has been collected by the time the fetch finishes, the dialog is not
		// dismissed and the listener is not called.
		if(activity.get() != null) {
			activity.get().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissDialog();
					if(listener != null)
						listener.onLoginComplete(user, oauth_token, oauth_username, oauth_id);
				}
			});
		}
		
	}
	
	protected void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * A concrete class with empty bodies so callers override only the callbacks they need; this
	 * helper itself calls only the four-argument onLoginComplete.
	 */
	public static class OnAuthCompleteListener {
		
		public void onAuthComplete(String access_token, String openid) {}
		
		public void onAuthComplete(String access_token, String openid, String token_type, String mac_key, String mac_algorithm) {}
		
		public void onLoginComplete(User user, String oauth_token, String oauth_username, String oauth_id) {
		}
		
		public void onLoginComplete(final User user, final String oauth_token, 
				final String oauth_username, final String oauth_id, final String token_type, final String mac_key, final String mac_algorithm) {
		}
		
	}
}
