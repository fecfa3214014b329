package hk.com.belnozo.TDPKit.sso;

import android.content.Intent;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * broadcast for sso
 * intent action: hk.com.belnozo.TDPKit.SSO
 * extras: 
 *     serviceType, 
 *     action, 
 *     errorDesc
 *
 * notification for sso
 * userInfo:
 *     type:"sso", 
 *     serviceType, 
 *     action, 
 *     errorDesc
 */
public class SSOHelper {
	private final static String TAG = "TDPKit_SSOHelper"; 

	/**
	 * @param serviceType:  sso service type
	 * @param action:       sso action
	 * @param errorDesc:    error description
	 */
	public void sendSSOBroadcast(String serviceType, String action, String errorDesc){
		AegisLog.d(TAG, "sendSSOBroadcast::"+serviceType+','+action+','+errorDesc);
		// Receivers must filter on this exact action string. The extra keys match the
		// notification's userInfo keys, minus "type".
		Intent intent = new Intent("hk.com.belnozo.TDPKit.SSO");
	    intent.putExtra("serviceType", serviceType);
	    intent.putExtra("action", action);
	    intent.putExtra("errorDesc", errorDesc);
		
	    // The activity is used directly, so this must only be called while TDPKitHelper has one
	    // set.
	    TDPKitHelper.getActivity().sendBroadcast(intent);
	}
	
	/**
	 * @param serviceType:  sso service type
	 * @param action:       sso action
	 * @param errorDesc:    error description
	 */
	public void sendSSONotification(String serviceType, String action, String errorDesc){
		AegisLog.d(TAG, "sendSSONotification::"+serviceType+','+action+','+errorDesc);

		Map<String, String> userInfo = new HashMap<String, String>();
		// "type" is the only key that is not also a broadcast extra, and marks the payload as SSO
		// for notification listeners.
		userInfo.put("type", "sso");
		userInfo.put("serviceType", serviceType);
		userInfo.put("action", action);
		userInfo.put("errorDesc", errorDesc);
		
		TDPKitHelper.sendNotification(userInfo);
	}
}
