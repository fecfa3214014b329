/*
 * Activity that takes all its behavior from WXPayEntryActivityBase and adds only a debug log line
 * when it is created.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.os.Bundle;

import hk.com.belnozo.TDPKit.AegisLog;

public class WXPayEntryActivity extends WXPayEntryActivityBase {
    private final static String TAG = "TDPKit_WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written only after the base onCreate returns normally.
        AegisLog.d(TAG, "onCreate");
    }
}
