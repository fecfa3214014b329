/*
 * Supplies one lazily created shared instance whose calls report no beacon activity: both start
 * calls return "error", init, the stop calls and both status checks return false, and setActivity,
 * onResume and onPause do nothing.
 */
package hk.com.belnozo.TDPKit.beacon;

import android.content.Context;

public class CBeaconHelper {

	private static final String TAG = "TDPKit_CBeaconHelper";

	private static CBeaconHelper _instance = null;

	public static synchronized CBeaconHelper getInstance() {

		if (_instance == null) {
			_instance = new CBeaconHelper();
		}

		return _instance;
	}

	public boolean init(Context context) {
		return false;
	}
	
	public void setActivity(boolean bActive) {
	}
	
	public String startMonitoring() {
		return "error";
	}

	public boolean stopMonitoring() {
		return false;
	}
	
	public String startRanging() {
		return "error";
	}

	public boolean stopRanging() {
		return false;
	}
	
	public boolean isMonitoring() {
		return false;
	}
	
	public boolean isRanging() {
		return false;
	}
	
	public void onResume() {
	}

	public void onPause() {
	}
}
