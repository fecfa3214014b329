/*
 * Registers a broadcast receiver whose onReceive ignores every intent it gets.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
