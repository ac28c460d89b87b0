/*
 * Runs the screen for writing a reply to a topic, with text, an optional nickname, one photo, a
 * voice clip and an optional linked Man record, and submits it through TopicCommentCreateTask.
 * Input handlers and result callbacks fill one shared request object, plus the attachments list,
 * until submit copies text, nickname, quote data and attachments into it. The record button's
 * Boolean tag tracks whether a clip exists, which switches it from recording on touch to opening
 * the playback popup. The request and attachments are saved and restored when the activity is
 * recreated, and the record controls are rebuilt from the saved audio.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Comment;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Topic;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.manager.FaceManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.topic.TopicCommentCreateTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;
import com.jalvovik.weimi.view.FaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回复主题
 */
public final class TopicReplyActivity extends AbsActivity{
	
	private ImageView btn_man;
	private View man_del;
	private View btnLay;
	private View btnRecord;//语音按钮
	
	private EditText nick,contentText;
	private ImageView imageView;
	
	private FaceView faceView;//表情
	private PopupWindow popupWindow;
	private AudioRecordView recordView;//录音
	
	private ProgressBar progressBar;
	
	//录音完成提示
	private TextView recordOverTimeView;//录音时长提示
	private View recordOverPopdownView;//弹下录音设置
	private View recordDelView,recordPlayView,recordLvJingView;//删除、试听、滤镜按钮
	
	/**
	 * Set only when the intent carries a "comment" extra; it then adds quote text and ids to the
	 * request and shows the quote block.
	 */
	private Comment quoteComment;//引用回复
	
	private User session;//登录
	/**
	 * Holds at most one file: onGetPhoto adds the first photo and then replaces index 0.
	 */
	private ArrayList<File> attachments=new ArrayList<File>();//附件，目前只支持1张图片
	
	private TopicCommentCreateTask task;
	/**
	 * Built from the topic id in init; fields such as audio, audio_seconds and man_id are set by
	 * separate handlers before submit.
	 */
	private TopicCommentCreateTask.TopicCommentCreateRequest request;
	
	private Topic topic;//要回复的主题
	
	/**
	 * Built during field initialisation with this activity; its finish methods are driven from
	 * onActivityResult.
	 */
	private PhotoManager photoManager=PhotoManager.getInstance(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_reply);
		init();
		initListeners();
	}
	
	private void init(){
		session=SessionUtil.getPreferencesUser();
		imageView=(ImageView) findViewById(R.id.file);
		nick=(EditText) findViewById(R.id.nick);
		contentText=(EditText) findViewById(R.id.content);
		faceView=(FaceView) findViewById(R.id.faceView);
		btn_man=(ImageView) findViewById(R.id.btn_man);
		btnLay=findViewById(R.id.btnLay);//按钮容器
		btnRecord=findViewById(R.id.btn_record);
		progressBar=(ProgressBar) findViewById(R.id.progress);
		// Progress range is 0 to 60.
		progressBar.setMax(60);
		recordOverTimeView=(TextView) findViewById(R.id.record_over_time);
		recordOverPopdownView=findViewById(R.id.record_over_popdown);
		recordDelView=findViewById(R.id.record_del);
		recordPlayView=findViewById(R.id.record_play);
		recordLvJingView=findViewById(R.id.record_lvjing);
		recordView=(AudioRecordView) findViewById(R.id.recordView);
		man_del=findViewById(R.id.man_del);
		//昵称已设置则隐藏昵称设置框
		if(session!=null && session.topicnick!=null && session.topicnick.length()>0){
			nick.setVisibility(View.GONE);
		}
		//主题
		topic=(Topic)getIntent().getSerializableExtra("topic");
		// Requires a "topic" extra; without one, topic is null and this line throws.
		request=new TopicCommentCreateTask.TopicCommentCreateRequest(topic.id);
		
		//引用回复
		quoteComment=(Comment) getIntent().getSerializableExtra("comment");
		if(quoteComment!=null){
			// The floor number defaults to 1 when the intent has no "floor" extra.
			String replyTo="回复 "+getIntent().getIntExtra("floor", 1)+"楼 "+quoteComment.user.getTopicNick()+"：";
			SpannableString ss = new SpannableString(FaceManager.parse(replyTo+quoteComment.content));
			// The hex pairs give rgb(235, 104, 119), applied only to the replyTo prefix, so the
			// quoted content keeps the default colour.
			ss.setSpan(new ForegroundColorSpan(Color.rgb(
					Integer.valueOf("eb", 16), 
					Integer.valueOf("68", 16), 
					Integer.valueOf("77", 16))), 
					0,replyTo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)findViewById(R.id.quote_content)).setText(ss);
		}else{
			findViewById(R.id.quote).setVisibility(View.GONE);
		}
		
		//录音试听菜单 PopuWindow
		View pop=View.inflate(this, R.layout.pop_voice_play, null);
		recordPlayView=pop.findViewById(R.id.record_play);
		recordLvJingView=pop.findViewById(R.id.record_lvjing);
		float dpi = getResources().getDisplayMetrics().density;
		// The popup size is in dp scaled by density; at density 3 it is 450 by 240 pixels.
		popupWindow=new PopupWindow(pop,(int)(150*dpi),(int)(80*dpi));
		// A background drawable together with outside touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());	
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		//长按上传照片
		registerForContextMenu(imageView);
	}

	/**
	 * @desc 操作回调，必须以startActivityForResult方式开启子Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other result code are ignored, so a cancelled pick leaves the current
		// state unchanged.
		if(resultCode== RESULT_OK){
			Man man;
			switch (requestCode) {
			case PhotoManager.TAKE_PICTURE:
				photoManager.take_picture_finish(data);
				break;
			case PhotoManager.ALBUM_PICTURE:
				photoManager.album_picture_finish(data);
				break;
			case PhotoManager.CUT_PICTURE:
				photoManager.cut_picture_finish(data);
				break;
			
			// Result of ManSearchActivity, started from the btn_man click with this request code.
			case 10000:
				if((man=(Man)data.getSerializableExtra("man"))!=null){
					request.man_id=man.id;
					// The Man is stored as a tag keyed by btn_man's own id, so the next tap on
					// btn_man opens that man's feed instead of the search.
					btn_man.setTag(btn_man.getId(),man);
					AsyncImageManager.downloadAsync(btn_man, man.avatar);
					man_del.setVisibility(View.VISIBLE);
				}
				break;
				
			}
		}
	}
	
	private void initListeners(){
		View.OnClickListener onClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.file:
					v.showContextMenu();
				break;
				case R.id.btn_right:
				case R.id.submit:
					String content=contentText.getText().toString().trim();
					String n=nick.getText().toString().trim();
					if(content.length()==0){
						ToastUtil.showErrorToast("请填写内容");
					}else if(nick.getVisibility()==View.VISIBLE && n.length()==0){
						ToastUtil.showErrorToast("要设置下在讨论区使用的昵称哦");
						nick.requestFocusFromTouch();
					}else{
						if(nick.getVisibility()!=View.VISIBLE){
							// A hidden nick field means the session already holds a nickname, so
							// it is sent instead of the empty field.
							n=session.topicnick;
						}
						startTopicCommentCreateTask(content,n);
					}
				break;
				case R.id.content:
					faceView.hideFace();
					break;
				case R.id.btn_man:
					// With no Man tagged the tap opens the search for a result, and with one
					// tagged it opens that man's feed.
					if(v.getTag(btn_man.getId())==null){
						Intent intent=new Intent(TopicReplyActivity.this, ManSearchActivity.class);
						intent.putExtra("type", "select");
						startActivityForResult(intent, 10000);
					}else if(v.getTag(btn_man.getId()) instanceof Man){
						Intent intent=new Intent(TopicReplyActivity.this, ManFeedListActivity.class);
						intent.putExtra("man",(Man)v.getTag(btn_man.getId())); 
						startActivity(intent);
					}
					break;
				case R.id.man_del:
					Dialog dialog=new AlertDialog.Builder(TopicReplyActivity.this)
					.setTitle("确认要删除？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btn_man.setImageDrawable(null);
							man_del.setVisibility(View.GONE);
							// Clearing man_id and the tag together returns btn_man to search mode.
							request.man_id=null;
							btn_man.setTag(btn_man.getId(),null );
						}
					})
					.setNegativeButton("取消", null)
					.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
					
				case R.id.record_del:
					dialog=new AlertDialog.Builder(TopicReplyActivity.this)
					.setTitle("确认要删除？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(request.audio!=null){
								request.audio.delete();
								request.audio=null;
								request.audio_seconds=0;
								btnRecord.setBackgroundResource(R.drawable.record);
								recordDelView.setVisibility(View.GONE);
								recordOverTimeView.setVisibility(View.GONE);
								recordOverPopdownView.setVisibility(View.GONE);
								// Resetting the tag lets the next touch on the record button start
								// a new recording.
								btnRecord.setTag(false);
							}
						}
					})
					.setNegativeButton("取消", null)
					.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				case R.id.btn_record:
					// The popup opens only after a recording exists; before that, the touch
					// listener handles the button.
					if(v.getTag()!=null && (Boolean) v.getTag()){
						// The x offset centres the popup under the button; for a 300 px button and
						// a 450 px popup it is (300-450)/2 = -75.
						popupWindow.showAsDropDown(btnRecord, (btnRecord.getWidth()-popupWindow.getWidth())/2, 0);//相对语音按钮居中对齐
					}
					break;
				case R.id.record_play:
					popupWindow.dismiss();
					// Reached only from the popup, which opens only once request.audio is set.
					audioPlayManager.playOrStop(request.audio.getPath(),audioPlayListener);
					break;
				case R.id.record_lvjing:
					popupWindow.dismiss();
					dialog=new AlertDialog.Builder(TopicReplyActivity.this)
					.setMessage("即将推出更多滤镜插件,敬请期待~")
					.setPositiveButton("确定", null)
					.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				}
			}
		};
		findViewById(R.id.btn_right).setOnClickListener(onClickListener);
		findViewById(R.id.submit).setOnClickListener(onClickListener);
		btn_man.setOnClickListener(onClickListener);
		imageView.setOnClickListener(onClickListener);//回复的图片
		contentText.setOnClickListener(onClickListener);//弹下表情
		btnRecord.setOnClickListener(onClickListener);//弹下录音试听菜单
		recordDelView.setOnClickListener(onClickListener);//删除按钮
		recordPlayView.setOnClickListener(onClickListener);//试听
		recordLvJingView.setOnClickListener(onClickListener);//滤镜
		man_del.setOnClickListener(onClickListener);//取消人脉
		
		//录音-按住说话
		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A touch starts recording only while no clip exists; lifting or
						// cancelling always calls recordFinish.
						if(v.getTag()==null || !(Boolean) v.getTag()){
							recordView.recordStart();
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						recordView.recordFinish();
						break;
					}
				// Returning false leaves the event unconsumed, so the same button's click listener
				// still runs.
				return false;
			}
		});
		recordView.setAudioRecordListener(new AudioRecordManager.AudioRecordListener(){

			@Override
			public void onRecordComplete(File audio, float audio_seconds) {
					recordOverTimeView.setText((int)audio_seconds+"''");
					recordOverTimeView.setVisibility(View.VISIBLE);
					recordDelView.setVisibility(View.VISIBLE);
					recordOverPopdownView.setVisibility(View.VISIBLE);//弹下录音设置
					request.audio=audio;
					request.audio_seconds=audio_seconds;
					btnRecord.setBackgroundResource(R.drawable.record_over);
					// The true tag switches the button from record mode to playback-popup mode.
					btnRecord.setTag(true);//表示录制完成
			}
			
		});
		//取到照片
		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File file) {
				if(file!=null){
					if(attachments.size()==0){
						attachments.add(file);
					}else{
						attachments.set(0, file);
					}
					AsyncImageManager.loadFromSdcard(imageView, file.getPath());
				}
			}
		});
		//按钮容器：根据宽度计算按钮尺寸，按钮宽高相等
		btnLay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// The listener removes itself on the first pre-draw, so sizing runs once, after
				// btnLay has a measured width.
				btnLay.getViewTreeObserver().removeOnPreDrawListener(this);
				int padding=DipUtil.getIntDip(15);
				int width=btnLay.getWidth();
				// Three square buttons share the width with four paddings; for a 1080 px width and
				// 45 px padding each is (1080-180)/3 = 300 px, and the container becomes 390 px
				// high.
				int childwidth=(width-padding*4)/3;//计算一个按钮的宽度
				int height=childwidth+2*padding;
				btnLay.getLayoutParams().height=(int) (height);
				btnLay.setLayoutParams(btnLay.getLayoutParams());
				ViewGroup.MarginLayoutParams param=(ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
				param.height=childwidth;
				param.width=childwidth;
				imageView.setLayoutParams(param);
				param=(ViewGroup.MarginLayoutParams) btn_man.getLayoutParams();
				param.height=childwidth;
				param.width=childwidth;
				btn_man.setLayoutParams(param);
				param=(ViewGroup.MarginLayoutParams) btnRecord.getLayoutParams();
				param.height=childwidth;
				param.width=childwidth;
				btnRecord.setLayoutParams(param);
				// Returning false skips this frame so the new layout sizes are used on the next
				// draw.
				return false;
			}
		});
		
		View.OnFocusChangeListener onFocusChangeListener=new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					switch (v.getId()) {
					case R.id.content:
						// The content field resizes the window for the keyboard and binds the face
						// picker to itself, while the nick field only pans.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						faceView.setEditText((EditText)v);
						break;
					case R.id.nick:
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						break;
					}
				}else{
					// Losing focus unbinds the face picker so faces are not inserted into a field
					// that has lost focus.
					if(faceView!=null)
					faceView.setEditText(null);
				}
			}
		};
		contentText.setOnFocusChangeListener(onFocusChangeListener);
		nick.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		request=(TopicCommentCreateTask.TopicCommentCreateRequest) savedInstanceState.getSerializable("request");
		// Replaces the field list with the saved one and reloads the photo preview from its first
		// file.
		attachments=(ArrayList<File>) savedInstanceState.getSerializable("attachments");
		if(attachments.size()>0){
			AsyncImageManager.loadFromSdcard(imageView, attachments.get(0).getPath());
		}
		// Rebuilds the finished-recording controls and tag as onRecordComplete sets them, so a
		// restored clip can be played or deleted.
		if (request.audio != null) {
			recordOverTimeView.setText((int) request.audio_seconds + "''");
			recordOverTimeView.setVisibility(View.VISIBLE);
			recordDelView.setVisibility(View.VISIBLE);
			recordOverPopdownView.setVisibility(View.VISIBLE);
			btnRecord.setBackgroundResource(R.drawable.record_over);
			btnRecord.setTag(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("request", request);
		outState.putSerializable("attachments", attachments);
	}
	
	@Override
	protected void onDestroy() {
		photoManager.setOnGetPhotoListener(null);
		// Stops any playback still running from the preview popup when the screen closes.
		audioPlayManager.stop();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Text longer than five characters after trimming triggers a confirm dialog, and shorter
		// text exits at once.
		if(contentText.getText().toString().trim().length()>5){
			Dialog dialog=new AlertDialog.Builder(this)
			.setTitle("确认要放弃这次编辑？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("否", null)
			.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.file:
			menu.setHeaderTitle("请选择");
			menu.add(0,0,0,"拍照");
			menu.add(0,1,0,"相册");
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 holds the two photo items from onCreateContextMenu; item 0 opens the camera and
		// item 1 the album.
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 0:
				photoManager.cameraGet();
				return true;
			case 1:
				photoManager.albumGet();
				return true;
			}
			break;
		}
		return true;
	}
	
	/**
	 * @desc 创建主题回复
	 */
	private void startTopicCommentCreateTask(String content,String n){
		// The request data is filled on every tap. The task is built once, and later taps call
		// start() again on the same task.
			if(quoteComment!=null){
				// The quoted user's id string is parsed as an int and made non-negative, so a
				// non-numeric id throws NumberFormatException.
				request.setData(n, content,"回复 "+getIntent().getIntExtra("floor", 1)+"楼 "+quoteComment.user.getTopicNick()+"：", quoteComment.id,quoteComment.content,String.valueOf(Math.abs(Integer.valueOf(quoteComment.user.id))), attachments);
			}else{
				request.setData(n, content,attachments);
			}
		if(task==null){
			task=new TopicCommentCreateTask(this, request, new AbsTask.OnTaskCompleteListener<Comment>() {

				@Override
				public void onComplete(Comment result) {
					ToastUtil.showOkToast("回复成功");
					// A first-time poster adopts the nickname from the server's result, and it is
					// saved so later replies hide the nick field.
					if(session!=null && (session.topicnick==null || session.topicnick.length()==0)){
						session.topicnick=result.user.topicnick;
						SessionUtil.writePreferencesUser(session);//更新本地配置
					}
					// The new comment goes back to the caller as the "comment" extra.
					setResult(RESULT_OK, new Intent().putExtra("comment", result));
					finish();
				}
			});
		}
		task.start();
	}
	
	private AudioPlayManager audioPlayManager=new AudioPlayManager();
	/**
	 * Seconds shown during playback, shared by the listener and the runnable and reset on
	 * completion.
	 */
	private int second=0;//累计秒数
	//播放监听器
	private AudioPlayManager.AudioPlayListener audioPlayListener=new AudioPlayManager.AudioPlayListener() {
		private Timer timer;
		@Override
		public void onPlayStart() {
			timer=new Timer();
			// The timer thread fires every second and posts the runnable to the view, so the text
			// update runs on the UI thread.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					recordOverTimeView.postDelayed(audioPlayRunnable, 0);
				}
			}, 0,1000);
		}
		
		@Override
		public void onPlayComplete() {
			second=0;
			timer.cancel();
			recordOverTimeView.setText((int)request.audio_seconds+"''");
			
		}
	};
	//播放更新秒数
	private Runnable audioPlayRunnable=new Runnable() {
		@Override public void run() {
			recordOverTimeView.setText(second+"''");
			// The counter stops at the whole-second clip length; for a 3.7 s clip the text rises
			// from 0'' to 3'' and stays there.
			if(second<(int)request.audio_seconds)
				second++;
		}
	};
}
