package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.os.Looper;

/**
 * Runs the listener on the UI thread and blocks the caller until it has run. Called on the UI
 * thread itself, the listener runs directly.
 */
public class BlockingOnUIRunnable {
	private static final String TAG = "TDPKit_BlockingOnUIRunnable";

	private final Activity mActivity;
	private final BlockingOnUIRunnableListener mListener;
	private boolean mDone = false;

	public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void startOnUiAndWait() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mListener.onRunOnUIThread();
			return;
		}
		synchronized (this) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListener.onRunOnUIThread();
					synchronized (BlockingOnUIRunnable.this) {
						mDone = true;
						BlockingOnUIRunnable.this.notifyAll();
					}
				}
			});
			while (!mDone) {
				try {
					wait();
				} catch (InterruptedException e) {
					AegisLog.d(TAG, "interrupted while waiting for the UI thread");
					return;
				}
			}
		}
	}
}
