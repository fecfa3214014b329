/*
 * Reacts to each connectivity broadcast it receives by checking the active network and showing a
 * short toast. A connected network other than mobile, such as Wi-Fi, shows nothing.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells the user, on each connectivity change, when no network is available or the mobile
 * network is in use.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "TDPKit_ConnectivityChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected, the same as a network that exists but is
		// not connected.
		if (info == null || !info.isConnected()) {
			AegisLog.d(TAG, "no network");
			Toast.makeText(context, R.string.tdpkit_no_network_connection_available, Toast.LENGTH_SHORT).show();
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			AegisLog.d(TAG, "mobile network");
			Toast.makeText(context, R.string.tdpkit_currently_using_mobile_network, Toast.LENGTH_SHORT).show();
		}
	}
}
