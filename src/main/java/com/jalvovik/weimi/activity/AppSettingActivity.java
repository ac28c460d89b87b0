/*
 * Settings screen with two check boxes: one turns a do-not-disturb option on or off on the server,
 * and the other sets or removes a local password kept on the session user. The do-not-disturb box
 * sends its new checked state as "on" or "off" through a reusable task. On success the server's
 * echoed value is written to preferences and the box. On failure the box is restored from
 * preferences. The password box opens an input dialog when checked, and it is unchecked again on
 * any path that does not save a password of at least four characters. Unchecking it removes the
 * stored password.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.system.SystemNo_disturbTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 应用设置
 */
public final class AppSettingActivity extends AbsActivity{
	private CheckBox passwordBox;
	private CheckBox time_ignore;
	private User session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		init();
		initListeners();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		passwordBox = (CheckBox) findViewById(R.id.password);
		time_ignore = (CheckBox) findViewById(R.id.time_ignore);
		// The box starts from the last value the server confirmed, and from off when nothing has
		// been stored yet.
		time_ignore.setChecked(PreferencesUtil.readBooleanPreferences("time_ignore", false));
		session = SessionUtil.getPreferencesUser();
		// The box is checked before initListeners runs, so this setChecked does not open the
		// password dialog.
		if(session != null && session.password != null)
			passwordBox.setChecked(true);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		time_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click listener is used rather than a checked-change listener, so the
				// setChecked calls in the task callbacks do not start another request.
				startSystemNo_disturbTask(time_ignore.isChecked() ? "on" : "off");
			}
		});
		passwordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 // The dialog is built on the first check and then reused, so passwordView keeps its
			 // typed text between showings.
			 private Dialog dialog;
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked){
					 if(dialog == null){
						 final TextView passwordView = (TextView) View.inflate(AppSettingActivity.this, R.layout.password_item, null);
						 dialog = new AlertDialog.Builder(AppSettingActivity.this)
						 .setTitle("输入密码")
						 .setPositiveButton("确认", new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which) {
								 String pass = passwordView.getText().toString().trim();
								 // Input is checked after trimming: " 12 " becomes "12", which has
								 // length 2, so it is rejected and the box is unchecked.
								 if(pass.length() < 4){
									 // Unchecking here fires onCheckedChanged with false, which
									 // calls removePassword.
									 passwordBox.setChecked(false);
									 ToastUtil.showErrorToast("密码至少4位");
								 }else{
									 session.password = pass;
									 SessionUtil.writePreferencesUser(session);
									 ToastUtil.showOkToast("密码设置成功");
								 }
							 }
						 })
						 .setNeutralButton("取消", new DialogInterface.OnClickListener() {
							 @Override
							 public void onClick(DialogInterface dialog, int which) {
								 passwordBox.setChecked(false);
							 }
						 })
						 .setView(passwordView)
						 .create();
						 // Touching outside the dialog or pressing back cancels it, and onCancel
						 // unchecks the box, so the box does not stay checked without a saved
						 // password.
						 dialog.setCanceledOnTouchOutside(true);
						 dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							 @Override
							 public void onCancel(DialogInterface dialog) {
								 passwordBox.setChecked(false);
							 }
						 });
					 }
					 dialog.show();
				 }else{
					 SessionUtil.removePassword();
				 }
			 }
		 });
	}
	
	 /** the task instance */
	private SystemNo_disturbTask systemNo_disturbTask;
	/** start SystemNo_disturbTask */
	private void startSystemNo_disturbTask(String switch_type){
		// The task and its listener are built once. Later calls only change switch_type on the
		// same request object and start the task again.
		if( systemNo_disturbTask == null ){
			 systemNo_disturbTask = new SystemNo_disturbTask(this, new SystemNo_disturbTask.SystemNo_disturbRequest(), new AbsTask.OnTaskCompleteListener<String>(){
				 @Override
				 public void onComplete(String result) {
					 ToastUtil.showOkToast("设置成功");
					 boolean isChecked = false;
					 // Any result other than "on" is stored as off.
					 if(result.equals("on"))
						 isChecked = true;
					 PreferencesUtil.writeBooleanPreferences("time_ignore", isChecked);
					 time_ignore.setChecked(isChecked);
				 }
				 @Override
				 public void onFailed(String error) {
					 ToastUtil.showErrorToast(error);
					 // The box goes back to the last value the server confirmed.
					 time_ignore.setChecked(PreferencesUtil.readBooleanPreferences("time_ignore", false));
				 }
			 });
		 }
		 SystemNo_disturbTask.SystemNo_disturbRequest request = (SystemNo_disturbTask.SystemNo_disturbRequest) systemNo_disturbTask.request;
		 request.switch_type = switch_type;
		 systemNo_disturbTask.start();
	}
	
}
