/*
 * Gets one photo from the camera or gallery and copies it into a single cache file, upload.jpg. It
 * can crop the photo, then downscales and rotates it and hands the file to a listener. A caller
 * gets the shared instance with its activity, sets isNeedCut and the listener, then calls
 * cameraGet or albumGet. init deletes the old file first, so the result handlers can tell from
 * exists() whether the other app wrote the output. Results for TAKE_PICTURE, ALBUM_PICTURE and
 * CUT_PICTURE go through the matching *_finish method, which fills the file from the output path,
 * a returned bitmap or a content URI before rotatePhoto and selPicCallback run.
 */
package com.jalvovik.weimi.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;

import com.jalvovik.weimi.abs.ActivityInterface;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class PhotoManager {
	public static final int TAKE_PICTURE = 60006;
	public static final int ALBUM_PICTURE = 60007;
	public static final int CUT_PICTURE = 60008;
	/**
	 * Every getInstance resets this to false, so callers set it afterwards. After the camera it
	 * sends the photo to cutPhoto instead of straight to the listener, and in albumGet it adds
	 * crop extras.
	 */
	public boolean isNeedCut = false;
	/**
	 * File size per sample step: 524288 bytes, that is 512 KiB.
	 */
	private static final float MAX_LENGTH = 1024f * 512f;

	private static PhotoManager photoManager;
	/**
	 * Held weakly so the shared instance does not keep a finished activity alive.
	 */
	private WeakReference<Activity> activity;
	/**
	 * EXIF rotation in degrees read from the source image; 0 means unknown, and init resets it for
	 * each new pick.
	 */
	private int degree;
	private File jpgimg;
	private OnGetPhotoListener onGetPhotoListener;

	/**
	 * Creates the single instance lazily, with upload.jpg under the application's cache path. Each
	 * call rebinds the activity, while the listener stays from earlier callers until it is
	 * replaced.
	 */
	public static PhotoManager getInstance(Activity activity) {
		if (photoManager == null) {
			photoManager = new PhotoManager();
			String cachePath = WeimiApplication.getCachePath();
			photoManager.jpgimg = new File(cachePath + "/upload.jpg");
		}
		photoManager.isNeedCut = false;
		photoManager.activity = new WeakReference<Activity>(activity);
		return photoManager;
	}

	private void getBmpFromSD(Intent data) {
		// Runs the fallbacks only when the picker did not write upload.jpg itself.
		if (!jpgimg.exists() && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.get("data") != null) {
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				savetoJpg(bm, jpgimg);
			}
			if (!jpgimg.exists()) {
				Uri uri = data.getData();
				if (uri != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					// A file URI's path is the file itself. When that path names no existing file,
					// the MediaStore DATA column is queried for the real path.
					File file = new File(uri.getPath());
					if (!file.exists()) {
						Cursor cursor = null;
						try {
							cursor = WeimiApplication.getInstance().getContentResolver().query(uri, proj, null, null, null);
							if (cursor != null) {
								cursor.moveToFirst();
								// Any failure here, such as an empty cursor, is caught below and
								// leaves file null, so nothing is copied.
								file = new File(cursor.getString(cursor.getColumnIndex(proj[0])));
							} else {
								file = null;
							}
						} catch (Exception e) {
							file = null;
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					if (file != null) {
						//能在这选择，说明文件一定存在，只需把文件copy到私有目录即可，不需再压缩存储
						degree = FileUtil.readPictureDegree(file.getPath());
						FileUtil.copyFile(file, jpgimg);
					}
				}

			}
		}
		if (jpgimg.exists()) {
			rotatePhoto();
			selPicCallback(jpgimg);
		}
	}
	
	/**
	 * Re-encodes upload.jpg at JPEG quality 90, using a sample size taken from its length. If
	 * degree is non-zero, it then rewrites the file rotated at quality 100. Any error or
	 * OutOfMemoryError is logged, and the file stays as last written.
	 */
	private void rotatePhoto(){
		FileOutputStream out = null;
		Bitmap bm;
		try {
			Log.i("nero", Formatter.formatFileSize(activity.get(), jpgimg.length()));
			Options options = new Options();
			// Integer division by 512 KiB. A 2 MiB file gives 4, which decodes at a quarter of the
			// width and height. 1.5 MiB gives 3, which the decoder rounds down to 2. Anything
			// under 1 MiB gives 0 or 1, which means a full decode.
			options.inSampleSize = (int) (jpgimg.length() / MAX_LENGTH);
			if(options.inSampleSize > 1){
				bm = BitmapFactory.decodeFile(jpgimg.getPath(), options);
			}else{
				CacheImageManager.clearMemory();
				bm = BitmapFactory.decodeFile(jpgimg.getPath());
			}
			Log.i("nero", "inSampleSize:"+options.inSampleSize);
			if (bm == null) {
				return;
			}
			out = new FileOutputStream(jpgimg);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

			//这一部分是为了获取旋转角度
			bm.recycle();
			
			// Only when the source gave no angle is it read from upload.jpg itself.
			if(degree == 0){
				degree = FileUtil.readPictureDegree(jpgimg.getPath());
			}
			Log.i("nero", "degree:"+degree);
			if(degree != 0){
				//这里是为了对图片旋转，无压缩
				Matrix m = new Matrix();
				bm = BitmapFactory.decodeFile(jpgimg.getPath());
				m.postRotate(degree);
				// Passing true filters the rotated pixels; width and height swap for 90 or 270
				// degrees.
				Bitmap rotateImage = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
				bm.recycle();
				out = new FileOutputStream(jpgimg);
				rotateImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				rotateImage.recycle();
			}
			Log.i("nero", Formatter.formatFileSize(activity.get(), jpgimg.length()));
			Log.i("nero", "width:"+bm.getWidth());
			Log.i("nero", "height:"+bm.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
		}
	}

	/**
	 * Writes the bitmap at quality 100, creating missing parent folders, and recycles it, so the
	 * caller must not use bm afterwards.
	 */
	private void savetoJpg(Bitmap bm, File file) {
		if (bm != null) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
			bm.recycle();
			try {
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从相册返回后 是否要裁剪 由 isNeedCut变量确定
	 */
	public void album_picture_finish(Intent intent) {
		getBmpFromSD(intent);
	}

	/**
	 * 裁剪后返回
	 */
	public void cut_picture_finish(Intent intent) {
		getBmpFromSD(intent);
	}

	/**
	 * 拍照后返回 现有逻辑是如果需要裁剪，则裁剪完成后再进行压缩 如果不需要裁剪，则先压缩 再执行回调
	 */
	public void take_picture_finish(Intent intent) {
		// If the activity is gone, the result is dropped.
		if (activity.get() != null) {
			if (!jpgimg.exists() && intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.get("data") != null) {
					Bitmap bm = (Bitmap) intent.getExtras().get("data");
					savetoJpg(bm, jpgimg);
				}
				if (!jpgimg.exists()) {
					Uri uri = intent.getData();
					if (uri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						// Unlike getBmpFromSD, this path always queries MediaStore and never tries
						// uri.getPath() as a file.
						Cursor cursor = WeimiApplication.getInstance().getContentResolver().query(uri, proj, null, null, null);
						if (cursor != null) {
							try {
								cursor.moveToFirst();
								String filePath = cursor.getString(cursor.getColumnIndex(proj[0]));

								degree = FileUtil.readPictureDegree(filePath);

								FileUtil.copyFile(new File(filePath), jpgimg);
							} finally {
								cursor.close();
							}
						}
					}
				}
			}else{
				//jpgimg已存在或intent为空时，直接读取jpgimg的旋转角度
				degree = FileUtil.readPictureDegree(jpgimg.getPath());
			}

			if (jpgimg.exists()) {
				if (isNeedCut) {
					// Crops to 350 x 350. The crop result comes back as CUT_PICTURE, so rotation
					// and the callback wait until then.
					cutPhoto(350, 350);
				} else {
					rotatePhoto();
					selPicCallback(jpgimg);
				}
			}

		}
	}

	public void selPicCallback(File file) {
		if (onGetPhotoListener != null) {
			// Every result has the same path, so the cached entry under it is dropped before the
			// listener is called; without a listener, nothing happens.
			CacheImageManager.imageCache.remove(file.getPath());
			onGetPhotoListener.onGetPhoto(file);
		}
	}

	public static interface OnGetPhotoListener {
		public void onGetPhoto(File file);
	}

	public void setOnGetPhotoListener(OnGetPhotoListener listener) {
		this.onGetPhotoListener = listener;
	}

	/**
	 * 调用系统API做裁剪
	 */
	public void cutPhoto(int outputX, int outputY) {
		// The crop reads and writes upload.jpg itself, at a 1:1 aspect.
		final Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(Uri.fromFile(jpgimg), "image/*"); 
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", outputX); 
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);        
		intent.putExtra("output", Uri.fromFile(jpgimg));
		intent.putExtra("return-data", true);    
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());    
		intent.putExtra("noFaceDetection", true);
		
		// The launch runs 1000 ms later on the calling thread's looper, which must exist. The weak
		// activity is checked again because it may have gone in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity weakActivity = activity.get();
				if(weakActivity == null){
					return;
				}
				if(weakActivity instanceof ActivityInterface){
					((ActivityInterface) weakActivity).setHasFinishAnimation(true);
				}
				weakActivity.startActivityForResult(intent, CUT_PICTURE);
			}
		}, 1000);
	}

	public void cameraGet() {
		if(init()){
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("return-data", true);
			// Asks the camera to write the full image straight into upload.jpg, which
			// take_picture_finish then finds present.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgimg));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("orientation", 270);
			activity.get().startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	public void albumGet() {
		if(init()){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			if (isNeedCut) {
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 350);
				intent.putExtra("outputY", 350);
				intent.putExtra("scale", true);
			}
			intent.putExtra("return-data", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpgimg));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			activity.get().startActivityForResult(intent, ALBUM_PICTURE);
		}
	}

	private boolean init() {
		boolean flag=false;
		// Clearing degree and deleting upload.jpg keep an angle or file from an earlier pick from
		// being taken for the new result.
		degree = 0;
		if (WeimiApplication.hasSdCard()) {
				deleteFiles();
				flag=true;
		} else {
			// Without an SD card, nothing is launched and false is returned.
			ToastUtil.showErrorToast("请先插入sd卡");
		}
		return flag;
	}

	protected void deleteFiles(){
		jpgimg.delete();
	}
}
