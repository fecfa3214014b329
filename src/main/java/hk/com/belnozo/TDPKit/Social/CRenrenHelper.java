/*
 * All three methods return false, and the id and keys given to initialize are not kept.
 */
package hk.com.belnozo.TDPKit.Social;

public class CRenrenHelper
{
    //======================= Renren ========================
	@SuppressWarnings("unused")
	private static final String TAG = "TDPKit_CRenrenHelper";

	public boolean initialize(String app_id, String ApiKey, String SecretKey)
	{
		return false;
	}


	public boolean renren_login()
	{
		return false;
	}


	public boolean renren_logout()
	{
		return false;
	}
};
