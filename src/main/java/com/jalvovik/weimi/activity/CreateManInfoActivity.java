/*
 * Collects a person's profile (name, nickname, avatar photo, birthday, tags, university) into one
 * ManCreateTask.ManCreateRequest, which is the shared state every handler on this screen reads and
 * writes. The request is pre-filled from an optional "man" intent extra, then updated by text
 * watchers, the date dialog, the photo listener and the results of child screens routed through
 * onActivityResult by request code. It is saved to and restored from the instance-state bundle,
 * and the visible fields are rebuilt from it on restore. Submitting passes it to ManScoreActivity;
 * when that screen returns OK, its "man" extra is handed back to this screen's caller and the
 * screen closes.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.bean.University;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.man.ManCreateTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.AutoWrapLayout;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateManInfoActivity extends AbsActivity
{
	/**
	 * These codes share one switch with PhotoManager's TAKE_PICTURE, ALBUM_PICTURE and CUT_PICTURE
	 * constants, so their values must differ from those or the switch will not compile.
	 */
	private static final int REQUESTCODE_SCORE = 10000;
	private static final int REQUESTCODE_TAG = 10001;
	private static final int REQUESTCODE_UNIVERSITY = 10002;
	
	private TextView txtDate, txtTag;
	private AutoWrapLayout wrapLay;
	private View tagLay;
	private ImageView imageView;
	private EditText txtName;
	private EditText txtNick;
	private TextView txtUniversity;
	
	/**
	 * Obtained during field initialization, before onCreate; its photo listener is set in
	 * initListeners and cleared in onDestroy.
	 */
	private PhotoManager photoManager = PhotoManager.getInstance(this);
	/**
	 * Serializable, so it can travel in the saved-state bundle under "request" and as an extra to
	 * ManScoreActivity.
	 */
	private ManCreateTask.ManCreateRequest request = new ManCreateTask.ManCreateRequest();
	/**
	 * Created lazily, only when the incoming man is from the "renren" platform and has no birthday
	 * of its own.
	 */
	private RennClient rennClient;
	
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_man_info);
		
		// init must run before initListeners, because the listeners are attached to views that
		// init looks up.
		init();
		initListeners();
	}
	
	protected void onRestoreInstanceState(android.os.Bundle savedInstanceState)
	{
		// This runs after onCreate, so initMan has already filled the request from the intent; the
		// restored request replaces it wholesale.
		super.onRestoreInstanceState(savedInstanceState);
		
		//恢复页面状态
		this.request = (ManCreateTask.ManCreateRequest)savedInstanceState.getSerializable("request");
		if(this.request == null)
		{
			this.request = new ManCreateTask.ManCreateRequest();
			return;
		}
		
		//恢复生日
		if(this.request.birthday != null)
		{
			// The stored birthday has the form "month-day-year", so "3-15-0" shows as "3月15日"; the
			// constellation suffix is not rebuilt here.
			String[] array = request.birthday.split("-");
			String month = array[0];
			String day = array[1];
			
			txtDate.setText(month + "月" + day + "日");
		}
		
		//恢复标签
		if(this.request.tags != null)
			this.showTags();
		
		//恢复头像
		if(this.request.avatar != null)
			AsyncImageManager.loadFromSdcard(imageView, request.avatar.getPath());
		
		//恢复大学
		if(this.request.univ_name != null)
			txtUniversity.setText(this.request.univ_name);
	}
	
	protected void onSaveInstanceState(android.os.Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Only the request is saved; the tag views, avatar and university text are rebuilt from it
		// in onRestoreInstanceState.
		outState.putSerializable("request", this.request);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled child screens leave every field as it was.
		if(resultCode != RESULT_OK)
			return;
		
		switch(requestCode)
		{
		case REQUESTCODE_SCORE:
			this.hasFinishAnimation = true;
			// The man returned by the score screen is forwarded by reusing this screen's own
			// intent as the result.
			this.getIntent().putExtra("man", data.getSerializableExtra("man"));
			this.setResult(RESULT_OK, this.getIntent());
			this.finish();
			break;
			
		case REQUESTCODE_TAG:
			// The tag list is replaced completely, and the old tag views are removed first because
			// showTags only appends.
			this.request.tags = data.getParcelableArrayListExtra("tags");
			this.wrapLay.removeAllViews();
			this.showTags();
			break;
			
		case REQUESTCODE_UNIVERSITY:
			University university = (University)data.getSerializableExtra("university");
			// A null university leaves the earlier choice in place.
			if(university != null)
			{
				request.uinv_id = university.id;
				request.univ_name = university.name;
				txtUniversity.setText(university.name);
			}
			break;
			
		//拍照返回
		case PhotoManager.TAKE_PICTURE:
			// Photo results are passed on to PhotoManager; the final file arrives through the
			// OnGetPhotoListener set in initListeners.
			this.photoManager.take_picture_finish(data);
			break;
			
		//相册返回
		case PhotoManager.ALBUM_PICTURE:
			this.photoManager.album_picture_finish(data);
			break;
			
		//裁剪返回
		case PhotoManager.CUT_PICTURE:
			this.photoManager.cut_picture_finish(data);
			break;
		}
	}
	
	/**
	 * Appends one white-text, colored TextView per tag to wrapLay, so callers must clear it first
	 * or tags appear twice; with a null or empty list only the placeholder txtTag is shown.
	 */
	private void showTags()
	{
		if(this.request.tags == null || this.request.tags.size() <= 0)
		{
			this.txtTag.setVisibility(View.VISIBLE);
			return;
		}
		
		this.txtTag.setVisibility(View.GONE);
		// A 5 dip padding converted to pixels for each tag view.
		int padding = DipUtil.getIntDip(5);
		int bg = getResources().getColor(R.color.tag1);

		for(Tag tag : this.request.tags)
		{
			TextView txt = new TextView(this);
			txt.setText(tag.name);
			txt.setTextColor(0xffffffff);
			txt.setBackgroundColor(bg);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			txt.setLayoutParams(new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.WRAP_CONTENT
		            ,RelativeLayout.LayoutParams.WRAP_CONTENT));
			txt.setPadding(padding, padding, padding, padding);
			
			wrapLay.addView(txt);
		}
	}
	
	private void init()
	{
		this.txtDate = (TextView)this.findViewById(R.id.txtDate);
		this.txtTag = (TextView)this.findViewById(R.id.txtTag);
		this.tagLay = this.findViewById(R.id.tagLay);
		this.wrapLay = (AutoWrapLayout)this.findViewById(R.id.wrapLay);
		this.imageView = (ImageView)this.findViewById(R.id.imageView);
		this.txtName = (EditText)this.findViewById(R.id.txtName);
		this.txtNick = (EditText)this.findViewById(R.id.txtNick);
		this.txtUniversity = (TextView)this.findViewById(R.id.txtUniversity);
		
		// initMan below writes into these views, so every lookup above has to happen first.
		this.wrapLay.setSaveEnabled(true);
		this.txtDate.setSaveEnabled(true);
		photoManager.isNeedCut = true;
		
		//初始化值
		initMan();
		//设置监听
		this.registerForContextMenu(this.imageView);
	}
	
	private void initMan()
	{
		// Without a "man" extra the screen starts empty and the request keeps its defaults.
		Man man = (Man)this.getIntent().getSerializableExtra("man");
		if(man == null) return;
		
		if(man.avatar != null)
		{
			// The avatar is recorded as the local file name derived from its URL while the image
			// downloads, so the submit check for an avatar passes even if no new photo is picked.
			request.avatar = new File(FileUtil.urlToFilename(man.avatar));
			AsyncImageManager.downloadAsync(this.imageView, man.avatar);
		}
		
		// Used only when both parts are positive; the year is always written as 0, so month 7, day
		// 4 becomes "7-4-0".
		if(man.birthMonth > 0 && man.birthDay > 0)
		{
			String month = String.valueOf(man.birthMonth);
			String day = String.valueOf(man.birthDay);
			request.birthday = month + "-" + day + "-0";
			String constellation = DateUtil.getConstellation(man.birthMonth, man.birthDay);
			txtDate.setText(man.birthMonth + "月" + man.birthDay + "日(" + constellation + ")");
		}
		else if(man.flatform != null && man.flatform.equals("renren"))
		{
			//从renren获取生日
			if(rennClient == null)
			{
				rennClient = RennClient.getInstance(this);
				rennClient.init("YOUR_RENN_APP_ID", "YOUR_RENN_API_KEY", "YOUR_RENN_SECRET_KEY");
			}
			
			// A user lookup is sent only with a logged-in, valid, unexpired session; otherwise the
			// birthday stays empty.
			if(rennClient.isLogin() && rennClient.isAuthorizeValid() && !rennClient.isAuthorizeExpired())
			{
				//获取生日
				GetUserParam param = new GetUserParam();
				param.setUserId(Long.valueOf(man.flatform_id));
				try 
				{
					rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack(){
						public void onSuccess(RennResponse rennResponse)
						{
							// The reply can arrive after the screen starts closing; returning here
							// keeps it from touching views then.
							if(isFinishing()) return;
							
							try
							{
								JSONObject basicInformation = rennResponse.getResponseObject().optJSONObject("basicInformation");
								// The returned birthday reads "year-month-day", with an empty
								// value or "0-0-0" meaning unknown; "1990-5-20" becomes
								// request.birthday "5-20-0" and is shown as "5月20日" plus the
								// constellation, so the year is dropped.
								if(basicInformation != null && basicInformation.has("birthday") 
										&& basicInformation.optString("birthday") != null
										&& !basicInformation.optString("birthday").equals("") 
										&& !basicInformation.optString("birthday").equals("0-0-0"))
								{
									String birth[] = basicInformation.optString("birthday").split("-");
									String month = String.valueOf(birth[1]);
									String day = String.valueOf(birth[2]);
									
									request.birthday = month + "-" + day + "-0";
									String constellation = DateUtil.getConstellation(Integer.valueOf(birth[1]), Integer.valueOf(birth[2]));
									txtDate.setText(birth[1] + "月" + birth[2] + "日(" + constellation + ")");
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						
						// Failed lookups are ignored, leaving the birthday unset.
						public void onFailed(String errorCode, String errorMessage){}
					});
				}
				catch (RennException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Copied on every path; a later renren reply overwrites only the birthday.
		request.man_id = man.id;
		request.name = man.name;
		request.weibo_name = man.weiboName;
		request.flatform = man.flatform;
		request.flatform_id = man.flatform_id;
		
		if(man.university != null)
		{
			request.univ_name = man.university.name;
			request.uinv_id = man.university.id;
			txtUniversity.setText(man.university.name);
		}
		
		// The text watchers are added later in initListeners, so these calls do not fire them,
		// which is why request.name and weibo_name are set directly above.
		txtName.setText(man.name);
		txtNick.setText(man.weiboName);
	}
	
	private void initListeners()
	{
		// One listener serves all clickable views and dispatches by id; its fields keep the date
		// dialog alive between clicks.
		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			private Dialog datePickerDialog;
			private DatePicker dp;
			private TextView title;
			
			private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					// DatePicker months are zero-based, hence the +1 before looking up the
					// constellation.
					title.setText(DateUtil.getConstellation(monthOfYear+1, dayOfMonth));
				}
			};

			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
				case R.id.btn_right:
					// The checks run in order (storage mounted, non-blank name, avatar present),
					// and the first one that fails shows a toast and stops submission.
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						ToastUtil.showErrorToast("请插入SD卡");
					else if(txtName.getText().toString().trim().length() == 0)
						ToastUtil.showErrorToast("请输入姓名");
					else if(request.avatar == null)
						ToastUtil.showErrorToast("请上传头像");
					else
					{
						Intent intent = new Intent(CreateManInfoActivity.this, ManScoreActivity.class);
						intent.putExtra("request", request);
						intent.putExtra("type", (short) 10000);
						startActivityForResult(intent, REQUESTCODE_SCORE);
					}
					
					break;
					
				case R.id.imageView:
					v.showContextMenu();
					break;
					
				case R.id.tagLay:
					Intent intent = new Intent(CreateManInfoActivity.this, ManTagActivity.class);
					if(request.tags != null)
						intent.putParcelableArrayListExtra("tags", request.tags);
					intent.putExtra("type", (short) 10000);
					startActivityForResult(intent, REQUESTCODE_TAG);
					break;
					
				case R.id.btnDate:
					// The dialog is built only once; later clicks just refresh the title and show
					// it, so the picker keeps the last chosen date.
					if(datePickerDialog == null)
					{
						View view = View.inflate(CreateManInfoActivity.this, R.layout.datepicker, null);
						this.dp = (DatePicker)view.findViewById(R.id.date);
						this.title = (TextView)view.findViewById(R.id.txtTitle);
						
						//隐藏DatePicker的年份
						ViewGroup dataPickerView = (ViewGroup)(((ViewGroup)(this.dp.getChildAt(0)))).getChildAt(0);
						dataPickerView.getChildAt(0).setVisibility(View.GONE);
						
						this.datePickerDialog = new AlertDialog.Builder(CreateManInfoActivity.this)
						   .setPositiveButton("确定", new DialogInterface.OnClickListener()
						   {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									String constellation = DateUtil.getConstellation(dp.getMonth() + 1, dp.getDayOfMonth());
									
									//设置本地和服务器的值
									txtDate.setText((dp.getMonth() + 1) + "月" + dp.getDayOfMonth() + "日(" + constellation + ")");
									String month = String.valueOf(dp.getMonth() + 1);
									String day = String.valueOf(dp.getDayOfMonth());
									// Same "month-day-0" format used by initMan and the renren
									// reply.
									request.birthday = month + "-" + day + "-0";
								}
						   }).setNeutralButton("取消", new DialogInterface.OnClickListener()
						   {
							   @Override
							   public void onClick(DialogInterface dialog, int which)
							   {
								   // This button clears the birthday both on screen and in the
								   // request.
								   txtDate.setText("");
								   request.birthday = null;
							   }
						   }).setView(view).create();
						// Touching outside closes the dialog without changing the birthday.
						datePickerDialog.setCanceledOnTouchOutside(true);
						
						//初始化值
						int year = 1980;
						int month = 0;
						int dayOfMonth = 1;
						if(request.birthday != null)
						{
							String[] array = request.birthday.split("-");
							// With a stored birthday, the year comes from the third field only
							// when it is above 0; it is normally written as 0, so 1980 stays.
							if(Integer.valueOf(array[2]) > 0) year = Integer.valueOf(array[2]);
							// Stored months are 1-based and the picker's are 0-based, so "3-15-0"
							// opens at month 2, day 15; a stored month of 0 would give -1 and is
							// clamped to 0.
							month = Integer.valueOf(array[0]) - 1;
							dayOfMonth = Integer.valueOf(array[1]);
							if(month < 0) month = 0;
						}
						
						//初始化插件
						dp.init(year, month, dayOfMonth, onDateChangedListener);
					}
					
					// Refreshed on every show, since onDateChangedListener fires only when the
					// date changes.
					title.setText(DateUtil.getConstellation(this.dp.getMonth() + 1, this.dp.getDayOfMonth()));
					datePickerDialog.show();
					break;
				
				case R.id.btnUniversity:
					CreateManInfoActivity.this.startActivityForResult(new Intent(CreateManInfoActivity.this, ProvinceActivity.class), REQUESTCODE_UNIVERSITY);
					break;
				}
			}
		};
		findViewById(R.id.btn_right).setOnClickListener(onClickListener);
		findViewById(R.id.btnDate).setOnClickListener(onClickListener);
		this.tagLay.setOnClickListener(onClickListener);
		this.imageView.setOnClickListener(onClickListener);
		this.findViewById(R.id.btnUniversity).setOnClickListener(onClickListener);
		
		this.photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener()
		{
			@Override
			public void onGetPhoto(File file)
			{
				// A null file is ignored and the previous avatar is kept.
				if(file != null)
				{
					request.avatar = file;
					AsyncImageManager.loadFromSdcard(imageView, file.getPath());
				}
			}
		});
		
		this.txtName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Keeps request.name in step with each edit, trimmed, so the request holds the
				// current text when it is submitted or saved.
				request.name = s.toString().trim();
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override public void afterTextChanged(Editable s){}
		});
		
		this.txtNick.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				request.weibo_name = s.toString().trim();
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override public void afterTextChanged(Editable s){}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// Detaches the callback so the PhotoManager no longer calls into this activity after it is
		// destroyed.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		switch(v.getId())
		{
		case R.id.imageView:
			menu.setHeaderTitle("请选择");
			// Group 0 holds item id 0 for the camera and id 1 for the album, matched in
			// onContextItemSelected.
			menu.add(0, 0, 0, "拍照");
			menu.add(0, 1, 0, "相册");
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch(item.getGroupId())
		{
		case 0:
			switch(item.getItemId())
			{
			case 0:
				photoManager.cameraGet();
				break;
				
			case 1:
				photoManager.albumGet();
				break;
			}
		
			break;
		}
		
		// Returns true for every item, marking the selection as handled.
		return true;
	}
}
