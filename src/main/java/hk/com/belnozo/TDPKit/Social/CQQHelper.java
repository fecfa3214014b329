package hk.com.belnozo.TDPKit.Social;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Every method returns false or does nothing; the app id, share details and activity results are
 * neither read nor stored.
 */
public class CQQHelper
{
    public boolean initialize(String appId)
    {
        return false;
    }
    
    public boolean qq_login()
    {
        return false;
    }


    public boolean qq_logout()
    {
        return false;
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public boolean isSupportSSOLogin()
    {
        return false;
    }
    
    //========================= share =====================
    public boolean ShareToQQ( String strContent,
                              Bundle extraParams,
                              String url )
    {
        return false;
    }

    public boolean Share( Map<String, String> shareDetailsMap )
    {
        return false;
    }

    public void sendResult()
    {
        return;
    }
};
