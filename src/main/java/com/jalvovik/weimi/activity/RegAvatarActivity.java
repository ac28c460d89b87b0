/*
 * Final sign-up step: the user picks an avatar from the camera or album through PhotoManager and
 * uploads it, then the returned user is stored in the session and TabHostActivity opens. The
 * chosen file lives in one shared request object. It is set by the photo listener, by downloading
 * the avatar named in a "user" extra, or by restoring saved state, and the submit click decides
 * from it whether to upload. onActivityResult hands camera, album and crop results to
 * PhotoManager, which reports the final file through the listener.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.user.UserAvatarUploadTask;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;

public final class RegAvatarActivity extends AbsActivity {

	private PhotoManager photoManager = PhotoManager.getInstance(this);
	/**
	 * This single request is given to the task in init and changed afterwards by the photo,
	 * download and restore paths; submit inspects its avatar field.
	 */
	private UserAvatarUploadTask.UserAvatarUploadRequest request = new UserAvatarUploadTask.UserAvatarUploadRequest();

	private ImageView userAvatarImageView;
	private LinearLayout fromCameraLayout;
	private LinearLayout fromAlbumLayout;
	private View btnSubmit;
	private UserAvatarUploadTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reg_avatar);
		init();
		initListeners();
		MobclickAgent.onEvent(getApplicationContext(), "registeravatar");
	}

	private void init() {
		userAvatarImageView = (ImageView) findViewById(R.id.user_avatar);
		fromCameraLayout = (LinearLayout) findViewById(R.id.from_camera);
		fromAlbumLayout = (LinearLayout) findViewById(R.id.from_album);
		btnSubmit = findViewById(R.id.btn_right);
		// Created once and started on each valid submit; completion goes to complete.
		task = new UserAvatarUploadTask(this, request, new AbsTask.OnTaskCompleteListener<User>() {

			@Override
			public void onComplete(User user) {
				complete(user);
			}
		});
		if (getIntent().hasExtra("user")) {
			// 有上次上传过的头像
			final User user = (User) getIntent().getSerializableExtra("user");
			// A null or empty avatar URL skips the download, leaving request.avatar null until a
			// photo is picked.
			if (user.avatar != null && user.avatar.length() > 0) {
				AsyncImageManager.downloadAsync(userAvatarImageView, user.avatar, new AsyncImageListener() {

					@Override
					public void onLoadBegin() {}

					@Override
					public void onLoadFinish(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						// Set only after the download finishes, so a submit before then shows the
						// "upload avatar" error. If this derived file is missing on disk, submit
						// skips the upload.
						request.avatar = new File(FileUtil.urlToFilename(user.avatar));
					}
				});
			}
		}
		// Picked photos go through the crop step, whose result arrives as CUT_PICTURE.
		photoManager.isNeedCut = true;
	}

	/**
	 * Saves the user to preferences, opens TabHostActivity with CLEAR_TOP, closes this screen and
	 * then calls WeimiApplication.finishActivities.
	 */
	private void complete(User user) {
		SessionUtil.writePreferencesUser(user);
		Intent intent = new Intent(this, TabHostActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		MobclickAgent.onEvent(getApplicationContext(), "dashboardtab");
		finish();
		WeimiApplication.finishActivities();
	}

	private void initListeners() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three cases: with no file chosen, the user is asked to upload one; a
				// file reference that does not exist on disk skips the upload and completes with
				// the "result" user from RegInviteActivity; otherwise the upload starts.
				if (request.avatar == null) {
					ToastUtil.showToast("请上传头像", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
				} else if (!request.avatar.exists()) {
					complete((User) getIntent().getSerializableExtra("result"));
				} else {
					task.start();
				}
			}
		});

		fromCameraLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoManager.cameraGet();
			}
		});

		fromAlbumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoManager.albumGet();
			}
		});

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {

			@Override
			public void onGetPhoto(File file) {
				// A null file is ignored, so the previous choice stays.
				if (file != null) {
					request.avatar = file;
					AsyncImageManager.loadFromSdcard(userAvatarImageView, request.avatar.getPath());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the listener so PhotoManager no longer calls back into this destroyed screen.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The cast relies on onSaveInstanceState having stored "request"; only the avatar file is
		// copied into the live request.
		UserAvatarUploadTask.UserAvatarUploadRequest saved = (UserAvatarUploadTask.UserAvatarUploadRequest) savedInstanceState.getSerializable("request");
		request.avatar = saved.avatar;
		if (request.avatar != null) {
			AsyncImageManager.loadFromSdcard(userAvatarImageView, request.avatar.getPath());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("request", request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous avatar stays.
		if (resultCode == RESULT_OK) {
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
				default:
					break;
			}
		}
	}
}
