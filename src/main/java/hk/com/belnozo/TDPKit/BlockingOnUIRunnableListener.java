/*
 * Callback that BlockingOnUIRunnable runs on the UI thread while its caller waits.
 */
package hk.com.belnozo.TDPKit;

public interface BlockingOnUIRunnableListener {
	void onRunOnUIThread();
}
