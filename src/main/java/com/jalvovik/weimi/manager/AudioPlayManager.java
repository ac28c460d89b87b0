/*
 * Plays one audio item at a time through a MediaPlayer held in a static field, so every instance
 * shares it, while the playing item and listener belong to each instance. play maps a URL to its
 * cached file when an SD card is present; if that file is missing it starts a download, shows a
 * toast and returns without playing. playOrStop toggles: the same media stops playback, while
 * other media stops the current item first. stop resets the player and reports completion, and the
 * player's completion callback calls it too.
 */
package com.jalvovik.weimi.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;

public final class AudioPlayManager {

	/**
	 * Set before preparation and cleared by stop or on failure; stop does nothing while it is
	 * null.
	 */
	public volatile String playingAudio;
	
	private static MediaPlayer mediaPlayer;
	
	private AudioPlayListener audioPlayListener;
	
	public static abstract class AudioPlayListener {
		
		public abstract void onPlayStart();
		
		public abstract void onPlayComplete();
		
		/**
		 * By default a failure is shown as an error toast; subclasses may override this.
		 */
		public void onFailed(String error) {
			ToastUtil.showErrorToast(error);
		}
	}
	
	/**
	 * 播放音频，如果正在播放，可以终止播放
	 * @param media
	 */
	public void playOrStop(String media, AudioPlayListener audioPlayListener) {
		if (playingAudio != null) {
			if (playingAudio.equals(media)) {
				// 终止播放
				stop();
				return;
			}
			// 停止之前的播放
			stop();
		}
		this.audioPlayListener = audioPlayListener;
		play(media);
	}
	
	/**
	 * 播放音频，如果正在播放，可以终止播放
	 * @param media
	 */
	public void playOrStop(String media) {
		// Unlike the other overload, this keeps whatever listener an earlier call set.
		if (playingAudio != null) {
			if (playingAudio.equals(media)) {
				// 终止播放
				stop();
				return;
			}
			// 停止之前的播放
			stop();
		}
		play(media);
	}
	
	/**
	 * 播放音频
	 * 会判断本地文件是否存在
	 * 如果不存在，会下载文件
	 * @param media 音频url，或者sdcard上的地址
	 */
	public void play(String media, AudioPlayListener audioPlayListener) {
		this.audioPlayListener = audioPlayListener;
		play(media);
	}
	
	/**
	 * 播放音频
	 * 会判断本地文件是否存在
	 * 如果不存在，会下载文件
	 * @param media 音频url，或者sdcard上的地址
	 */
	public void play(String media) {
		String fileDir;
		if (WeimiApplication.hasSdCard()) {
			fileDir = AudioLoaderManager.getFileFullName(media);
			if (!new File(fileDir).exists()) {
				AudioLoaderManager.download(media);
				ToastUtil.showErrorToast("音频文件下载中，请稍候");
				return;
			}
		} else {
			// Without an SD card the media string goes to the player as is, with no download.
			fileDir = media;
		}
		playingAudio = media;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		// Set on every play because the player is shared; on completion stop resets it for the
		// next data source.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
		try {
	        
			mediaPlayer.setDataSource(fileDir);
			mediaPlayer.prepare();
		    mediaPlayer.start();
	        
		} catch (Exception e) {
			e.printStackTrace();
			if (audioPlayListener != null) {
				audioPlayListener.onFailed("出错啦~~");
			}
			playingAudio = null;
			// stop may throw if the player never reached a started state, so that exception is
			// ignored; reset then returns the player to idle so the next setDataSource can work.
			try { mediaPlayer.stop(); } catch (IllegalStateException ignored) { }
			mediaPlayer.reset();
			return;
		}
		if (audioPlayListener != null) {
			audioPlayListener.onPlayStart();
		}
	}
	
	/**
	 * 停止播放
	 */
	public void stop() {
		if (playingAudio != null) {
			playingAudio = null;
			try { mediaPlayer.stop(); } catch (IllegalStateException ignored) { }
            mediaPlayer.reset();
            if (audioPlayListener != null) {
            	audioPlayListener.onPlayComplete();
            }
		}
	}
}
