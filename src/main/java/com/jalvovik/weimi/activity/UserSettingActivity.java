/*
 * Shows the signed-in user's name, mobile number, topic nickname and avatar, and opens a separate
 * editor for each of them. The screen is filled from the stored session user in onStart, so edits
 * saved by those editors appear when the user returns. A new avatar is picked through
 * PhotoManager, which has cropping turned on. The chosen file goes into a request object that one
 * reused UserAvatarUploadTask sends, and that request is saved and restored with the instance
 * state so the picked file outlives recreation of the activity.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.user.UserAvatarUploadTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;

public final class UserSettingActivity extends AbsActivity {

	private PhotoManager photoManager;

	private ImageView avatar;
	private View avatarView;

	private TextView txtName;
	private TextView txtMobile;
	private TextView txtNick;

	private User session;

	private UserAvatarUploadTask.UserAvatarUploadRequest request;
	private UserAvatarUploadTask task;

	/**
	 * The PhotoManager and an empty request are created before onCreate, so onRestoreInstanceState
	 * can later replace the request with the saved one.
	 */
	public UserSettingActivity() {
		photoManager = PhotoManager.getInstance(this);
		request = new UserAvatarUploadTask.UserAvatarUploadRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		init();
		initListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs on every onStart, not only on the first one. The editors are started without a
		// result, so re-reading the session here is how their changes reach this screen.
		session = SessionUtil.getPreferencesUser();
		if (session != null) {
			txtName.setText(session.name);
			txtMobile.setText(session.mobile);
			// A null or empty nickname shows the placeholder text instead.
			if (session.topicnick == null || session.topicnick.length() <= 0)
				txtNick.setText("未设置");
			else
				txtNick.setText(session.topicnick);
			AsyncImageManager.downloadAsync(avatar, session.avatar);
		}

	}

	private void init() {
		avatar = (ImageView) findViewById(R.id.avatar);

		avatarView = findViewById(R.id.user_avatar);
		txtName = (TextView) findViewById(R.id.txtName);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtNick = (TextView) findViewById(R.id.txtNick);

		photoManager.isNeedCut = true;
		registerForContextMenu(avatarView);
	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_avatar:
					v.showContextMenu();
					break;
				case R.id.name:
					startActivity(new Intent(UserSettingActivity.this,
							UserNameSettingActivity.class));
					break;
				case R.id.mobile:
					startActivity(new Intent(UserSettingActivity.this,
							UserMobileSettingActivity.class));
					break;
				case R.id.topicnick:
					startActivity(new Intent(UserSettingActivity.this,
							TopicNickSettingActivity.class));
					break;
				}
			}
		};
		avatarView.setOnClickListener(onClickListener);
		findViewById(R.id.name).setOnClickListener(onClickListener);
		findViewById(R.id.topicnick).setOnClickListener(onClickListener);
		findViewById(R.id.mobile).setOnClickListener(onClickListener);

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {

			@Override
			public void onGetPhoto(File file) {
				// A null file is ignored; otherwise the file is put on the shared request before
				// the upload starts.
				if (file != null) {
					request.avatar = file;
					startUserAvatarUploadTask();
				}
			}
		});
	}

	private void startUserAvatarUploadTask() {
		// The task is built once around the request object, so later uploads reach it through
		// request.avatar rather than through a new task.
		if (task == null) {
			task = new UserAvatarUploadTask(this, request,
					new AbsTask.OnTaskCompleteListener<User>() {

						@Override
						public void onComplete(User result) {
							ToastUtil.showOkToast("修改成功");
							AsyncImageManager.downloadAsync(avatar,
									result.avatar);
							// Stores the returned user so that other screens reading the session
							// see the new avatar.
							SessionUtil.writePreferencesUser(result);
						}
					});
		}
		task.start();
	}

	@Override
	protected void onDestroy() {
		// Detaches the photo callback so PhotoManager no longer calls into this activity after it
		// is destroyed.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK)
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
			}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the request from the constructor with the saved one, and shows the previously
		// picked file from local storage if there is one.
		request = (UserAvatarUploadTask.UserAvatarUploadRequest) savedInstanceState
				.getSerializable("request");
		if (request.avatar != null)
			AsyncImageManager.loadFromSdcard(avatar, request.avatar.getPath());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("request", request);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.user_avatar:
			menu.setHeaderTitle("请选择");
			// Ids 0 and 1 are the camera and album entries that onContextItemSelected handles; no
			// item listeners are needed here because the view belongs to the activity's own
			// window.
			menu.add(0, 0, 0, "拍照");
			menu.add(0, 1, 0, "相册");
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 0:
				photoManager.cameraGet();
				break;
			case 1:
				photoManager.albumGet();
				break;
			}
			break;
		}
		return true;
	}
}
