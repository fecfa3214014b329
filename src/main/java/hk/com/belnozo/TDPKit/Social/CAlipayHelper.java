/*
 * Answers every Alipay request with false and never reads the parameter map.
 */
package hk.com.belnozo.TDPKit.Social;

import java.util.Map;

public class CAlipayHelper
{
	public boolean Alipay(Map<String, String> mapEventParams)
	{
		return false;
	}
}
