package hk.com.belnozo.TDPKit.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the beacon settings: Type is "Monitor" or "Range". The notifications are set only
 * for Monitor groups whose settings name them.
 */
public class CBeaconGroup {
	public String Type;
	public List<CBeacon> Beacons = new ArrayList<CBeacon>();
	public String Metadata;
	public CBeaconNotification EnterNotification;
	public CBeaconNotification ExitNotification;
}
