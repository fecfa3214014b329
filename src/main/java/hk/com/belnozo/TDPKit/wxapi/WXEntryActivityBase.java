package hk.com.belnozo.TDPKit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hk.com.belnozo.TDPKit.TDPKitHelper;

/**
 * WeChat opens this activity with the result of a request (extras "result", "errCode" and
 * "errMsg"). The result is kept for TDPKit's next resume, and the activity closes.
 */
public class WXEntryActivityBase extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String result = intent.getStringExtra("result");
        // An empty result means none, the way TDPKitHelper.onResume reads it.
        TDPKitHelper.SetWxResult(result == null ? "" : result, intent.getStringExtra("errCode"), intent.getStringExtra("errMsg"));
        finish();
    }
}
