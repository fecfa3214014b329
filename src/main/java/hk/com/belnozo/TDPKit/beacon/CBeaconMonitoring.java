/*
 * Offers monitoring start, stop and status calls: start returns "error", and init, stop and the
 * status check return false.
 */
package hk.com.belnozo.TDPKit.beacon;

import android.content.Context;

public class CBeaconMonitoring {
	
	private static final String TAG = "TDPKit_CBeaconMonitoring";
	
	public boolean init(Context context) {
		return false;
	}
	
	public String startMonitoring() {
		return "error";
	}

	public boolean stopMonitoring() {
		return false;
	}
	
	public boolean isMonitoring() {
		return false;
	}
	
}
