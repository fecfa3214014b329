/*
 * Login and logout do nothing, and sendResult returns false for any string.
 */
package hk.com.belnozo.TDPKit.Social;

public class CTencentWeiboHelper
{
	private static final String TAG = "TDPKit_CTencentWeiboHelper";
	
	public void tencent_weibo_login()
	{
	}
	
	
	public void tencent_weibo_logout()
	{
	}
	
	public boolean sendResult(String infoStr)
	{
		return false;
	}
};
