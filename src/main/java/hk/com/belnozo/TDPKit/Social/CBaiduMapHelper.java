/*
 * Every method returns false or does nothing, and no map state is kept between calls.
 */
package hk.com.belnozo.TDPKit.Social;

public class CBaiduMapHelper
{
	public boolean initialize() 
	{
		return false;
	}

	public void onDestroy()
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}
};
