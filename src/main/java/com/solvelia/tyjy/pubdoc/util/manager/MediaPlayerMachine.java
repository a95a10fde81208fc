/*
 * Singleton around one MediaPlayer that plays audio from a file path, an asset descriptor or a
 * Uri, with pause, resume and stop. Each play call stops any current playback, resets the player,
 * loads the new source, prepares synchronously and starts, then takes a screen-dim wake lock. The
 * completion listener sends ACTION_AUDIO_PLAY_COMPLETE in BroadcastManager's full-action form and
 * releases the lock; pause and stop release it too. mPause records a pause so resumeMedia restarts
 * only a player it paused.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MediaPlayerMachine {

	/**
	 * The context from the first getInstance call is kept for the life of the singleton; later
	 * calls ignore their context argument.
	 */
	private static MediaPlayerMachine mInstance;

	private Context mContext;

	/**
	 * True only between pauseMedia and the next resume, play or stop.
	 */
	private boolean mPause;

	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private PowerManager.WakeLock mWakeLock;

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Built with getFullAction, so a BroadcastManager registered for
			// ACTION_AUDIO_PLAY_COMPLETE receives it as code 7.
			Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE));
			mContext.sendBroadcast(intent);
			releaseWakeLock();
		}
		
	};

	private MediaPlayerMachine(Context context) {
		this.mContext = context;
	}

	public static synchronized MediaPlayerMachine getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaPlayerMachine(context);
		}
		return mInstance;
	}

	public static void playMedia(Context context, String filePath) {
		getInstance(context);
		try {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.stop();
			}
			mInstance.mMediaPlayer.setOnCompletionListener(mInstance.mOnCompletionListener);
			// reset returns the player to the idle state, so setDataSource is allowed whatever the
			// previous state was.
			mInstance.mMediaPlayer.reset();
			File file = new File(filePath);
			FileInputStream in = getFileInputStream(file);
			mInstance.mMediaPlayer.setDataSource(in.getFD());
			in.close();
			// prepare blocks the calling thread until the source is ready.
			mInstance.mMediaPlayer.prepare();
			mInstance.mMediaPlayer.start();
			mInstance.mPause = false;
			acquireWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playMedia(Context context, AssetFileDescriptor afd) {
		getInstance(context);
		try {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.stop();
			}
			mInstance.mMediaPlayer.setOnCompletionListener(mInstance.mOnCompletionListener);
			mInstance.mMediaPlayer.reset();
			// Offset and length limit playback to the asset's slice of the descriptor.
			mInstance.mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mInstance.mMediaPlayer.prepare();
			mInstance.mMediaPlayer.start();
			mInstance.mPause = false;
			acquireWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void playMedia(Context context, Uri uri) {
		getInstance(context);
		try {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.stop();
			}
			mInstance.mMediaPlayer.setOnCompletionListener(mInstance.mOnCompletionListener);
			mInstance.mMediaPlayer.reset();
			mInstance.mMediaPlayer.setDataSource(context, uri);
			mInstance.mMediaPlayer.prepare();
			mInstance.mMediaPlayer.start();
			mInstance.mPause = false;
			acquireWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static FileInputStream getFileInputStream(File file)
			throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/**
	 * 恢复播放
	 * 
	 */
	public static void resumeMedia() {
		// Both checks make resume do nothing unless an earlier pause left mPause set.
		if (mInstance != null) {
			if (mInstance.mPause) {
				mInstance.mMediaPlayer.start();
				mInstance.mPause = false;
				acquireWakeLock();
			}
		}
	}

	/**
	 * 暂停播放
	 * 
	 */
	public static void pauseMedia() {
		if (mInstance != null) {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.pause();
				mInstance.mPause = true;
				releaseWakeLock();
			}
		}
	}

	/**
	 * 停止播放
	 * 
	 */
	public static void stopMedia() {
		if (mInstance != null) {
			// Stop runs without a state check; afterwards the player needs reset and prepare,
			// which every play method does.
			mInstance.mMediaPlayer.stop();
			mInstance.mPause = false;
			releaseWakeLock();
		}
	}

	/**
	 * 设置该进程唤醒
	 * 
	 */
	private static void acquireWakeLock() {
		// The null check keeps at most one lock; repeated play calls do not stack acquisitions.
		if (mInstance.mWakeLock == null) {
			PowerManager powerManager = (PowerManager) mInstance.mContext
					.getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed; ON_AFTER_RELEASE lets it stay lit
			// a little after release.
			mInstance.mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "My Lock");
			mInstance.mWakeLock.acquire();
		}
	}

	private static void releaseWakeLock() {
		if (mInstance.mWakeLock != null) {
			// The field is cleared only when the lock was still held, so the next acquire creates
			// a fresh lock.
			if (mInstance.mWakeLock.isHeld()) {
				mInstance.mWakeLock.release();
				mInstance.mWakeLock = null;
			}
		}
	}

}
