/*
 * Every login, logout, login-check and share method returns false without reading its arguments,
 * so each request reports failure to the caller. onActivityResult also returns false, so an
 * activity result is never claimed as handled. initialize and onResume do nothing, and no state is
 * kept between calls.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;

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
	
	public boolean shareWebpage( String title, String description, String image, String url ) 
	{
		return false;
	}
	
	public boolean shareVideo(String title, String description, String image, String videoUrl) 
	{
		return false;
	}
	
	public boolean shareImage(String title, String image)
	{
		return false;
	}
	
	public boolean shareImageToFacebookMessenger(String imagePath)
	{
		return false;
	}
	
	public boolean shareVideoToFacebookMessenger( String videoUrl )
	{
		return false;
	}
	
	public void onResume() 
	{
		
	}
};
