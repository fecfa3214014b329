/*
 * initialize and processNotification both return false, and stopJPush and resumeJPush do nothing.
 * The context passed to the constructor is not kept.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;
import android.os.Bundle;

public class CJPushHelper
{
	public CJPushHelper(Context pContext)
	{
		
	}

	//return false means failed to initialize
	public boolean initialize()
	{
		return false;
	}
	
	public void stopJPush()
	{
	}
	
	public void resumeJPush()
	{
	}
	
	public boolean processNotification(Bundle bundle)
	{
		return false;
	}
};
