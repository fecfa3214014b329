/*
 * Login, logout, login check and both share methods return false. initialize and onActivityResult
 * do nothing, and no consumer keys are kept. GetTwitterUserIdIfHave returns an empty string rather
 * than null.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;
import android.net.Uri;

public class CTwitterHelper
{
	public void initialize( String consumerKey, String consumerSecret )
	{
		return;
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		return;
	}
	
	public boolean twitter_login()
	{
		return false;
	}
	
	public boolean twitter_logout()
	{
		return false;
	}
	
	public boolean twitter_checklogin()
	{
		return false;
	}
	
	public boolean ShareToTwitter( String type, String textContent, Uri imageUri )
	{
		return false;
	}

	public boolean shareVideoToTwitter( String videoPath, String tweetContent )
	{
		return false;
	}
	
	public String GetTwitterUserIdIfHave()
	{
		return "";
	}
};
