package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;

/**
 * Every method here returns false or does nothing, whatever arguments are passed, including null.
 */
public class CFacebookHelper
{
	public void initialize()
	{
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}	
	
	public boolean facebook_login()
	{
		return false;
	}
	
	public boolean facebook_logout()
	{
		return false;
	}
	
	public boolean facebook_checklogin()
	{
		return false;
	}
	
	public boolean shareWebpage( String title, String caption, String url, String description ) 
	{
		return false;
	}
	
	public boolean shareVideo(String filePath, String title, String caption, String description) 
	{
		return false;
	}
	
	public boolean shareImage(String filePath, String proposalInfo)
	{
		return false;
	}
	
	public boolean shareImageToFacebookMessenger(String imagePath)
	{
		return false;
	}
	
	public boolean shareVideoToFacebookMessenger( String filePath )
	{
		return false;
	}
	
	public void onResume() 
	{
		
	}
};
