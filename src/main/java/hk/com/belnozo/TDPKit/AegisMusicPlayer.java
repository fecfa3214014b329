/*
 * Extends MediaPlayer to keep its own status code and last volume. Its pause, stop and setVolume
 * overrides update these, and so do the completion and error callbacks it registers on itself when
 * constructed.
 */
package hk.com.belnozo.TDPKit;

import android.media.MediaPlayer;

public class AegisMusicPlayer extends MediaPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public int getStatus() {
		// A live isPlaying wins because start is not overridden; after pause and then start, the
		// stored code still says PLAYER_PAUSED.
		if (isPlaying()) {
			return PLAYER_PLAYING;
		} else {
			return mPlayerStatus;
		}
	}

	public float getVolume() {
		// Returns only the left-channel value of the last setVolume call, or 1.0 before any call.
		return currentVol;
	}

	public AegisMusicPlayer(long handle) {
		super();
		mHandle = handle;
		setOnBufferingUpdateListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
		mPlayerStatus = PLAYER_TRYING_TO_PLAY;
	}

	private static final String TAG = "TDPKit_AegisMusicPlayer";
	private long mHandle;
	private int mPlayerStatus;
	private float currentVol = 1.0f;
	public static final int PLAYER_TRYING_TO_PLAY = 0;
	public static final int PLAYER_PLAYING = 1;
	public static final int PLAYER_PAUSED = 2;
	public static final int PLAYER_STOPPED = 3;
	public static final int PLAYER_STOPPED_ERROR = 4;

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayerStatus = PLAYER_STOPPED;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPlayerStatus = PLAYER_STOPPED_ERROR;
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion, which would overwrite PLAYER_STOPPED_ERROR.
		return true;
	}

	@Override
	public void pause() {
		super.pause();
		mPlayerStatus = PLAYER_PAUSED;
	};

	@Override
	public void stop() {
		super.stop();
		mPlayerStatus = PLAYER_STOPPED;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		currentVol = leftVolume;
		super.setVolume(leftVolume, rightVolume);
	}
}
