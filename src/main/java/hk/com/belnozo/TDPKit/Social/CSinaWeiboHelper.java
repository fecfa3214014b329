package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;

public class CSinaWeiboHelper
{
	//======================= Sina weibo =======================
	@SuppressWarnings("unused")
    private static final String TAG = "TDPKit_CSinaWeiboHelper";

	/**
	 * Always returns false and keeps neither the key nor the redirect URI. Login also returns
	 * false; logout and onActivityResult do nothing.
	 */
	public boolean initialize(String appKey, String redirectUri)
	{
		return false;
	}


	public boolean sina_weibo_login()
	{
		return false;
	}


	public void sina_weibo_logout()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	} 
};
