package com.ixtavia.games.ibg.align3;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ixtavia.games.common.LogEngine;

public class SoundVibeEffects {

	/**
	 * One shared reference that each call overwrites. Every player releases itself when it
	 * finishes, so this field may point to a released player.
	 */
	private static MediaPlayer mPlayer;

	public static void gameWonMusic(Context context) {
		try {
			mPlayer = MediaPlayer.create(context, R.raw.melam7_1);
			// MediaPlayer.create returns null when creation fails, so only start when non-null.
			if (mPlayer != null) {
				mPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								// releases the memory allocated to the media
								// player which is playing.
								mp.release();
							}
						});
				mPlayer.start();
			}
		} catch (Exception e) {
			LogEngine.logError("SoundManager.gameWonMusic "
					+ e.getMessage());
		}
	}

	public static void gameLostMusic(Context context) {
		try {
			mPlayer = MediaPlayer.create(context, R.raw.vedikkettu);
			if (mPlayer != null) {
				mPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								// releases the memory allocated to the media
								// player which is playing.
								mp.release();
							}
						});
				mPlayer.setVolume(0.5f, 0.5f);
				mPlayer.start();
			}
		} catch (Exception e) {
			LogEngine.logError("SoundManager.gameLostMusic "
					+ e.getMessage());
		}

	
	}

	public static void moveSoundVibeEffects(Context context) {
		
		try {
			// Used as is for case 0. Cases 1 and 2 release it and assign another player.
			mPlayer = MediaPlayer.create(context, R.raw.tick_sound_4);
			// Pick one of three tick sounds at random
			switch ((int) Math.floor(Math.random() * 3)) {
			case 0:
				LogEngine.logDebug("OnTouch up Playing sound 4");
				break;
			case 1:
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = MediaPlayer.create(context, R.raw.tick_sound_6);
				break;
			case 2:
				if (mPlayer != null)
					mPlayer.release();
				mPlayer = MediaPlayer.create(context, R.raw.tick_sound_9);
				if (mPlayer != null)
					mPlayer.setVolume(0.7f, 0.7f);
				break;
			}
			// this plays the sound file for every touch up
			if (mPlayer != null) {
				
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (mp != null) {
							mp.release();
						}
					}
				});

				mPlayer.start();

			}
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				// A 15 ms buzz for each move.
				v.vibrate(15);
			}
		} catch (Exception e) {
			LogEngine.logError("SoundManager.moveSoundVibeEffects "
					+ e.getMessage());
		}
	}
}
