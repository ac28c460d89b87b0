/*
 * Collects a female and a male photo and sends them as a pair through CoupleRateTask. A tap on
 * either photo button opens a context menu, which records in type the slot being filled (1 or 2)
 * and asks PhotoManager, with isNeedCut set, for a camera or album picture. The picture arrives in
 * onGetPhoto, is copied to a fixed cache file for that slot and stored in the shared request. Once
 * both slots are filled, the go button appears and the task starts, and its result opens
 * PhotoTest2Activity with the request and score. The request and the slot type survive activity
 * recreation through the saved state.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.result.CoupleRateResult;
import com.jalvovik.weimi.task.CoupleRateTask;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.widget.RotateImageView;

import java.io.File;

public final class PhotoTest1Activity extends AbsActivity {

	/**
	 * The manager reports finished pictures through the listener set in initListeners;
	 * onActivityResult routes every camera, album and cut result to it.
	 */
	private PhotoManager photoManager = PhotoManager.getInstance(this);

	private CoupleRateTask task;
	/**
	 * Holds both chosen files; this object is saved in the instance state and passed on to
	 * PhotoTest2Activity.
	 */
	private CoupleRateTask.CoupleRateRequest request = new CoupleRateTask.CoupleRateRequest();

	/**
	 * 1 for the female slot and 2 for the male slot, set when the context menu opens; it stays 0
	 * until then, and a returned photo then fills neither slot.
	 */
	private int type;
	private RotateImageView imgFemale, imgMale;
	private View catFemale, catMale;
	private View btnFemale, btnMale, btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_test_1);
		init();
		initListeners();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the request object with the saved one and redraws both previews from their
		// cache files; this runs after onCreate, so the views already exist.
		request = (CoupleRateTask.CoupleRateRequest) savedInstanceState.getSerializable("request");
		type = savedInstanceState.getInt("type");
		if (request.female_pic != null)
			AsyncImageManager.loadFromSdcard(imgFemale, request.female_pic.getPath());
		if (request.male_pic != null)
			AsyncImageManager.loadFromSdcard(imgMale, request.male_pic.getPath());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("request", request);
		outState.putInt("type", type);
	}

	private void init() {
		imgFemale = (RotateImageView) findViewById(R.id.imgFemale);
		imgMale = (RotateImageView) findViewById(R.id.imgMale);
		catFemale = findViewById(R.id.catFemale);
		catMale = findViewById(R.id.catMale);
		btnFemale = findViewById(R.id.btnFemale);
		btnMale = findViewById(R.id.btnMale);
		btnGo = findViewById(R.id.btnGo);

		// Tilts the two photo frames 15 degrees in opposite directions.
		imgFemale.setDegrees(345);
		imgMale.setDegrees(15);
		photoManager.isNeedCut = true;
		registerForContextMenu(btnFemale);
		registerForContextMenu(btnMale);
		// Records that the screen has been opened at least once.
		if (!PreferencesUtil.readBooleanPreferences("photo_test_loaded", false)) {
			PreferencesUtil.writeBooleanPreferences("photo_test_loaded", true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK: {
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
				break;
			}
		}
	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnGo) {
					startTask();
				} else {
					// Either photo button opens its registered context menu, and
					// onCreateContextMenu then notes which slot it was.
					v.showContextMenu();
				}
			}
		};
		btnFemale.setOnClickListener(onClickListener);
		btnMale.setOnClickListener(onClickListener);
		btnGo.setOnClickListener(onClickListener);
		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File f) {
				if (f != null) {
					switch (type) {
						case 1:
							// Each slot has a fixed cache file name, so a new pick overwrites the
							// previous file for that slot.
							File female = new File(WeimiApplication.getCachePath() + "/female.jpg");
							FileUtil.copyFile(f, female);
							request.female_pic = female;
							AsyncImageManager.loadFromSdcard(imgFemale, female.getPath());
							break;
						case 2:
							File male = new File(WeimiApplication.getCachePath() + "/male.jpg");
							FileUtil.copyFile(f, male);
							request.male_pic = male;
							AsyncImageManager.loadFromSdcard(imgMale, male.getPath());
							break;
					}
					// The task starts as soon as both photos are present, and again after any
					// later pick replaces one of them.
					if (request.female_pic != null && request.male_pic != null) {
						btnGo.setVisibility(View.VISIBLE);
						startTask();
					}
				}
			}
		});
		imgFemale.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener is removed first, so the sizing runs only once.
				imgFemale.getViewTreeObserver().removeOnPreDrawListener(this);
				// Half the screen width, e.g. 540 px on a 1080 px screen: each photo is then 540
				// square, each cat view about 486 wide, 80% as tall and about 243 px below its
				// photo's top, and each button about 437 wide and 40% as tall.
				int px = getResources().getDisplayMetrics().widthPixels >> 1;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgFemale.getLayoutParams();
				params.height = px;
				params.width = px;
				imgFemale.setLayoutParams(params);
				params = (RelativeLayout.LayoutParams) imgMale.getLayoutParams();
				params.height = px;
				params.width = px;
				imgMale.setLayoutParams(params);
				px *= 0.9f;
				params = (RelativeLayout.LayoutParams) catFemale.getLayoutParams();
				params.width = px;
				params.height = (int) (px * 0.8f);
				params.topMargin = imgFemale.getTop() + (px >> 1);
				catFemale.setLayoutParams(params);
				params = (RelativeLayout.LayoutParams) catMale.getLayoutParams();
				params.width = px;
				params.height = (int) (px * 0.8f);
				params.topMargin = imgMale.getTop() + (px >> 1);
				catMale.setLayoutParams(params);
				px *= 0.9f;
				params = (RelativeLayout.LayoutParams) btnFemale.getLayoutParams();
				params.width = px;
				params.height = (int) (px * 0.4f);
				btnFemale.setLayoutParams(params);
				params = (RelativeLayout.LayoutParams) btnMale.getLayoutParams();
				params.width = px;
				params.height = (int) (px * 0.4f);
				btnMale.setLayoutParams(params);
				// Returning false cancels this drawing pass, so the views are laid out again with
				// the new sizes before anything is drawn.
				return false;
			}
		});
	}

	private void startTask() {
		// The task is built once around the request object, so later starts send whatever photos
		// it holds at that time.
		if (task == null) {
			task = new CoupleRateTask(this, request, new AbsTask.OnTaskCompleteListener<CoupleRateResult>() {
				@Override
				public void onComplete(CoupleRateResult result) {
					Intent intent = new Intent(PhotoTest1Activity.this, PhotoTest2Activity.class);
					intent.putExtra("request", request);
					intent.putExtra("score", result);
					startActivity(intent);
				}
			});
		}
		task.start();
	}

	@Override
	protected void onDestroy() {
		// Drops the listener so the manager no longer calls back into this activity.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Records the slot before the menu is shown, because the photo result later uses type to
		// decide where the picture goes.
		switch (v.getId()) {
			case R.id.btnFemale:
				type = 1;
				break;
			case R.id.btnMale:
				type = 2;
				break;
		}
		menu.setHeaderTitle("请选择");
		menu.add(0, 0, 0, "拍照");
		menu.add(0, 1, 0, "相册");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// In group 0, item 0 takes a camera picture and item 1 opens the album; the picture comes
		// back through onActivityResult.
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
