package hk.com.belnozo.TDPKit;

import android.util.Log;

/**
 * Logging used across TDPKit. A null message is logged as "null" instead of throwing.
 */
public class AegisLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
