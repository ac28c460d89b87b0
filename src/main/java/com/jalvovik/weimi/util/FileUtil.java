/*
 * File helpers: a byte-for-byte file copy, the rotation in degrees recorded in an image's Exif
 * orientation, and a cache-file path built from the MD5 digest of a URL. Each method is static and
 * keeps no state.
 */
package com.jalvovik.weimi.util;

import android.media.ExifInterface;
import android.util.Log;

import com.jalvovik.weimi.application.WeimiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

	/**
	 * 复制单个文件
	 * @param oldFile 原文件
	 * @param newFile 复制后文件
	 * @return boolean
	 */
	public static boolean copyFile(final File oldFile, final File newFile){
		FileOutputStream fs = null;
		InputStream inStream = null;
		// Returns true only when the source exists and every byte was written; a missing source or
		// any exception gives false, and a target opened before a failure may be left partly
		// written.
		try {
			if (oldFile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldFile); // 读入原文件
				// FileOutputStream truncates an existing target, so the copy replaces its contents
				// rather than appending.
				fs = new FileOutputStream(newFile);
				byte[] buffer = new byte[1024];
				int byteread; // 读取的字节数
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return true;
			}
		} catch (Exception e) {
			Log.i("nero", "复制错误:  oldFile="+oldFile.getPath()+"   newFile="+newFile.getPath());
			e.printStackTrace();
		}finally{
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
		
	}
	
	/**
	 * 读取图片属性：旋转的角度 
	 * @param path 图片绝对路径
	 * @return degree 旋转的角度 
	 * */  
	public static int readPictureDegree(final String path) {
		int degree  = 0;
		ExifInterface exifInterface = null;
		// If the file cannot be read, exifInterface stays null and the method returns 0.
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(exifInterface != null ){
			// Only the three pure rotations map to degrees; undefined, normal and mirrored
			// orientations all fall through to 0.
			switch (exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree  = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree  = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree  = 270;
				break;
			}
		}
		Log.i("nero", "readPictureDegree:"+degree +"");
		return degree;
	}
	
	public static String urlToFilename(final String url){
		final StringBuilder builder = new StringBuilder();
		builder.append(WeimiApplication.getCachePath());
		builder.append("/");
		builder.append(DigestUtil.getMD5Str(url));
		// Any occurrence of ".png" in the URL, query string included, picks the .png suffix, so
		// "/a.png?w=1" gives "<cache>/<md5>.png"; every other URL gets .jpg.
		if(url.contains(".png")){
			builder.append(".png");
		}else{
			builder.append(".jpg");
		}
		return builder.toString();
	}
}
