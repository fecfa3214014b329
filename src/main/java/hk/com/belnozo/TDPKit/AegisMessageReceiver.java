/*
 * Listens for four broadcast actions. The registration-id action goes to the JNI bridge's
 * nativeRegId, and each of the other three becomes a string map passed to
 * TDPKitHelper.sendNotification. registerMessageReceiver builds one receiver, keeps it in a static
 * field and registers it on TDPKitHelper's activity. unregisterMessageReceiver removes that same
 * stored instance, so it must come after registration.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Receive notifications sent by TDPHost and pass them on to TDPKit
 * 
 */
public class AegisMessageReceiver extends BroadcastReceiver {

	/**
	 * Each call makes a new receiver and overwrites mMessageReceiver, so a second call before
	 * unregistering leaves the first instance registered with no reference left to remove it.
	 */
	public static void registerMessageReceiver() {
		mMessageReceiver = new AegisMessageReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION");
		filter.addAction("hk.com.belnozo.TDPKit.SSO");
		filter.addAction("hk.com.belnozo.TDPKit.WeChatPay");
		filter.addAction("FROM_TDPHOST_COMMAND");
		registerForThisApp(TDPKitHelper.getActivity(), mMessageReceiver, filter);
	}

	/**
	 * Only this app may send to the receiver: RECEIVER_NOT_EXPORTED on API 33+, below that the
	 * signature permission that the manifest declares and this app holds.
	 */
	static void registerForThisApp(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The flags overload of registerReceiver and RECEIVER_NOT_EXPORTED exist only from API 33,
		// so older devices use the permission-guarded overload instead.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// The null scheduler makes onReceive run on the main thread, the same as in the API 33
			// branch.
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.TDPKIT_BROADCAST", null);
		}
	}

	public static void unregisterMessageReceiver() {
		// Removes the instance stored by registerMessageReceiver, so the activity must be the one
		// it was registered on.
		TDPKitHelper.getActivity().unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION".equals(action)) {
			// The flag is static and only ever set to true here, so only the first registration-id
			// broadcast in the process reaches nativeRegId; later ones are dropped even if they
			// carry a new id.
			if (bAlreadyRegister) {
				return;
			}
			bAlreadyRegister = true;
			// Any of these extras may be null; they are passed to the native side without checks.
			final String notificationProvider = intent.getStringExtra("notificationProvider");
			final String regtype = intent.getStringExtra("regtype");
			final String regId = intent.getStringExtra("regid");
			final String language = intent.getStringExtra("language");

			TDPKitHelper.GetJNIBridge().nativeRegId(
					notificationProvider,
					regtype,
					regId,
					language);
		} else if ("hk.com.belnozo.TDPKit.SSO".equals(action)) {// SSO for Social plugin
			final String serviceType = intent.getStringExtra("serviceType");
			final String actionReply = intent.getStringExtra("action");
			final String code = intent.getStringExtra("code");
			final String accessToken = intent.getStringExtra("accessToken");
			final String refreshToken = intent.getStringExtra("refreshToken");
			final String expires_in = intent.getStringExtra("expires_in");

			final String openId = intent.getStringExtra("openId");
			final String errorDesc = intent.getStringExtra("errorDesc");
			Map<String, String> notification = new HashMap<String, String>();

			notification.put("type", "sso");

			/* Put values into Map if they're not null */
			if (serviceType != null) {
				notification.put("serviceType", serviceType);
			} else {
				// serviceType and action are both required; without either, nothing is sent and
				// the SetDoingSSOType reset at the end is also skipped, so the SSO type stays set.
				return;
			}
			if (actionReply != null) {
				notification.put("action", actionReply);
			} else {
				return;
			}

			/* Put values into Map if they're not null */
			if (code != null) {
				notification.put("code", code);
			}
			if (accessToken != null) {
				notification.put("accessToken", accessToken);
			}
			if (refreshToken != null) {
				notification.put("refreshToken", refreshToken);
			}
			if (expires_in != null) {
				notification.put("expires_in", expires_in);
			}
			if (openId != null) {
				notification.put("openId", openId);
			}
			if (errorDesc != null) {
				notification.put("errorDesc", errorDesc);
			}
			if (notification.size() > 0) {
				TDPKitHelper.sendNotification(notification);
			}
			// Runs after the notification is sent and clears the in-progress SSO type by setting
			// it to an empty string.
			TDPKitHelper.SetDoingSSOType("");// finish SSO
		} else if ("hk.com.belnozo.TDPKit.WeChatPay".equals(action)) {
			AegisLog.d(TAG,"-->Received WECHATPAY_ACTION");
			final String resultReply = intent.getStringExtra("result");
			Map<String, String> notification = new HashMap<String, String>();
			notification.put("type", "wechat_payment");
			/* Put values into Map if they're not null */
			if (resultReply != null) {
				notification.put("result", resultReply);
			} else {
				// A payment broadcast without a result extra is dropped and sends no notification.
				return;
			}

			/* Put values into final Map */
			if (notification.size() > 0) {
				TDPKitHelper.sendNotification(notification);
			}
		} else if ("FROM_TDPHOST_COMMAND".equals(action)) {
			final String command = intent.getStringExtra("Command");
			Map<String, String> notification = new HashMap<String, String>();

			notification.put("type", "host_command");

			/* Put values into Map if they're not null */
			if (command != null) {
				// The extra is read as Command with a capital C, but it is stored under the
				// lowercase key command.
				notification.put("command", command);
			} else {
				return;
			}

			/* Put values into final Map */
			if (notification.size() > 0) {
				TDPKitHelper.sendNotification(notification);
			}
		}
	}

	private static final String TAG = "TDPKit_AegisMessageReceiver";
	private static boolean bAlreadyRegister = false;
	private static AegisMessageReceiver mMessageReceiver;
}
