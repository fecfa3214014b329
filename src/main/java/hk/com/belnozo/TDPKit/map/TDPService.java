/*
 * Clients bind and get the service from LocalBinder.getService, then set an IQOServiceListener to
 * receive fixes. sRunning is true from onCreate until onDestroy, which isRunning reports. Updates
 * are requested once at creation, only for providers enabled at that moment.
 */
package hk.com.belnozo.TDPKit.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import hk.com.belnozo.TDPKit.AegisLog;

/**
 * Location service: while it runs it asks every enabled provider (GPS, network) for updates and
 * hands each fix to its listener. CLocationManager binds to it and turns the fixes into
 * notifications.
 */
public class TDPService extends Service {
	private static final String TAG = "TDPKit_TDPService";
	/**
	 * Asks for a fix at most about once a second. A distance of zero means fixes come even when
	 * the device has not moved.
	 */
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	/**
	 * Static, so the flag can be read without a bound service instance.
	 */
	private static boolean sRunning = false;

	private final IBinder mBinder = new LocalBinder();
	private LocationManager mLocationManager;
	private IQOServiceListener mListener;

	public interface IQOServiceListener {
		void onLocationChanged(Location location);
	}

	public class LocalBinder extends Binder {
		public TDPService getService() {
			return TDPService.this;
		}
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Read once into a local, so the null check and the call use the same listener even if
			// it is cleared between them.
			IQOServiceListener listener = mListener;
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Lets callers check a provider without the service. A missing LocationManager counts as
	 * disabled.
	 */
	public static boolean isGPSProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isRunning() {
		return sRunning;
	}

	public void setIQOServiceListener(IQOServiceListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = true;
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			// A provider that is off now is never requested later, since onProviderEnabled does
			// nothing.
			if (!mLocationManager.isProviderEnabled(provider)) {
				continue;
			}
			try {
				mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, mLocationListener);
			} catch (SecurityException e) {
				// A missing location permission skips only this provider, and the loop still tries
				// the next one.
				AegisLog.e(TAG, "no location permission for " + provider);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Both providers share mLocationListener, so one call stops all updates before the
		// listener is cleared.
		mLocationManager.removeUpdates(mLocationListener);
		mListener = null;
		sRunning = false;
		super.onDestroy();
	}
}
