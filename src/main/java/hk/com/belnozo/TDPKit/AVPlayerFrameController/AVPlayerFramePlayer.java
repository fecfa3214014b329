package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import android.media.MediaPlayer;
import android.view.Surface;

import hk.com.belnozo.TDPKit.AegisLog;

import java.util.HashMap;

/**
 * The MediaPlayer behind an AVPlayerFrameController. Playback starts as soon as the media is
 * prepared, at the start frame when one is set. The owner learns the video size, and gets
 * "status" callbacks: "ready" when prepared, "finish" at the end in play-once mode (in repeat
 * mode playback starts over) and "error".
 */
public class AVPlayerFramePlayer {
	private static final String TAG = "TDPKit_AVPFP";

	private final AVPlayerFrameController mOwner;
	private final MediaPlayer mPlayer = new MediaPlayer();
	private boolean mPrepared = false;
	private String mStatus = "idle";
	private int mStartFrame = 0;

	public AVPlayerFramePlayer(AVPlayerFrameController owner) {
		mOwner = owner;
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mOwner.SetVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
				if (mStartFrame > 0) {
					mp.seekTo(mStartFrame);
				}
				mp.start();
				setStatus("ready");
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mOwner.SetVideoSize(width, height);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOwner.GetPlayMode() == AVPlayerFrameController.AV_FRAME_PLAYER_PLAY_ONCE_MODE) {
					setStatus("finish");
				} else {
					mp.seekTo(mStartFrame);
					mp.start();
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AegisLog.e(TAG, "error " + what + ", " + extra);
				mPrepared = false;
				setStatus("error");
				return true;
			}
		});
	}

	private void setStatus(String status) {
		mStatus = status;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("status", status);
		mOwner.onAVPlayerFramePlayerCallback(parameters);
	}

	public void setDataSource(String url) throws Exception {
		mPlayer.setDataSource(url);
	}

	public void setSurface(Surface surface) {
		mPlayer.setSurface(surface);
	}

	public void prepareAsync() {
		mStatus = "preparing";
		mPlayer.prepareAsync();
	}

	public void setLooping(boolean looping) {
		mPlayer.setLooping(looping);
	}

	/**
	 * Pauses now for -1, else at positionMs.
	 */
	public void pause(int positionMs) {
		if (!mPrepared) {
			return;
		}
		if (positionMs >= 0) {
			mPlayer.seekTo(positionMs);
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mStatus = "paused";
	}

	public void resume() {
		if (!mPrepared) {
			return;
		}
		mPlayer.start();
		mStatus = "playing";
	}

	public void stop() {
		if (mPrepared) {
			mPlayer.stop();
			mPrepared = false;
		}
		mStatus = "stopped";
	}

	public void release() {
		mPlayer.release();
		mPrepared = false;
		mStatus = "released";
	}

	/** Milliseconds; 0 before the media is prepared. */
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlayerPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public String getStatus() {
		return mStatus;
	}

	/** Where playback starts, and starts over in repeat mode, in milliseconds. */
	public void setStartFrame(int positionMs) {
		mStartFrame = positionMs;
	}

	public void mutePlayer(boolean mute) {
		float volume = mute ? 0f : 1f;
		mPlayer.setVolume(volume, volume);
	}
}
