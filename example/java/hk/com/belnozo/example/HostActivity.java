/*
 * Android calls reach TDPKit through the TDPKitManager singleton, except the lifecycle calls,
 * which go to the TDPKitView built in onCreate. A URL can arrive at launch or later through
 * onNewIntent, and both routes share openViewUrl, so the same filter applies to each.
 */
package hk.com.belnozo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.TDPKitManager;
import hk.com.belnozo.TDPKit.TDPKitView;

/**
 * A host app's activity, as TDPKit expects one: it creates the TDPKit view, shows it, and hands
 * on its lifecycle, keys, results, new intents and the URL it was opened with.
 */
public class HostActivity extends Activity {
    /**
     * Set in onCreate; resume, pause and destroy use it without a null check, relying on Android
     * running onCreate before them.
     */
    private TDPKitView tdpKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tdpKitView = new TDPKitView(this);
        setContentView(tdpKitView.GetView());
        openViewUrl(getIntent());
    }

    public TDPKitView getTDPKitView() {
        return tdpKitView;
    }

    /**
     * Only ACTION_VIEW intents that carry data open a URL; a launcher start with ACTION_MAIN and
     * no data passes nothing on.
     */
    private void openViewUrl(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            TDPKitManager.getInstance().openCustomUrl(intent.getDataString());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        TDPKitManager.getInstance().setNewIntent(intent);
        openViewUrl(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tdpKitView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused and destroyed before the activity's own step, while on resume it
        // follows super.onResume.
        tdpKitView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        tdpKitView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not finish the activity here;
        // what it does is left to TDPKitManager.
        TDPKitManager.getInstance().onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the manager reports as unhandled fall through to the default Activity handling;
        // onKeyUp below does the same.
        return TDPKitManager.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return TDPKitManager.getInstance().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The manager's answer is returned as is, with no fallback to super.
        return TDPKitManager.getInstance().onGenericMotionEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TDPKitManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TDPKitManager.getInstance().onWindowFocusChanged(hasFocus);
    }
}
