package hk.com.belnozo.TDPKit;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The engine's audio recorder (command AudioRecorderCommand). Records the microphone into
 * <documentPath>Audio/ and reports to the engine through the GL view: the start, the elapsed time
 * and microphone level every TICK_MS, and the stop with the file, its length, "yes"/"no" and the
 * reason ("stop", "timeout" or "error").
 */
public class CAudioRecorder {
	private static final String TAG = "TDPKit_CAudioRecorder";
	private static final int TICK_MS = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mProperties = new HashMap<String, String>();
	private MediaRecorder mRecorder = null;
	private String mFilePath = null;
	private long mStartTime = 0;
	private long mDurationMs = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			int elapsed = (int) (SystemClock.uptimeMillis() - mStartTime);
			if (elapsed >= mDurationMs) {
				finish("timeout");
				return;
			}
			AegisGLView glView = TDPKitManager.getInstance().getTDPKitView().getAegisGLView();
			glView.ForwardOnRecordTimeChange(elapsed);
			glView.ForwardOnMicInputLevelChange(String.valueOf(mRecorder.getMaxAmplitude()));
			mHandler.postDelayed(this, TICK_MS);
		}
	};

	/**
	 * Starts a MediaRecorder on the microphone writing to path; "3gp" or "amr" give AMR in 3GPP,
	 * any other format AAC in MPEG-4.
	 */
	static MediaRecorder startRecorder(String path, String format) throws Exception {
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			if ("3gp".equals(format) || "amr".equals(format)) {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			} else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			throw e;
		}
		return recorder;
	}

	/** A new file in <documentPath>Audio/ with the format as its extension (m4a by default). */
	static String newAudioFilePath(String format) {
		String extension = (format == null || format.isEmpty()) ? "m4a" : format;
		return TDPKitManager.getInstance().getDocumentPath() + "Audio/" + UUID.randomUUID().toString() + "." + extension;
	}

	/**
	 * Records for at most duration seconds, then stops by itself with the reason "timeout". A
	 * recording already running is stopped first.
	 */
	public void StartRecord(int duration, String format) {
		if (mRecorder != null) {
			finish("stop");
		}
		mFilePath = newAudioFilePath(format);
		try {
			mRecorder = startRecorder(mFilePath, format);
		} catch (Exception e) {
			AegisLog.e(TAG, "StartRecord : " + e.getMessage());
			mRecorder = null;
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardOnStopRecord(mFilePath, 0, "no", "error");
			return;
		}
		mStartTime = SystemClock.uptimeMillis();
		mDurationMs = duration * 1000L;
		TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardOnStartRecord();
		mHandler.postDelayed(mTick, TICK_MS);
	}

	public void StopRecord() {
		if (mRecorder != null) {
			finish("stop");
		}
	}

	/** Stops without keeping the file. */
	public void CancelRecord() {
		if (mRecorder == null) {
			return;
		}
		stopRecorder();
		new File(mFilePath).delete();
		TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardOnCancelRecord();
	}

	/** Stores a property for GetProperty. */
	public Map<String, String> SetProperty(String key, String value) {
		Map<String, String> ret = new HashMap<String, String>();
		if (key == null || value == null) {
			ret.put("result", "error");
			return ret;
		}
		mProperties.put(key, value);
		ret.put("result", "success");
		return ret;
	}

	public Map<String, String> GetProperty(String key) {
		Map<String, String> ret = new HashMap<String, String>();
		String value = mProperties.get(key);
		if (value == null) {
			ret.put("result", "error");
			return ret;
		}
		ret.put("result", "success");
		ret.put("value", value);
		return ret;
	}

	/** "state" is "recording" or "idle". */
	public Map<String, String> GetState() {
		Map<String, String> ret = new HashMap<String, String>();
		ret.put("result", "success");
		ret.put("state", mRecorder != null ? "recording" : "idle");
		return ret;
	}

	/** Stops the recorder; true when the file was written. */
	private boolean stopRecorder() {
		mHandler.removeCallbacks(mTick);
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			AegisLog.e(TAG, "stop : " + e.getMessage());
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		return ok;
	}

	private void finish(String reason) {
		int durationMs = (int) Math.min(SystemClock.uptimeMillis() - mStartTime, mDurationMs);
		boolean ok = stopRecorder();
		TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardOnStopRecord(mFilePath, durationMs, ok ? "yes" : "no", ok ? reason : "error");
	}
}
