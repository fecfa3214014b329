package hk.com.belnozo.TDPKit.map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the engine's settings file "SystemCDMPref", the one it writes through the
 * SaveToConfigFile command.
 */
public class CSysetmCDMPref {
	private static final String configFileName = "SystemCDMPref";
	private static final String userLocationTrackingKeyPrefix = "_Root_UserLocationTracking_";

	private SharedPreferences sharePref;

	public CSysetmCDMPref(Context context) {
		sharePref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the engine has stored no tracking setting.
	 */
	public CUserLocationTrackingSetting getUserLocationTrackingSetting() {
		String enable = sharePref.getString(userLocationTrackingKeyPrefix + "Enable", null);
		if (enable == null) {
			return null;
		}
		CUserLocationTrackingSetting setting = new CUserLocationTrackingSetting();
		setting.Enable = enable;
		return setting;
	}
}
