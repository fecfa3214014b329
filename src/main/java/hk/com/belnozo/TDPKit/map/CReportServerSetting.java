/*
 * Holds one report server setting as public fields, defaulting to a disabled GET for the
 * "EnabledByUser" event, and logs every field through dump().
 */
package hk.com.belnozo.TDPKit.map;

import hk.com.belnozo.TDPKit.AegisLog;

// describes the remote report server setting
public class CReportServerSetting {
	public static final String TAG = "TDPKit_CReportServerSetting";

	public String Event;
	public boolean Enable;
	public String Url;
	public String HttpMethod;
	public String PostData;

		
	{
		// Runs for each new object; "Get" is one of the two method values that
		// CReportServer.sendReport accepts.
		Event = "EnabledByUser";	
		Enable=false;
		Url="";
		HttpMethod = "Get";
		PostData="";
	}
	
	public void dump(){
		AegisLog.d(TAG, "----Begin Dump CReportServerSetting---");
		
		AegisLog.d(TAG, "Event :" + Event);
		String msg = Enable==true?"Enable : true":"Enable : false";
		AegisLog.d(TAG, msg);
		AegisLog.d(TAG, "Url :" + Url);
		AegisLog.d(TAG, "HttpMethod :" + HttpMethod);
		AegisLog.d(TAG, "PostData :" + PostData);
		
		AegisLog.d(TAG, "----End Dump CReportServerSetting---");
		
	}
}
