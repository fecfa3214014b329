/*
 * Ranging start returns "error"; stop and the ranging status check return false.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeaconRanging {
	
	private static final String TAG = "TDPKit_CBeaconRanging";
	
	public String startRanging() {
		return "error";
	}

	public boolean stopRanging() {
		return false;
	}
	
	public boolean isRanging() {
		return false;
	}
	
}
