/*
 * Runs a lazily created singleton that starts, stops, binds and unbinds TDPService, and forwards
 * each location fix to the host as a string map through TDPKitHelper.sendNotification. start()
 * starts and binds the service only when the GPS or network provider is enabled, and stop() stops
 * and unbinds it. onAppStart, onResume and onPause call start or stop only when the stored
 * tracking setting is "YesIfActive". mIsBound keeps bind and unbind calls paired, and
 * mLastLocation is shared by the listener and the connection callbacks so that the distance
 * between consecutive fixes can be reported.
 */
package hk.com.belnozo.TDPKit.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;

import java.util.HashMap;
import java.util.Map;

public class CLocationManager {
	private static final String TAG = "TDPKit_CLocationManager";

	private TDPService mGPSService = null;
	private static CLocationManager _instance = null;
	/**
	 * Resolved once, when the singleton is first built; every public method returns early when it
	 * is null.
	 */
	private Context context = TDPKitHelper.getActivity().getApplicationContext();
	
	public static synchronized CLocationManager getInstance() {
		if (_instance == null) {
			_instance = new CLocationManager();
		}
		return _instance;
	}

	private boolean mIsBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service is local, so its IBinder can be cast to the
			// concrete binder class to reach the service directly.
			AegisLog.d(TAG, "onServiceConnected");

			// Cleared on each new connection, so the first fix after binding reports a distance of
			// 0.
			mLastLocation = null;
			mGPSService = ((TDPService.LocalBinder) service).getService();
			mGPSService.setIQOServiceListener(new TDPService.IQOServiceListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Null fixes are dropped without touching mLastLocation, so the next distance
					// is measured from the last real fix.
					if (location == null) return;
					
					Map<String, String> lbsEventMap = new HashMap<String, String>();
					String key = "type";
					String value = "LocationService";
					lbsEventMap.put(key, value);
					
					key = "latitude";
					value = String.valueOf(location.getLatitude());
					lbsEventMap.put(key, value);
					
					key = "longitude";
					value = String.valueOf(location.getLongitude());
					lbsEventMap.put(key, value);
					
					key = "horizontalAccuracy";
					value = String.valueOf(location.getAccuracy());
					lbsEventMap.put(key, value);
					
					// Stays 0 when there is no previous fix, for example the first fix after a
					// connect or a disconnect.
					float dist = 0;
					if(mLastLocation !=null){
						AegisLog.d(TAG, "mLastLocation not null");
						dist = location.distanceTo(mLastLocation);
					}
					key = "distance";
					value = String.valueOf(dist);
					lbsEventMap.put(key, value);
					
					// Reported as 0 when the fix carries no speed, so "speed" is always present in
					// the map.
					float speed = 0;
					if(location.hasSpeed()){
						AegisLog.d(TAG, "has speed");
						speed = location.getSpeed();
					}
					key = "speed";
					value = String.valueOf(speed);
					lbsEventMap.put(key,value);
					
					// Age of the fix in whole seconds, truncated by integer division: now
					// 1,000,500 ms and fix time 995,000 ms give 5500 / 1000 = 5.
					long secSinceNow = (System.currentTimeMillis() - location.getTime()) / 1000;
					Log.d(TAG, "secSinceNow:" + secSinceNow);
					Log.d(TAG,"System.currentTimeMillis():" + System.currentTimeMillis());
					Log.d(TAG, "location.getTime():" + location.getTime());
					key = "secSinceNow";
					value = String.valueOf(secSinceNow);
					lbsEventMap.put(key,value);
					
					AegisLog.d(TAG, "onLocationChanged::dist="+dist+"|speed="+speed+"|secSinceNow:"+secSinceNow);
					
					// The map is sent only while an activity exists, but mLastLocation is updated
					// either way, so distances stay continuous across skipped sends.
					if(TDPKitHelper.getActivity()!=null){
						TDPKitHelper.sendNotification(lbsEventMap);
					}
					mLastLocation = location;
				}
			});
			mIsBound = true;

		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service is lost unexpectedly.
			AegisLog.d(TAG, "onServiceDisconnected");
			mGPSService.setIQOServiceListener(null);
			mIsBound = false;
			mLastLocation = null;
		}
	};

	/**
	 * Sets mIsBound as soon as the bind is requested, not when it connects, so a second call made
	 * before the connection arrives does not bind again.
	 */
	public void doBindService() {
		if(context == null)
			return ;
		
		if(mIsBound){
			return ;
		}
		
		context.bindService(new Intent(context,
				TDPService.class), mConnection,
				Context.BIND_AUTO_CREATE);		
		mIsBound = true;
		AegisLog.d(TAG, "CLocationManager::doBindService");
	}

	/**
	 * Returns without doing anything unless a bind was recorded, so repeated stop() calls are
	 * harmless.
	 */
	public void doUnbindService() {
		if(context == null)
			return ;
		
		if(!mIsBound){
			return ;
		}
		
		context.unbindService(mConnection);
		mIsBound = false;
		AegisLog.d(TAG, "CLocationManager::doUnbindService");
	}

	// check the tracking setting and start the service
	public void onAppStart(){
		if(context == null)
			return ;
		
		CSysetmCDMPref oPref = new CSysetmCDMPref(context.getApplicationContext());
		CUserLocationTrackingSetting locset = oPref.getUserLocationTrackingSetting();
		
		// Only "YesIfActive" ties tracking to the app being in the foreground; any other value, or
		// a missing setting, leaves the service untouched here.
		if(locset !=null && locset.Enable != null){
			if(locset.Enable.equals("YesIfActive")){
				start();
			}
		}
	}
	
	public void onPause(){
		if(context == null)
			return ;
		
		CSysetmCDMPref oPref = new CSysetmCDMPref(context.getApplicationContext());
		CUserLocationTrackingSetting locset = oPref.getUserLocationTrackingSetting();
		
		if(locset !=null && locset.Enable != null){
			if(locset.Enable.equals("YesIfActive")){
				stop();
			}
		}
	}
	
	public void onResume(){
		if(context == null)
			return ;
		
		CSysetmCDMPref oPref = new CSysetmCDMPref(context.getApplicationContext());
		CUserLocationTrackingSetting locset = oPref.getUserLocationTrackingSetting();
		
		if(locset !=null && locset.Enable != null){
			if(locset.Enable.equals("YesIfActive")){
				start();
			}
		}
	}
	
	/**
	 * Always returns true and changes nothing.
	 */
	public boolean reportServerSettingChanged(){
		
		return true;
	}
	
	/**
	 * Previous fix used for the "distance" value; it is reset on connect and on disconnect.
	 */
	private Location mLastLocation = null;

	// start service
	public boolean start(){
		if(context == null)
			return false;
		// Either provider is enough; when both are off, nothing is started and false is returned.
		if (TDPService.isGPSProviderEnabled(context)|| TDPService.isNetworkProviderEnabled(context)) {
			// A running service is first stopped and unbound, which clears mIsBound, so the
			// doBindService call below binds afresh.
			if(TDPService.isRunning()){
				stop();
			}
			
			Intent intent = new Intent(context, TDPService.class);
			context.startService(intent);		
			doBindService();	
			AegisLog.d(TAG, "CLocationManager::start");
			return true;
		}
		else{
			AegisLog.d(TAG, "CLocationManager::both provider disabled");
		}
		
		return false;
	}
	
	// stop service
	public boolean stop(){
		if(context == null)
			return false;
		if(TDPService.isRunning()){
			Intent intent = new Intent(context, TDPService.class);
			context.stopService(intent);
		}
		doUnbindService();	
		AegisLog.d(TAG, "CLocationManager::stop");
		return true;
	}
}
