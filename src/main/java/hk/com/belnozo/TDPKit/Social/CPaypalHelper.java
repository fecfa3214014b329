/*
 * initialize, Paypal and onActivityResult each return false without reading their arguments, so
 * neither the merchant settings nor the product details are stored or used.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;

import java.util.Map;

public class CPaypalHelper
{
	public boolean onActivityResult( int requestCode, int resultCode, Intent data )
	{
		return false;
	}
	
	public boolean initialize( String environment, String clientId, String merchantName,
								String merchantPrivacyPolicyUri, String merchantUserAgreementUri)
	{
		return false;
	}
	
	public boolean Paypal( Map<String, String> productInfoMap ) 
	{
		return false;
	}
};
