/*
 * execAction answers every request, whatever its parameters, with a new map whose only entry is
 * result set to error. The constructor keeps nothing from its native pointer, and the three native
 * methods declare callbacks that take such a pointer followed by string arguments.
 */
package hk.com.belnozo.TDPKit.Social;

import java.util.HashMap;
import java.util.Map;

public class CBaiduVoiceHelper
{
	private static final String TAG = "TDPKit_CBaiduVoiceHelper"; 

	public CBaiduVoiceHelper(long nNativeObjPtr)
	{
	}
	
	public Map<String,String> execAction(Map<String,String> mapEventParams)
	{
		Map<String, String> mapResult = new HashMap<String, String>();
		mapResult.put("result", "error");
		return mapResult;
	}
	
	private native void onSpeechToText(long nNativeObjPtr,String strParam1, String strParam2, String strParam3);
	private native void onSpeechToTextVoiceLevelChanged(long nNativeObjPtr,String strLevel);
	private native void onSpeechToTextStateChanged(long nNativeObjPtr,String strParam1, String strParam2, String strParam3);
};
