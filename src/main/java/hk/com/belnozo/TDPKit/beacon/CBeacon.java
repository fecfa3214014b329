/*
 * Holds one beacon's identifiers and max range as strings, and compares uuid, major and minor by
 * exact equality, where two nulls count as equal.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeacon {
	public String uuid, major, minor;
	public String maxRange;
	
	private boolean isSame(String s1, String s2) {
		if (s1 != null) {
			if (!s1.equals(s2)) {
				return false;
			}
		} else if (s2 != null) {
			return false;
		}
		
		return true;
	}
	
	public boolean isSameUUIDMajorMinor(String uuid, String major, String minor) {
		if (!isSame(this.uuid, uuid)) {
			return false;
		}
		
		if (!isSame(this.major, major)) {
			return false;
		}
		
		if (!isSame(this.minor, minor)) {
			return false;
		}
		
		return true;
	}
}
