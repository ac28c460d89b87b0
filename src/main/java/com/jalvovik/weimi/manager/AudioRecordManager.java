/*
 * Records microphone audio as AMR narrowband into one fixed cache file and reports what happens
 * through a listener. recordStart creates the recorder on first use, clears the old file, then
 * configures and starts recording. cancel and recordFinish both stop and reset the recorder, but
 * only recordFinish reports the file and its duration. The recording flag gates all three methods,
 * so repeat calls do nothing until the state changes. The recorder is static, so every instance
 * shares it and reuses it after each reset.
 */
package com.jalvovik.weimi.manager;

import android.media.MediaRecorder;

import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;

public final class AudioRecordManager {

	/**
	 * Fixed path from getOutputPath, so each recording overwrites the previous one.
	 */
	public File recordFile;
	/**
	 * Wall-clock start time in milliseconds, used by recordFinish to work out the duration.
	 */
	private long startTime;
	public boolean recording = false;
	
	public static MediaRecorder mediaRecorder;
	public AudioRecordListener recordHandlerListener;
	
	public AudioRecordManager(AudioRecordListener recordHandlerListener) {
		recordFile = new File(getOutputPath());
		this.recordHandlerListener = recordHandlerListener;
	}
	
	
	public void recordStart() {
		// A second start while recording is ignored.
		if (!recording) {
			recording = true;
			if (mediaRecorder == null) {
				try {
					mediaRecorder = new MediaRecorder();
				} catch (Exception e) {
					e.printStackTrace();
					if (recordHandlerListener != null) {
						recordHandlerListener.onFailed("出错啦~~");
					}
					return;
				}
			}
			startTime = System.currentTimeMillis();
			// An old file is deleted so the new take starts empty. Otherwise the record folder is
			// created, so setOutputFile has somewhere to write.
			if (recordFile.exists()) {
				recordFile.delete();
			} else if (!recordFile.getParentFile().exists()) {
				recordFile.getParentFile().mkdirs();
			}
			
			try {
				// MediaRecorder needs this order of calls: source, format, encoder, output file,
				// prepare, start.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(recordFile.getPath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				if (recordHandlerListener != null) {
					recordHandlerListener.onFailed("出错啦~~");
				}
				// recording is already true here, so cancel resets the recorder and fires onCancel
				// after onFailed.
				cancel();
				return;
			}
			if (recordHandlerListener != null) {
				recordHandlerListener.onRecordStart();
			}
		}
	}
	
	public void cancel() {
		if (recording && mediaRecorder != null) {
			recording = false;
			// stop throws when no valid audio was captured, for example right after start. The
			// error is ignored because the take is being discarded anyway.
			try { 
				mediaRecorder.stop(); 
			} catch (Exception e) { e.printStackTrace(); }
			// Returns the recorder to idle so the next recordStart can configure it again.
			mediaRecorder.reset();
			if (recordHandlerListener != null) {
				recordHandlerListener.onCancel();
			}
		}
	}
	
	
	public void recordFinish() {
		if (recording && mediaRecorder != null) {
			recording = false;
			try {
				// A failed stop, such as after a very short take, is treated as a cancel, and
				// onRecordComplete is not called.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				mediaRecorder.reset();
				if (recordHandlerListener != null) {
					recordHandlerListener.onCancel();
				}
				return;
			}
			mediaRecorder.reset();
			if (recordHandlerListener != null) {
				// Duration is in seconds: a start 2500 ms earlier gives 2.5. The file argument is
				// null if the file is missing.
				recordHandlerListener.onRecordComplete(getRecordFile(), (System.currentTimeMillis() - startTime) / 1000f);
			}
		}
	}


	public int getAmplitude() {
		try {
			// The peak since the last call is divided by 600 and turned into a log scale. A peak
			// of 6000 gives 10 and returns 20. Integer quotients of 0 or 1, such as 1199/600,
			// return 0. So does a null recorder, because the exception is caught.
			int amplitude = mediaRecorder.getMaxAmplitude() / 600;
			if (amplitude > 1) {
				return (int) (20 * Math.log10(amplitude));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public File getRecordFile() {
		return recordFile.exists() ? recordFile : null;
	}
	
	public String getRecordFilePath() {
		return recordFile.getPath();
	}
	
	
	/**
	 * 定义录音管理类接口
	 */
	public static abstract class AudioRecordListener {
		/**
		 * Default callbacks do nothing, except onFailed, which shows an error toast unless a
		 * subclass overrides it.
		 */
		public void onRecordStart() {}
		public void onCancel() {}
		public void onFailed(String message) { ToastUtil.showErrorToast(message); }
		/**
		 * 获取录好的音频文件
		 * @param recordFile 录音文件
		 * @param duration 时长，以秒为单位
		 */
		public abstract void onRecordComplete(File recordFile, float duration);
	}
	
	
	
	private String getOutputPath() {
		return WeimiApplication.getCachePath() + "/record/temp_audio.amr";
	}
}
