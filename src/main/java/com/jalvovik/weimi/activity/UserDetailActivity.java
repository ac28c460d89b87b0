/*
 * Shows another user's profile, taken from the intent, and offers two confirmed actions: sending a
 * friend request and reporting the user. Both buttons share one click listener, which builds a
 * confirmation dialog per button and adds the shared cancel button. The friend request reacts to
 * its result code: success closes the screen, while code 12003 offers a WeChat share. Once that
 * share completes, the code records it, starts a GoodsShareTask and retries the request.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.task.GoodsShareTask;
import com.jalvovik.weimi.task.ReportSubmitTask;
import com.jalvovik.weimi.task.ReportSubmitTask.ReportSubmitRequest;
import com.jalvovik.weimi.task.user.UserAddFriendTask;
import com.jalvovik.weimi.task.user.UserAddFriendTask.UserFriendRequest;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.ShareUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class UserDetailActivity extends AbsActivity {
	
	private User user;
	private TextView txtName;
	private TextView txtTime;
	private TextView txtSign;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_detail);
		
		init();
		initListeners();
	}
	
	private void init() {
		txtName = (TextView) findViewById(R.id.txtName);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtSign = (TextView) findViewById(R.id.txtSign);
		imageView = (ImageView) findViewById(R.id.imageView);
		
		// Without a user extra the text and image views are left as the layout defines them.
		user = (User) getIntent().getSerializableExtra("user");
		if(user != null) {
			initUser();
		}
	}
	
	private void initUser() {
		AsyncImageManager.downloadAsync(imageView, user.avatar);
		txtName.setText(user.name);
		// The distance and last-active time are joined on one line, e.g. "1km" and "2h" give "1km
		// | 2h"; with no last-active time only the distance is shown.
		if(user.last_active != null && user.last_active.length() > 0)
			txtTime.setText(new StringBuilder().append(user.distance).append(" | ").append(user.last_active).toString());
		else
			txtTime.setText(user.distance);
		// An empty or missing signature leaves the layout's own text in place.
		if(user.sign != null && user.sign.length() > 0)
			txtSign.setText(user.sign);
	}

	private void initListeners() {
		// 加闺蜜，举报
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh builder is made per click; each case sets its own title, message and
				// confirm action, then the cancel button and outside-touch dismissal are added for
				// both.
				Builder builder = new AlertDialog.Builder(UserDetailActivity.this);
				switch(v.getId()) {
				case R.id.btn_add:
					builder.setTitle("确认要加她吗？");
					builder.setMessage("加她之后，可在「闺蜜圈」中找到她");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startUserAddFriendTask();
						}
					});
					break;
				case R.id.btn_report:
					builder.setTitle("确认举报该用户？");
					builder.setMessage("薇蜜不欢迎男性用户、色情暴力、欺诈等信息，我们会认真处理您的举报，维护健康的氛围。");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The report is sent only after confirmation, and the thank-you dialog
							// appears only when the task reports completion.
							new ReportSubmitTask(UserDetailActivity.this, 
									new ReportSubmitRequest(user.id, null, "user"), 
									new OnTaskCompleteListener<Integer>() {
								@Override
								public void onComplete(Integer result) {
									Dialog dialog = new AlertDialog.Builder(UserDetailActivity.this).setMessage("感谢你的举报！为了维护一个良好的环境，我们会认真处理。如果该用户确实违反了规定，我们将会作封禁处理。").setPositiveButton("确定", null).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								}
							}).start();
						}
					});
					break;
				}
				builder.setNegativeButton("取消", null);
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		};
		findViewById(R.id.btn_add).setOnClickListener(onClickListener);
		findViewById(R.id.btn_report).setOnClickListener(onClickListener);
	}
	
	private void startUserAddFriendTask() {
		new UserAddFriendTask(UserDetailActivity.this, new UserFriendRequest(user.id, "nearby"), new OnTaskCompleteListener<Integer>() {
			@Override
			public void onComplete(Integer result) {
				// Result codes other than 10000 and 12003 produce no feedback here.
				switch(result) {
				case 10000:
					ToastUtil.showOkToast("申请成功，她接受的话就可以了~");
					finish();
					break;
				case 12003:
					Dialog dialog = new AlertDialog.Builder(UserDetailActivity.this).setMessage("目前最多可以拥有4位闺蜜，分享薇蜜到微信朋友圈后可增加上限到8位")
						.setPositiveButton("分享", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ShareUtil.shareToWeixinFriends(new WmWeiboActionListener() {
									@Override
									public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
										super.onComplete(arg0, arg1, arg2);
										// The share flag is saved before the retry. The retry runs
										// through this same method, so if the server again answers
										// 12003, the share dialog is offered again.
										PreferencesUtil.writeBooleanPreferences("weixin_shared", true);
										new GoodsShareTask(UserDetailActivity.this).start();
										startUserAddFriendTask();
									}
								});
							}
						})
						.setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				}
			}
		}).start();
	}

}
