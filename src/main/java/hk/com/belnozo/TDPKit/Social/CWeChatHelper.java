/*
 * wechat_login, wechat_logout, initialize, WeChatPay, ShareToWeChat and isWXAppInstalled all
 * return false, so every login, payment and share request reports failure. The app id, the payment
 * details map and the share fields are never read or stored, and no state is kept between calls.
 */
package hk.com.belnozo.TDPKit.Social;

import java.util.Map;

public class CWeChatHelper
{
	private static final String TAG = "TDPKit_CWeChatHelper"; 

    public boolean wechat_login()
    {
        return false;
    }

    public boolean wechat_logout()
    {
        return false;
    }


    public boolean initialize(String weChatAppId)
    {
        return false;
    }

    public boolean WeChatPay(Map<String, String> strWithDetailSrc)
    {
    	return false;
    }


    //=================== wechat s===========================================
    public boolean ShareToWeChat(final String strCaption
            ,final String strDesc
            ,final String strUrl
            ,final String strImagePath
            ,final String strImageUrl
            ,final String strExtraInfo
            ,final String strMode )
    {
    	return false;
    }
    
    
    public boolean isWXAppInstalled()
    {
    	return false;
    }
};
