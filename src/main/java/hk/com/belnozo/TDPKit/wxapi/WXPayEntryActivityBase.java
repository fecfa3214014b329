package hk.com.belnozo.TDPKit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hk.com.belnozo.TDPKit.TDPKitHelper;

/**
 * WeChat opens this activity with the result of a payment (extra "result"). The result is
 * broadcast to TDPKit, and the activity closes.
 */
public class WXPayEntryActivityBase extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent broadcast = new Intent(TDPKitHelper.WECHATPAY_ACTION);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("result", getIntent().getStringExtra("result"));
        sendBroadcast(broadcast);
        finish();
    }
}
