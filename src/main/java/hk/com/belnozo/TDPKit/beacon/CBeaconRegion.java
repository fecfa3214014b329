/*
 * Describes a region, typed "Monitor" or "Range", by uuid, major and minor, and compares it with
 * other regions or with beacons field by field.
 */
package hk.com.belnozo.TDPKit.beacon;

public class CBeaconRegion {
	public String Type; //"Monitor or Range"
	public String uuid, major, minor;
	
	public CBeaconRegion()
	{
		major = null;
		minor = null;
		uuid = null;
	}
	
	/**
	 * Two strings match when both are null or equal by equals; a null against a non-null value,
	 * e.g. null versus "1", never matches.
	 */
	private boolean isSame(String s1, String s2) {
		if(s1!=null) {
			if(s1.equals(s2)==false) {
				return false;
			}
		}
		else if(s2!=null) {
			return false;
		}
		
		return true;
	}
	
	public boolean isEqualTo(CBeaconRegion region)
	{
		if(region == null) {
			return false;
		}
		
		if(isSame(uuid, region.uuid)==false) {
			return false;
		}
		
		if(isSame(major, region.major)==false) {
			return false;
		}

		if(isSame(minor, region.minor)==false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Ignores major and minor, so a region matches every beacon that shares its uuid.
	 */
	public boolean isSameUUID(CBeacon beacon) {
		if (beacon == null) {
			return false;
		}
		
		if (isSame(uuid, beacon.uuid) == false) {
			return false;
		}
		
		return true;
	}
	
	public boolean isSameUUIDMajorMinor(CBeacon beacon) {
		if(beacon == null) {
			return false;
		}
		
		if(isSame(uuid, beacon.uuid)==false) {
			return false;
		}
		
		if(isSame(major, beacon.major)==false) {
			return false;
		}

		if(isSame(minor, beacon.minor)==false) {
			return false;
		}
		
		return true;
	}
}
