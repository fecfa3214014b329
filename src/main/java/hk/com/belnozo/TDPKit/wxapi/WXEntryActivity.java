/*
 * Activity that takes all its behavior from WXEntryActivityBase and adds only a debug log line
 * when it is created.
 */
package hk.com.belnozo.TDPKit.wxapi;

import android.os.Bundle;

import hk.com.belnozo.TDPKit.AegisLog;

public class WXEntryActivity extends WXEntryActivityBase {
    private final static String TAG = "TDPKit_WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written only after the base onCreate returns normally.
        AegisLog.d(TAG, "onCreate");
    }
}
