package hk.com.belnozo.TDPKit.map;

/**
 * The user's location tracking choice; Enable "YesIfActive" tracks while the app is active.
 */
public class CUserLocationTrackingSetting {
	public String Enable;
}
