/*
 * Lazily builds a SoundPool of up to 10 streams on the system stream and loads one raw sound. play
 * replays sound ID 1 at full volume, once, at normal rate.
 */
package com.jalvovik.weimi.manager;

import android.media.AudioManager;
import android.media.SoundPool;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

public final class SoundSpoolManager {
	private static SoundPool soundPool;
	
	public static void initSoundPool(){
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			soundPool.load(WeimiApplication.getInstance(), R.raw.sound, 1);
		}
	}
	
	public static void play(){
		initSoundPool();
		soundPool.play(1, 1, 1, 0, 0, 1);
	}	
}
