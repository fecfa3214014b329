package hk.com.belnozo.TDPKit;

/**
 * Device and path settings handed to the engine by setupEnvParam; the engine reads the fields by
 * name.
 */
public class EnvParams {
	public String miscInfo;
	public String packageName;
	public String iqoUUID;
	public String sessionId;
	public String appPath;
	public String documentPath;
	public String cachePath;
	public String externalStoragePath;
	public String IMEI;
	public String wifiMacAddress;
	public String deviceModel;
	public String deviceName;
	public String systemVersion;

	public int screenWidth;
	public int screenHeight;
	public int pid;
	public int enableSplashScreen;
	public int enableWindowMode;
	public int isTablet;
	public int nSplashViewTimeout;
}
