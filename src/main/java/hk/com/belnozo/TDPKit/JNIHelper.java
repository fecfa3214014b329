/*
 * Routes named commands, each carrying a string-to-string parameter map, to Android-side helpers
 * reached through TDPKitHelper's static accessors and several singletons (TDPKitManager,
 * CLocationManager, CMapSearch, CBeaconHelper). handleJNICommand reports plain success or failure
 * as a boolean. handleJNICommandV1 returns a map that usually carries a "result" string plus
 * command-specific keys such as "value", "userId", "ip", "width" or "bytes". Both methods keep no
 * instance state: each call reads the live activity and helpers again, and many branches first
 * check that these are non-null. A background cache purge runs as an AsyncTask that posts a
 * "purgecache" notification when it finishes.
 */
package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.TDPKit.map.CMapSearch;
import hk.com.belnozo.TDPKit.map.TDPService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class JNIHelper {
	private static final String TAG = "TDPKit_JNIHelper";
	
	/**
	 * Writes the prefix and command as a start marker, then one log line per map entry, then an
	 * end marker. Nothing is written when isAllowToPrintThisCmd rejects the command.
	 */
	private void dump(String prefix, String JNICmd, Map<String, String> parms) {
		if (isAllowToPrintThisCmd(JNICmd)) {
			AegisLog.d(TAG, "----------" + prefix + " Start------" + JNICmd);
			for (Map.Entry<String, String> pair : parms.entrySet()) {
				AegisLog.d(TAG, "---> key-value : " + pair.getKey() + "==>" + pair.getValue());
			}
			AegisLog.d(TAG, "----------" + prefix + " End------");
		}
	}
	
	/**
	 * Returns false for a null command and for any of the eleven names listed below, and true for
	 * everything else. The match is exact and case-sensitive, so "purgecache" would still be
	 * printed.
	 */
	private boolean isAllowToPrintThisCmd(String JNICmd) {
		if (JNICmd == null) {
			return false;
		}
		String[] arrayNotPrintHostCommand = new String[] {
			"SetOrientation", "PurgeCache",
			"weChatPay", "alipay", "paypal",
			"CustomUrl", "ShakeGesture", "QQShare", "ScreenRecorder",
			"SaveToConfigFile", "GetFromConfigFile",
		};
		for (int i = 0; i < arrayNotPrintHostCommand.length; i++) {
			if (JNICmd.equals(arrayNotPrintHostCommand[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Compares JNICmd against each known name in turn, so JNICmd must not be null. Unknown
	 * commands fall through and return true. So do known commands whose required key is absent,
	 * such as SetOrientation without "orientation". False comes only from the payment and share
	 * branches.
	 */
	public boolean handleJNICommand(String JNICmd, Map<String, String> parms) {
		boolean bRet = true;
		if (JNICmd.equals("SetOrientation")) {
			if (parms.containsKey("orientation")) {
				String strOrientation = parms.get("orientation");
				AegisLog.d(TAG, "---> orientation = " + strOrientation);
				TDPKitHelper.GetJNIBridge().SetOrientation(strOrientation);
			}
		} else if (JNICmd.equals("PurgeCache")) {
			boolean bRunInBackground = false;
			// Only the exact lowercase value "yes" selects the background path. Any other value
			// purges synchronously on the calling thread.
			if (parms.containsKey("RunInBackground") && parms.get("RunInBackground").equals("yes")) {
				bRunInBackground = true;
			}
			
			if (parms.containsKey("CachePath")) {
				final String cachePath = parms.get("CachePath");
				if (bRunInBackground) {
					// The AsyncTask is created and executed on the UI thread. The method returns
					// true at once, before the purge has run, and completion is reported only by
					// the notification the task sends. The synchronous path sends no notification.
					TDPKitHelper.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PurgeCacheTask task = new PurgeCacheTask();
							task.execute(cachePath);
						}
					});
				} else {
					TDPKitHelper.PurgeCacheFolder(cachePath);
				}
			}
		}else if(JNICmd.equals("weChatPay")){
			// Each payment branch returns false when the activity or its helper is missing.
			// Otherwise it hands the whole parameter map to the helper and returns that helper's
			// boolean.
			if(TDPKitHelper.getActivity() == null || TDPKitHelper.GetWeChatHelper() == null)
				bRet = false;
			else 
				bRet = TDPKitHelper.GetWeChatHelper().WeChatPay(parms);
			
		} else if (JNICmd.equals("alipay")) {
			if(TDPKitHelper.getActivity() == null || TDPKitHelper.GetAlipayHelper() == null)
				bRet = false;
			else 
				bRet = TDPKitHelper.GetAlipayHelper().Alipay(parms);
		} else if (JNICmd.equals("paypal")) {
			if( TDPKitHelper.getActivity() == null || TDPKitHelper.GetPaypalHelper() == null)
				bRet = false;
			else 
				bRet = TDPKitHelper.GetPaypalHelper().Paypal(parms);
		} else if (JNICmd.equals("CustomUrl")){
			// Opens the URI with an ACTION_VIEW intent, flagged to start in a new task. Any
			// exception, for example when no app can handle the URI, is printed and swallowed, so
			// the command still returns true. A null activity also returns true without launching
			// anything.
			if(parms.containsKey("customurl")){
				try{
					String customUrl = parms.get("customurl");
					Uri data = Uri.parse(customUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, data);
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
					AegisLog.d(TAG, "CustomUrl : " + customUrl);
					if(TDPKitHelper.getActivity() != null){
						TDPKitHelper.getActivity().startActivity(intent);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		} else if (JNICmd.equals("ShakeGesture")){
			if (parms.containsKey("action")) {
				String strAction = parms.get("action");
				// Any action other than "start", including a misspelt one, stops shake detection.
				// Start is guarded on the activity, while stop is guarded on the bridge.
				if (strAction.equals("start")){
					if (TDPKitHelper.getActivity() != null){
						TDPKitHelper.GetJNIBridge().startShakeGesture();
					}
				} else {
					if (TDPKitHelper.GetJNIBridge() != null) {
						TDPKitHelper.GetJNIBridge().stopShakeGesture();
					}
				}
			}
		} else if (JNICmd.equals("HideSplashScreen")) {
			AegisLog.d(TAG, "HideSplashScreen");
			// Takes no parameters and assumes the manager's view already exists.
			TDPKitManager.getInstance().getTDPKitView().hideSplashScreen();
		} else if(JNICmd.equals("QQShare")){
			if(TDPKitHelper.getActivity() == null || TDPKitHelper.GetQQHelper() == null)
				bRet = false;
			else 
				bRet = TDPKitHelper.GetQQHelper().Share(parms);
		} else if(JNICmd.equals("FacebookShare")){
			// Every field is read up front, and a missing key simply yields null. Each sub-branch
			// checks only the fields it needs.
			String social = parms.get("social");
			String type = parms.get("type");
			String title = parms.get("title");
			String desc = parms.get("desc");
			String previewImg = parms.get("previewImg");
			String img = parms.get("img");
			String url = parms.get("url");
			String videoUrl = parms.get("videoUrl");

			// social must be "facebook" or "facebookMessenger"; a missing or other value returns
			// false.
			if (social == null)
				return false;

			if (social.equals("facebook")) {
				// A webpage share passes title, desc, img and url to the helper without checking
				// them for null.
				if (type != null && type.equals("webpage")) {
					// Share WEBPAGE
					AegisLog.d(TAG, "share webpage");

					if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetFacebookHelper() == null)
						bRet = false;
					else
						bRet = TDPKitHelper.GetFacebookHelper().shareWebpage(title, desc, img, url);
				} else if (type != null && type.equals("image")) {
					// Share IMAGE
					AegisLog.d(TAG, "share image");
					// An image share needs img. It is checked before the helper is looked up, so a
					// missing image returns false even when the helper exists.
					if (img == null)
						return false;

					if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetFacebookHelper() == null)
						bRet = false;
					else
						bRet = TDPKitHelper.GetFacebookHelper().shareImage(title, img);
				} else if (type != null && type.equals("video")) {
					// Share VIDEO
					AegisLog.d(TAG, "share video");

					if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetFacebookHelper() == null)
						bRet = false;
					else
						bRet = TDPKitHelper.GetFacebookHelper().shareVideo(title, desc, img, videoUrl);
				} else {
					return false;
				}
			} else if (social.equals("facebookMessenger")) {
				// Messenger accepts only image and video. Other types, including webpage, return
				// false.
				if (type != null && type.equals("image")) {
					// Share IMAGE
					if (img == null)
						return false;

					if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetFacebookHelper() == null)
						bRet = false;
					else
						bRet = TDPKitHelper.GetFacebookHelper().shareImageToFacebookMessenger(img);
				} else if (type != null && type.equals("video")) {
					// Share VIDEO
					if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetFacebookHelper() == null)
						bRet = false;
					else
						bRet = TDPKitHelper.GetFacebookHelper().shareVideoToFacebookMessenger(videoUrl);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if(JNICmd.equals("TwitterShare")){
			// social must be present, but its value is not otherwise inspected. The branch taken
			// depends only on type.
			String social = parms.get("social");
			String type = parms.get("type");
			String title = parms.get("title");
			String desc = parms.get("desc");
			String previewImg = parms.get("previewImg");
			String img = parms.get("img");
			String url = parms.get("url");
			String videoUrl = parms.get("videoUrl");

			if (social == null)
				return false;

			// A text share needs desc and passes a null image Uri to the helper.
			if (type != null && type.equals("text")) {
				// Share TEXT
				if (desc == null)
					return false;

				if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetTwitterHelper() == null)
					bRet = false;
				else
					bRet = TDPKitHelper.GetTwitterHelper().ShareToTwitter(type, desc, null);
			} else if (type != null && type.equals("image")) {
				// Share IMAGE
				if (img == null)
					return false;

				Uri imgUri = null;
				// Load image from WEB
				if (img.startsWith("http"))
					imgUri = Uri.parse(img);
				else
					imgUri = Uri.fromFile(new File(img));

				if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetTwitterHelper() == null)
					bRet = false;
				else
					bRet = TDPKitHelper.GetTwitterHelper().ShareToTwitter(type, desc, imgUri);
			} else if (type != null && type.equals("video")) {
				// Share VIDEO
				if (desc == null || videoUrl == null || !videoUrl.startsWith("http"))
					return false;
				// Sharing video to Twitter is not supported
				return false;
			} else {
				return false;
			}
		}
		return bRet;
	}
	
	
	/**
	 * Purges one cache folder on a background thread. onPostExecute then runs on the UI thread and
	 * sends the completion notification. The Boolean result is always true.
	 */
	private class PurgeCacheTask extends AsyncTask<String, Void, Boolean> {	
		protected String strCachePath;
	
		@Override
		protected Boolean doInBackground(String... cachePaths) {
			// Only the first argument is used; the caller above passes exactly one path.
			strCachePath = cachePaths[0];
			
			AegisLog.d(TAG, "PurgeCacheTask::doInBackground::" + strCachePath);
			TDPKitHelper.PurgeCacheFolder(strCachePath);
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			AegisLog.d(TAG, "PurgeCacheTask::onPostExecute");
			
			// Notify that the purge has finished
			Map<String, String> notifyData = new HashMap<String, String>();
			// "type" = "purgecache" is the only key in the notification, so listeners can tell it
			// apart from other notification types.
			notifyData.put("type", "purgecache");
			TDPKitHelper.sendNotification(notifyData);
		}
	}
		/**
		 * Branches either return early with their own map or set result and fall through to the
		 * final put. Result strings include "success", "error", "fail", "notSupported", or strings
		 * passed through from the screen recorder and beacon helper. The audio recorder's property
		 * and state actions return the recorder's own map unchanged.
		 */
		public Map<String, String> handleJNICommandV1(String JNICmd, Map<String, String> parms) {
		Map<String, String> retMap = new HashMap<String, String>();
		String result = "error";

		if (JNICmd.equals("ScreenRecorder")) {
			// Both the activity and the GL view must exist before any screen-recorder action is
			// attempted.
			if (TDPKitHelper.getActivity() == null || TDPKitManager.getInstance().getTDPKitView().getAegisGLView() == null) { 
				retMap.put("result", "error"); 
				return retMap; 
			}
			
			// reason defaults to "stop" and is used only by the stop action.
			String reason = "stop";
			if (parms.containsKey("reason")) {
				reason = parms.get("reason");
			}
			if (parms.containsKey("action")) { 
				String action = parms.get("action");
				if (action.equals("start")) {
					// Below API level 18, start reports "notSupported" but stop reports "error".
					// At 18 and above, the recorder's own result string is returned.
					if (Build.VERSION.SDK_INT >= 18) {
						result = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().startScreenRecorder(parms);
						retMap.put("result", result);
					} else {
						retMap.put("result", "notSupported");
					}
					return retMap;
				} else if (action.equals("stop")) {
					if (Build.VERSION.SDK_INT >= 18) {
						result = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().stopScreenRecorder(reason);
						retMap.put("result", result);
					} else {
						retMap.put("result", "error");
					}
					return retMap;
				} else {
					// An unknown action falls through to the return below with "error".
					retMap.put("result", "error");
				}
			} else {
				retMap.put("result", "error");
			}
			return retMap;
		} else if (JNICmd.equals("SendHostCommand")) {
			String strCommand = null;
			if (parms.containsKey("command")) {
				strCommand = parms.get("command");
			}
			if (strCommand == null) {
				retMap.put("result", "error");
				return retMap;
			}
			AegisLog.d(TAG, "SendHostCommand:" + strCommand);
			// Sends an ordinary broadcast with action "FROM_TDPKIT_COMMAND" and the command text
			// in the "Command" extra. Any receiver registered for that action gets it.
			Intent localIntent = new Intent("FROM_TDPKIT_COMMAND");
			localIntent.putExtra("Command", strCommand);
			TDPKitHelper.getActivity().sendBroadcast(localIntent);
			result = "success";
		} else if (JNICmd.equals("SaveToConfigFile")) {
			String strConfigFileName = null;
			String strKey = null;
			String strValue = null;
			if (parms.containsKey("configFileName")) {
				strConfigFileName = parms.get("configFileName");
			}
			if (parms.containsKey("key")) {
				strKey = parms.get("key");
			}
			if (parms.containsKey("value")) {
				strValue = parms.get("value");
			}
			// All three keys must be present. Empty strings are accepted and stored.
			if (strConfigFileName == null || strKey == null || strValue == null) {
				retMap.put("result", "error");
				return retMap;
			}
			// The preferences file is private to the app and named by the caller. commit writes
			// synchronously, so the branch reports success only after the write call returns.
			SharedPreferences sharedPreferences =
					TDPKitHelper.getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(strKey, strValue);
			editor.commit();
			result = "success";
		} else if (JNICmd.equals("GetFromConfigFile")) {
			String strConfigFileName = null;
			String strKey = null;
			if (parms.containsKey("configFileName")) {
				strConfigFileName = parms.get("configFileName");
			}
			if (parms.containsKey("key")) {
				strKey = parms.get("key");
			}
			if (strConfigFileName == null || strKey == null) {
				retMap.put("result", "error");
				return retMap;
			}
			// This reserved key is answered from the location providers instead of the preferences
			// file. For example, GPS off and network on gives "Always", and both off gives
			// "Restricted". The config file name is ignored here but must still be supplied.
			if (strKey.equals("_Root_UserLocationTracking_AuthorizationStatus")) {
				String strValue = "Always";
				retMap.put("result", "success");
				if (TDPService.isGPSProviderEnabled(TDPKitHelper.getActivity()) || 
					TDPService.isNetworkProviderEnabled(TDPKitHelper.getActivity())) {
					strValue = "Always";
				} else {
					strValue = "Restricted";
				}
				retMap.put("value", strValue);
				return retMap;
			}
			SharedPreferences sharedPreferences =
				TDPKitHelper.getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);
			// The contains check separates a missing key, which reports "error", from a stored
			// value, which may be empty.
			if (sharedPreferences.contains(strKey)) {
				String strValue = sharedPreferences.getString(strKey, "");
				result = "success";
				retMap.put("result", result);
				retMap.put("value", strValue);
				return retMap;
			}
			retMap.put("result", "error");
			return retMap;
		} else if (JNICmd.equals("RemoveFromConfigFile")) {
			String strConfigFileName = null;
			String strKey = null;
			if (parms.containsKey("configFileName")) {
				strConfigFileName = parms.get("configFileName");
			}
			if (parms.containsKey("key")) {
				strKey = parms.get("key");
			}
			if (strConfigFileName == null || strKey == null) {
				retMap.put("result", "error");
				return retMap;
			}
			SharedPreferences sharedPreferences = 
				TDPKitHelper.getActivity().getSharedPreferences(strConfigFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Removing a key that is not stored still reports "success".
			editor.remove(strKey);
			editor.commit();
			result = "success";
		} else if (JNICmd.equals("GPSCommand")) {
			String strAction = null;
			if (parms.containsKey("action")) {
				strAction = parms.get("action");
			}
			if (strAction == null) {
				retMap.put("result", "error");
				return retMap;
			}
			// Each action maps the location manager's boolean to "success" or "error". An unknown
			// action also reports "error".
			if (strAction.equals("start")) {
				boolean bRet = CLocationManager.getInstance().start();
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else if (strAction.equals("stop")) {
				boolean bRet = CLocationManager.getInstance().stop();
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else if (strAction.equals("reportServerSettingChanged")) {
				boolean bRet = CLocationManager.getInstance().reportServerSettingChanged();
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else {
				retMap.put("result", "error");
				return retMap;
			}
			result = "success";
		} else if (JNICmd.equals("MapCommand")) {
			String strAction = parms.get("action");
			if (strAction == null) {
				retMap.put("result", "error");
				return retMap;
			}
			if (strAction.equals("GET-NAME-FOR-LOC")) {
				// The whole parameter map goes to the search helper. Its boolean alone decides
				// "success" or "error".
				boolean bRet = CMapSearch.getInstance().getNameForLoc(parms);
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else if (strAction.equals("SEARCH-POI")) {
				boolean bRet = CMapSearch.getInstance().searchPOI(parms);
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else {
				retMap.put("result", "error");
				return retMap;
			}
			result = "success";
		} else if (JNICmd.equals("GetTwitterUserIdIfHave")) {
			if (TDPKitHelper.getActivity() == null || TDPKitHelper.GetTwitterHelper() == null) {
				retMap.put("result", "error");
				return retMap;
			}
			String strUserIdIfHave = TDPKitHelper.GetTwitterHelper().GetTwitterUserIdIfHave();
			// A null or empty id reports "error". Otherwise the id is returned under "userId".
			if (strUserIdIfHave == null || strUserIdIfHave.isEmpty()) {
				retMap.put("result", "error");
				return retMap;
			}
			result = "success";
			retMap.put("userId", strUserIdIfHave);
		} else if (JNICmd.equals("BeaconCommand")) {
			String strAction = null;
			if (parms.containsKey("action")) {
				strAction = parms.get("action");
			}
			if (strAction == null) {
				retMap.put("result", "error");
				return retMap;
			}
			if (strAction.equals("startBeaconMonitor")) {
				// The start actions return the helper's string as the result directly. The stop
				// actions turn the helper's boolean into "success" or "error".
				String strRet = CBeaconHelper.getInstance().startMonitoring();
				AegisLog.d(TAG, "startBeaconMonitor strRet:" + strRet);
				retMap.put("result", strRet);
				return retMap;
			} else if (strAction.equals("stopBeaconMonitor")) {
				boolean bRet = CBeaconHelper.getInstance().stopMonitoring();
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else if (strAction.equals("startBeaconRanging")) {
				String strRet = CBeaconHelper.getInstance().startRanging();
				AegisLog.d(TAG, "startBeaconRanging strRet:" + strRet);
				retMap.put("result", strRet);
				return retMap;
			} else if (strAction.equals("stopBeaconRanging")) {
				boolean bRet = CBeaconHelper.getInstance().stopRanging();
				if (bRet == false) {
					retMap.put("result", "error");
					return retMap;
				}
			} else {
				retMap.put("result", "error");
				return retMap;	
			}
			result = "success";	
		} else if (JNICmd.equals("AudioRecorderCommand")) {

			AegisLog.d(TAG, "---AudioRecorderCommand---");
			// The activity and the recorder are both checked before the action is read, so even
			// GetState fails when either is missing.
			if (TDPKitHelper.getActivity() == null) {
				retMap.put("result", "error");
				return retMap;
			}
			if (TDPKitHelper.GetAudioRecorder() == null) {
				retMap.put("result", "error");
				return retMap;
			}

			String strAction = parms.get("action");
			if (strAction == null) {
				retMap.put("result", "error");
				return retMap;
			}

			if (strAction.equals("StartRecord")) {
				String  strDuration = parms.get("duration");
				if (strDuration == null) {
					retMap.put("result", "error");
					return retMap;
				}
				// Integer.valueOf throws NumberFormatException out of this method for a
				// non-numeric duration. format may be null and is passed through as is.
				final int  nDuration = Integer.valueOf(strDuration);

				final String strFormat = parms.get("format");
				AegisLog.d(TAG, "nDuration : " + nDuration);
				// Start, cancel and stop are posted to the UI thread. The "success" that follows
				// means the call was queued, not that it has finished.
				TDPKitHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TDPKitHelper.GetAudioRecorder().StartRecord(nDuration, strFormat);
					}
				});

			} else if (strAction.equals("CancelRecord")) {
				TDPKitHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TDPKitHelper.GetAudioRecorder().CancelRecord();
					}
				});

			} else if (strAction.equals("StopRecord")) {
				TDPKitHelper.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TDPKitHelper.GetAudioRecorder().StopRecord();
					}
				});

			} else if (strAction.equals("SetProperty")) {
				String strKey = parms.get("key");
				String strValue = parms.get("value");

				// The recorder's map is returned unmodified, so any "result" key it carries comes
				// from the recorder itself.
				return TDPKitHelper.GetAudioRecorder().SetProperty(strKey, strValue);

			} else if (strAction.equals("GetProperty")) {
				String strKey = parms.get("key");

				return TDPKitHelper.GetAudioRecorder().GetProperty(strKey);

			} else if (strAction.equals("GetState")) {
				return TDPKitHelper.GetAudioRecorder().GetState();

			} else {
				retMap.put("result", "error");
				return retMap;
			}

			result = "success";
		} else if (JNICmd.equals("GetIPAddress")) {
			String strIP = TDPKitHelper.GetIPAddress();

			// No address (GetIPAddress gives null when there is none) gives "fail" with no "ip" key.
			if (strIP == null || strIP.isEmpty()) {
				retMap.put("result", "fail");
				return retMap;
			} else {
				retMap.put("ip", strIP);
			}

			result = "success";
		} else if (JNICmd.equals("DeviceUtil")) {
			String strAction = parms.get("action");
			if (strAction == null) {
				retMap.put("result", "error");
				return retMap;
			}

			// Fails when the action key is absent; an unknown action reports "fail" instead.
			if (strAction.equals("getPhysicalScreenDimension")) {
				DisplayMetrics metrics = new DisplayMetrics();
				TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// This relationship is : 1 inch = 2.54 cm
				double dbGetWidth = metrics.widthPixels / metrics.xdpi;
				double dbGetHeight = metrics.heightPixels / metrics.ydpi;

				// A zero or negative size reports "fail" with no width or height keys.
				if (!(dbGetWidth <= 0 || dbGetHeight <= 0)) {
					result = "success";

					dbGetWidth = dbGetWidth * 2.54;
					dbGetHeight = dbGetHeight * 2.54;
					retMap.put("width", String.valueOf(dbGetWidth));
					retMap.put("height", String.valueOf(dbGetHeight));
				} else {
					result = "fail";
				}
			} else if (strAction.equals("getDeviceFreeSpace")) {
				// MByte as the unit
				StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
				// For example, 262144 free blocks of 4096 bytes is 1073741824 bytes. Integer
				// division below turns that into 1024, so the "bytes" key holds whole mebibytes,
				// rounded down.
				long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
				long megAvailable = bytesAvailable / (1024 * 1024);
				retMap.put("bytes", String.valueOf(megAvailable));
				result = "success";
			} else {
				// An unknown DeviceUtil action reports "fail" rather than "error".
				result = "fail";
			}
		} else {
			// An unrecognised command name reports "error" with no other keys.
			retMap.put("result", "error");
			return retMap;
		}
		retMap.put("result", result);
		return retMap;
	}
	
}
