/*
 * Robolectric tests that start the example host activity and check what reaches the native engine,
 * as recorded by EngineCalls. Each test begins from the cleared static state that the base class's
 * freshProcess sets up. Most tests boot the host, then feed it lifecycle steps, keys, touches,
 * intents, broadcasts or sensor readings. They read the outcome back as engine calls by name, as
 * posted events by numeric type code, or as notifications by type. Reads through calls, events and
 * notification first drain the GL thread's queue, so anything queued by a frame or an input is
 * counted before the assertions run.
 */
package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.gesture.AegisGestureEvent;
import hk.com.belnozo.TDPKit.gesture.LongPressGestureDetector;
import hk.com.belnozo.TDPKit.gesture.PanGestureDetector;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;
import hk.com.belnozo.TDPKit.wxapi.WXEntryActivity;
import hk.com.belnozo.TDPKit.wxapi.WXPayEntryActivity;
import hk.com.belnozo.engine.EngineCalls;
import hk.com.belnozo.example.HostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowLooper;

/** The host app's jobs (shared/JOBS.md H1-H15), through the example host. */
public class HostTest extends TDPKitTestBase {

    @Test
    public void bootBuildsTheViewAndStartsTheEngineInOrder() throws Exception {
        boot();
        RelativeLayout root = (RelativeLayout) activity.getTDPKitView().GetView();
        // 0xFF000000 is opaque black in ARGB, so the root layout is painted solid black behind its
        // children.
        assertEquals(0xFF000000, ((ColorDrawable) root.getBackground()).getColor());
        // Boot leaves two children: the GL view at index 0 and an ImageView above it, the view
        // that the splash tests below remove.
        assertTrue(root.getChildAt(0) instanceof AegisGLView);
        assertTrue(root.getChildAt(1) instanceof ImageView);

        List<String> names = EngineCalls.names();
        // The last setEnvParams must come immediately before the first nativeOnCreate. If
        // setEnvParams were absent, lastIndexOf gives -1 and nativeOnCreate would have to be the
        // very first call.
        assertEquals(names.lastIndexOf("JNIBridge.setEnvParams") + 1, names.indexOf("JNIBridge.nativeOnCreate"));
        assertTrue(names.indexOf("JNIBridge.nativeSetAssetManager") < names.indexOf("JNIBridge.nativeSetAssetManagerPorting"));
        assertTrue(names.indexOf("JNIBridge.nativePrintPLog") < names.indexOf("JNIBridge.setEnvParams"));
        assertTrue(names.indexOf("JNIBridge.setSocialSecret") < names.indexOf("JNIBridge.setEnvParams"));

        // call waits up to 2000 ms for the recorded call, because the GL thread may deliver it
        // later.
        EnvParams env = (EnvParams) call("JNIBridge.setEnvParams").arg(0);
        assertEquals("hk.com.belnozo.TDPKit", env.packageName);
        assertEquals(10, env.nSplashViewTimeout);
        // The expected value is the ANDROID_ID that freshProcess stores, "0123456789abcdef", in
        // upper case.
        assertEquals("0123456789ABCDEF", env.wifiMacAddress);
        assertTrue(env.screenWidth > 0 && env.screenHeight > 0);
        assertTrue(env.miscInfo.contains("tdpkit_version:1.0\n"));
        // 36 characters is the length of a UUID string in its hyphenated form: 32 hex digits and 4
        // hyphens.
        assertEquals(36, env.iqoUUID.length());
    }

    @Test
    public void viewWithExplicitSizeReportsThatSize() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).get();
        // The explicit 640x480 layout params are reported back unchanged as the view size.
        TDPKitView view = new TDPKitView(host, new RelativeLayout.LayoutParams(640, 480));
        assertEquals(640, view.getViewWidth());
        assertEquals(480, view.getViewHeight());
    }

    @Test
    public void lifecycleReachesTheEngineAndHidesTheGlViewWhilePaused() throws Exception {
        boot();
        AegisGLRenderer renderer = glView().getAegisRenderer();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Two frames give one nativeOnResume, so the resume reaches the engine once and not on
        // every frame.
        assertEquals(1, calls("AegisGLView.nativeOnResume").size());

        controller.pause();
        // This only asserts that pausing the controller reached the engine as nativeOnPause.
        call("AegisGLView.nativeOnPause");
        // Advances the main looper by 300 ms, so work posted with a delay after the pause runs
        // before the visibility check.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, glView().getVisibility());
        // Regaining window focus makes the GL view visible again, even while the activity is still
        // paused.
        TDPKitManager.getInstance().onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, glView().getVisibility());

        controller.resume();
        renderer.onDrawFrame(null);
        // After the resume, one more frame gives a second nativeOnResume, making two in total.
        assertEquals(2, calls("AegisGLView.nativeOnResume").size());

        // What the host's onDestroy does, while the GL view is still attached.
        activity.getTDPKitView().onDestroy();
        call("AegisGLView.nativeOnDestroy");

        HostActivity other = Robolectric.buildActivity(HostActivity.class).get();
        // setActivity replaces the activity that TDPKitHelper hands out, so later helper calls act
        // on the new host.
        activity.getTDPKitView().setActivity(other);
        assertSame(other, TDPKitHelper.getActivity());
    }

    @Test
    public void splashIsRemovedOnceByTheHostOrTheEngine() throws Exception {
        boot();
        RelativeLayout root = activity.getTDPKitView().getRelativeLayout();
        assertEquals(2, root.getChildCount());
        // The first hide drops the root from 2 children to 1. The second hide changes nothing, and
        // the GL view is the child that remains.
        activity.getTDPKitView().hideSplashScreen();
        // Removal runs on the main looper, so it has to be idled before the child count is read.
        idle();
        assertEquals(1, root.getChildCount());
        activity.getTDPKitView().hideSplashScreen();
        idle();
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof AegisGLView);
    }

    @Test
    public void engineCommandHidesTheSplash() throws Exception {
        boot();
        // The engine's HideSplashScreen command, sent with an empty parameter map, returns true
        // and removes the splash on the same path as the host's call.
        assertTrue(TDPKitHelper.GetJNIBridge().handleJNICommand("HideSplashScreen", new java.util.HashMap<String, String>()));
        idle();
        assertEquals(1, activity.getTDPKitView().getRelativeLayout().getChildCount());
    }

    @Test
    public void backClosesAnOpenKeyboardFirstThenPostsBack() throws Exception {
        boot();
        // The keyboard is opened as the engine would open it. The UI work is posted, so idle()
        // must run before the keyboard shows.
        TDPKitHelper.GetJNIBridge().openKeyboard("hint", "", "", "", "done", "text", 0, 0);
        idle();
        // Robolectric does not track the current focus by itself, so the keyboard check needs the
        // focus taken from the window.
        focusFollowsWindow();
        assertTrue(TDPKitHelper.GetMediaManager().isKeyboardShowing());
        // With the keyboard open, back only closes it, and no type-14 back event reaches the
        // engine.
        activity.onBackPressed();
        assertFalse(TDPKitHelper.GetMediaManager().isKeyboardShowing());
        assertTrue(events(14).isEmpty());

        // With the keyboard closed, a BACK key-down posts a type-14 AegisBackEvent named "Back".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AegisBackEvent back = (AegisBackEvent) events(14).get(0);
        assertEquals("Back", back.eventName);
    }

    @Test
    public void gamepadKeysAndStickBecomeEvents() throws Exception {
        boot();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // Key down and key up each post a type-15 event: down carries 1 and up carries 0, both
        // with the pressed key code.
        List<Object> keys = events(15);
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, ((AegisGamePadKeyEvent) keys.get(0)).keyCode);
        assertEquals(1, ((AegisGamePadKeyEvent) keys.get(0)).down);
        assertEquals(0, ((AegisGamePadKeyEvent) keys.get(1)).down);

        // A stick whose axes have a dead zone of 0.1: x is out of it, y inside it.
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        // Registers four joystick axes, each ranging from -1 to 1. The 0.1 argument is the dead
        // zone described in the comment above.
        for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_RZ}) {
            ReflectionHelpers.callInstanceMethod(pad, "addMotionRange",
                    ClassParameter.from(int.class, axis), ClassParameter.from(int.class, InputDevice.SOURCE_JOYSTICK),
                    ClassParameter.from(float.class, -1f), ClassParameter.from(float.class, 1f),
                    ClassParameter.from(float.class, 0.1f), ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f));
        }
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.8f);
        // x at 0.8 lies outside the 0.1 dead zone and passes through unchanged. y at 0.05 lies
        // inside it and arrives as 0.
        coords.setAxisValue(MotionEvent.AXIS_Y, 0.05f);
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        // The event names the pad's device id and the joystick source, and the shadow then binds
        // it to the pad, so the host can read the pad's motion ranges.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(stick)).setDevice(pad);
        // onGenericMotionEvent returns true when it turns the stick motion into a type-16 axis
        // event.
        assertTrue(activity.onGenericMotionEvent(stick));
        AegisGamePadAxisEvent axis = (AegisGamePadAxisEvent) events(16).get(0);
        assertEquals(0.8f, axis.x, 0f);
        assertEquals(0f, axis.y, 0f);

        // While a D-pad key is held the stick is ignored.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.onGenericMotionEvent(stick);
        // The count stays at 1, so no axis event was added while DPAD_UP is held down.
        assertEquals(1, events(16).size());
    }

    @Test
    public void touchesReachTheEngineWithSmallMovesDropped() throws Exception {
        boot();
        // Down at (100,100), a move to (101.5,102), a move to (103,100), then up. The first move,
        // 1.5 px in x and 2 px in y, is dropped; the move 3 px along x is kept.
        glView().onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_DOWN, 100, 100, 0));
        glView().onTouchEvent(MotionEvent.obtain(0, 6, MotionEvent.ACTION_MOVE, 101.5f, 102, 0));
        glView().onTouchEvent(MotionEvent.obtain(0, 7, MotionEvent.ACTION_MOVE, 103, 100, 0));
        glView().onTouchEvent(MotionEvent.obtain(0, 8, MotionEvent.ACTION_UP, 103, 100, 0));
        List<EngineCalls.Call> touches = calls("AegisGLView.nativeOnTouchEvent");
        // Three calls reach the engine: down, the kept move and up. The single pointer is reported
        // with touchId 1.
        assertEquals(3, touches.size());
        int[] statuses = {AegisGLView.TouchDown, AegisGLView.TouchMove, AegisGLView.TouchUp};
        for (int i = 0; i < 3; i++) {
            AegisEvent event = (AegisEvent) touches.get(i).arg(0);
            assertEquals(1, event.touchId);
            assertEquals(statuses[i], event.touchStatus);
        }
        AegisEvent move = (AegisEvent) touches.get(1).arg(0);
        assertEquals(103, move.touchPtX);
        // The kept move carries its own x of 103 and its event time of 7 as the timestamp.
        assertEquals(7, move.timestamp);
    }

    @Test
    public void pathsAndFlagsSetBeforeBootReachTheEngine() throws Exception {
        TDPKitManager manager = TDPKitManager.getInstance();
        String base = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Paths set without a trailing slash receive one, and the cache path, which already ends
        // in "/", does not get a second.
        manager.setConfigPath(base + "/cfg");
        manager.setDocumentPath(base + "/doc");
        manager.setCachePath(base + "/cache/");
        manager.setExternalCachePath(base + "/ext");
        manager.setEnableSplashScreen(true);
        manager.setAllowAutoRotate(false);
        manager.setDefaultOrientation(1);
        // All of these settings are made before boot, so they are part of the environment sent to
        // the engine at startup.
        boot();

        EnvParams env = (EnvParams) call("JNIBridge.setEnvParams").arg(0);
        assertEquals(base + "/cfg/", env.appPath);
        assertEquals(base + "/doc/", env.documentPath);
        assertEquals(base + "/cache/", env.cachePath);
        assertEquals(base + "/ext/", env.externalStoragePath);
        // Each boolean setting reaches the engine as an int flag. setAllowAutoRotate(false) shows
        // up as enableWindowMode 1.
        assertEquals(1, env.enableSplashScreen);
        assertEquals(1, env.enableWindowMode);
        // Boot creates an Audio directory inside the document path.
        assertTrue(new java.io.File(base + "/doc/Audio").isDirectory());
        // The default orientation set before boot, 1, becomes the bridge's current orientation.
        assertEquals(1, TDPKitHelper.GetJNIBridge().currentOrientation);
        // The "iQoPreferences" store keeps the document path, and a UUID equal to the one sent in
        // the environment.
        SharedPreferences prefs = activity.getSharedPreferences("iQoPreferences", 0);
        assertEquals(base + "/doc/", prefs.getString(TDPKitHelper.DOCUMENT_PATH_KEY, null));
        assertEquals(env.iqoUUID, prefs.getString(TDPKitHelper.UUID_USER_DEFAULTS_KEY, null));
    }

    @Test
    public void defaultPathsEndWithASlash() {
        boot();
        TDPKitManager manager = TDPKitManager.getInstance();
        // Without any setters, the config path is "data/" and the document path is "Document/",
        // both under the files directory, and every path ends in a slash.
        assertEquals(activity.getFilesDir() + "/data/", manager.getConfigPath());
        assertEquals(activity.getFilesDir() + "/Document/", manager.getDocumentPath());
        assertTrue(manager.getCachePath().endsWith("/"));
        assertTrue(manager.getExternalCachePath().endsWith("/"));
    }

    @Test
    public void socialKeysReachTheEngineAndAreReadBackOnALaterBoot() throws Exception {
        WeChatSocialSecret secret = new WeChatSocialSecret();
        secret.AppId = "wx-app-1";
        secret.AppSecret = "s3cret";
        secret.bSaveToPersisentStorage = true;
        TDPKitManager.getInstance().setSocialApiKey(secret);
        boot();
        assertEquals("wx-app-1", wechatSecret().get("AppId"));
        String stored = activity.getSharedPreferences("TDPKitPrefs", 0).getString("WeChatAppId", null);
        // Because bSaveToPersisentStorage is true, the AppId is written to "TDPKitPrefs", but the
        // stored string does not contain the plain AppId.
        assertTrue(stored != null && !stored.contains("wx-app-1"));

        controller.pause().stop().destroy();
        // Destroying the activity and clearing static state stands for a new process, so the next
        // read of the AppId can only come from stored preferences.
        freshProcess();
        assertEquals("wx-app-1", CSocialSecretKeeper.GetWeChatAppId(RuntimeEnvironment.getApplication()));
        boot();
        // On the second boot, both the AppId and the AppSecret reach the engine again from
        // storage, without any call to setSocialApiKey.
        assertEquals("wx-app-1", wechatSecret().get("AppId"));
        assertEquals("s3cret", wechatSecret().get("AppSecret"));
        WeChatSocialSecret other = new WeChatSocialSecret();
        other.AppId = "wx-app-2";
        // A later setSocialApiKey replaces the stored AppId at once, before any reboot.
        TDPKitManager.getInstance().setSocialApiKey(other);
        assertEquals("wx-app-2", CSocialSecretKeeper.GetWeChatAppId(activity));
    }

    /**
     * Scans every recorded call in order and returns the first setSocialSecret map whose type is
     * "wechat". If none is found, it throws with the full call list so the failure is easy to
     * read.
     */
    private Map<?, ?> wechatSecret() {
        for (EngineCalls.Call call : EngineCalls.all()) {
            if (call.name.equals("JNIBridge.setSocialSecret") && "wechat".equals(((Map<?, ?>) call.arg(0)).get("type"))) {
                return (Map<?, ?>) call.arg(0);
            }
        }
        throw new AssertionError("no wechat secret in " + EngineCalls.all());
    }

    @Test
    public void openRequestsReachTheEngine() throws Exception {
        boot();
        AegisGLRenderer renderer = glView().getAegisRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        // A created surface and a drawn frame alone trigger no open screen.
        assertTrue(calls("JNIBridge.nativeTriggerOpenScreen").isEmpty());

        TDPKitManager.getInstance().openUrl("/data/a.iqo");
        renderer.onDrawFrame(null);
        // The URL is opened on the next frame only once: two frames give a single open for it.
        renderer.onDrawFrame(null);
        // The iqo scheme's path "b%2Fc.iqo" is decoded to "b/c.iqo" before it is opened.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("iqo://openiqofile/b%2Fc.iqo")));
        renderer.onDrawFrame(null);
        TDPKitManager.getInstance().openCustomUrl("tdpkittdp://opentdpfile/d.tdp");
        renderer.onDrawFrame(null);
        // An http URL is not one of the custom schemes, so it opens nothing, and the expected list
        // has no entry for it.
        TDPKitManager.getInstance().openCustomUrl("http://example.com/e");
        renderer.onDrawFrame(null);
        // A "startup" extra that arrives through newIntent while paused is opened after the
        // resume.
        controller.pause().newIntent(new Intent().putExtra("startup", "/data/f.iqo")).resume();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        List<Object> opened = new ArrayList<>();
        for (EngineCalls.Call call : calls("JNIBridge.nativeTriggerOpenScreen")) {
            opened.add(call.arg(0));
        }
        // Four opens reach the engine, in the order they were requested.
        assertEquals(java.util.Arrays.asList("/data/a.iqo", "b/c.iqo", "d.tdp", "/data/f.iqo"), opened);
    }

    @Test
    public void launchExtrasBecomeTheEngineStartConfig() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        launch.putExtra("startup", "/data/start.iqo");
        controller = Robolectric.buildActivity(HostActivity.class, launch).setup();
        activity = controller.get();
        // nativeInitGL only happens once the surface is created, and the launch intent's "startup"
        // extra becomes its config of type "iqo".
        glView().getAegisRenderer().onSurfaceCreated(null, null);
        Map<?, ?> config = (Map<?, ?>) call("JNIBridge.nativeInitGL").arg(0);
        assertEquals("iqo", config.get("type"));
        assertEquals("/data/start.iqo", config.get("filepath"));
    }

    @Test
    public void notificationLaunchOnlyFromKnownProviders() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        launch.putExtra("notificationProvider", "jpush");
        launch.putExtra("msg", "hello");
        launch.putExtra("badge", (String) null);
        controller = Robolectric.buildActivity(HostActivity.class, launch).setup();
        activity = controller.get();
        // A launch from the known "jpush" provider fills mLaunchParams with type "notification"
        // and the extras. The null "badge" extra is left out instead of being stored as null.
        assertEquals("notification", TDPKitManager.getInstance().mLaunchParams.get("type"));
        assertEquals("hello", TDPKitManager.getInstance().mLaunchParams.get("msg"));
        assertFalse(TDPKitManager.getInstance().mLaunchParams.containsKey("badge"));

        launch.putExtra("notificationProvider", "other");
        controller.pause();
        // mLaunchParams is emptied first, so the check below only sees what the new intent adds.
        TDPKitManager.getInstance().mLaunchParams = new java.util.HashMap<String, String>();
        TDPKitManager.getInstance().setNewIntent(launch);
        controller.resume();
        // An intent from the unknown "other" provider adds no launch params.
        assertTrue(TDPKitManager.getInstance().mLaunchParams.isEmpty());
    }

    @Test
    public void hostCommandsReachTheEngine() throws Exception {
        boot();
        TDPKitManager.getInstance().send("reload");
        idle();
        // send posts to the engine a "host_command" notification whose "command" is the sent
        // string. idle() lets the posted work run.
        assertEquals("reload", notification("host_command").get("command"));
    }

    @Test
    public void engineCommandsReachTheHostListener() throws Exception {
        boot();
        final List<String> received = new ArrayList<>();
        TDPKitManager.getInstance().setTDPPagesListener(new TDPPagesListener() {
            @Override
            public void onReceive(String commandMessage) {
                received.add(commandMessage);
            }
        });
        Map<String, String> params = new java.util.HashMap<>();
        params.put("command", "goHome");
        // handleJNICommandV1 answers "success" right away. The listener is only called after the
        // main looper runs.
        assertEquals("success", TDPKitHelper.GetJNIBridge().handleJNICommandV1("SendHostCommand", params).get("result"));
        idle();
        assertEquals(java.util.Arrays.asList("goHome"), received);
    }

    @Test
    public void activityResultsAreRoutedByRequestCode() throws Exception {
        boot();
        Intent picked = new Intent().putExtra("result", "/sdcard/p.jpg");
        // Request codes choose the result path: 10001 and 10003 both end in nativePhotoPickerDone,
        // 10008 in nativeQRCodeScannerDone, and 10007 in a "twitterShare" notification.
        activity.onActivityResult(10001, android.app.Activity.RESULT_OK, picked);
        activity.onActivityResult(10003, android.app.Activity.RESULT_CANCELED, null);
        activity.onActivityResult(10008, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-42"));
        activity.onActivityResult(10008, android.app.Activity.RESULT_CANCELED, null);
        activity.onActivityResult(10007, android.app.Activity.RESULT_OK, null);

        List<EngineCalls.Call> picks = calls("AegisGLView.nativePhotoPickerDone");
        assertEquals("/sdcard/p.jpg", picks.get(0).arg(0));
        // A cancelled pick or scan still reaches the engine, as an empty string.
        assertEquals("", picks.get(1).arg(0));
        List<EngineCalls.Call> scans = calls("AegisGLView.nativeQRCodeScannerDone");
        assertEquals("QR-42", scans.get(0).arg(0));
        assertEquals("", scans.get(1).arg(0));
        assertEquals("success", notification("twitterShare").get("result"));
    }

    @Test
    public void broadcastsAndWeChatActivitiesReachTheEngine() throws Exception {
        boot();
        Intent regId = new Intent(TDPKitHelper.REGID_RECEIVED_ACTION)
                .putExtra("notificationProvider", "gcm").putExtra("regtype", "t").putExtra("regid", "R1").putExtra("language", "en");
        activity.sendBroadcast(regId);
        // The same registration broadcast is sent twice, but only one nativeRegId reaches the
        // engine. The regid "R1" is its third argument.
        activity.sendBroadcast(regId);
        activity.sendBroadcast(new Intent(TDPKitHelper.SSO_ACTION)
                .putExtra("serviceType", "qq").putExtra("action", "login").putExtra("errorDesc", "onError"));
        // Starting WXPayEntryActivity with a "result" extra yields a "wechat_payment" notification
        // carrying that result.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("result", "paid")).setup();
        idle();
        assertEquals(1, calls("JNIBridge.nativeRegId").size());
        assertEquals("R1", call("JNIBridge.nativeRegId").arg(2));
        assertEquals("qq", notification("sso").get("serviceType"));
        assertEquals("paid", notification("wechat_payment").get("result"));
        activity.sendBroadcast(new Intent(TDPKitHelper.SSO_ACTION)
                .putExtra("serviceType", "qq").putExtra("action", "login").putExtra("code", "C7"));
        idle();
        // notification returns the latest match, so this is the second SSO broadcast, which
        // carries a code instead of an error.
        assertEquals("C7", notification("sso").get("code"));
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AegisMessageReceiver) {
                // Only this app may send to it.
                assertTrue((wrapper.flags & android.content.Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }

        // WXEntryActivity stores the WeChat result and is already finishing as soon as setup
        // completes.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("result", "ok").putExtra("errCode", "0").putExtra("errMsg", "")).setup().get().isFinishing());
        // The stored WeChat result reaches the engine as a type-13 event on the next resume.
        controller.pause().resume();
        List<Object> wechat = events(13);
        AegisWeChatEvent last = (AegisWeChatEvent) wechat.get(wechat.size() - 1);
        assertEquals("ok", last.result);
        assertEquals("0", last.errCode);
        controller.pause().resume();
        // After another pause and resume, the latest type-13 event reports "unknown", so the
        // stored result is sent only once.
        assertEquals("unknown", ((AegisWeChatEvent) events(13).get(events(13).size() - 1)).result);

        // A JPush message intent with no extras must be handled without throwing. Nothing else is
        // asserted about it.
        new JPushReceiver().onReceive(activity, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED"));
    }

    @Test
    public void deviceOrientationChangesBecomeEvents() throws Exception {
        // The accelerometer is added before boot, so it is already on the device when the host
        // starts.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        boot();
        // Gravity along -x: the device lies on its side.
        sense(accelerometer, -9.8f, 0, 0);
        // A second identical reading keeps the same orientation and posts no new event.
        sense(accelerometer, -9.8f, 0, 0);
        // Gravity along +y reads as portrait. This gives two type-12 changes in total:
        // leftLandscape, then portrait.
        sense(accelerometer, 0, 9.8f, 0);
        List<Object> changes = events(12);
        assertEquals(2, changes.size());
        assertEquals("leftLandscape", ((AegisOrientationChangeEvent) changes.get(0)).orientation);
        assertEquals("portrait", ((AegisOrientationChangeEvent) changes.get(1)).orientation);
    }

    @Test
    public void hostGestureDetectorsReportBeganChangedEnded() {
        boot();
        final List<String> seen = new ArrayList<>();
        // Long press with a 300 ms threshold. Both detectors get each event, long press first,
        // which sets the order of entries in seen.
        LongPressGestureDetector longPress = new LongPressGestureDetector(glView(), 300) {
            public void onLongPressBegan(AegisGestureEvent e) { seen.add("press began " + (int) e.x); }
            public void onLongPressChanged(AegisGestureEvent e) { seen.add("press changed " + (int) e.x); }
            public void onLongPressEnded(AegisGestureEvent e) { seen.add("press ended " + (int) e.x); }
        };
        PanGestureDetector pan = new PanGestureDetector(glView()) {
            public void onPanBegan(AegisGestureEvent e) { seen.add("pan began " + (int) e.x); }
            public void onPanChanged(AegisGestureEvent e) { seen.add("pan changed " + (int) e.velocityX); }
            public void onPanEnded(AegisGestureEvent e) { seen.add("pan ended " + (int) e.deltaX); }
        };
        // Each row is {time in ms, action, x}; y stays at 50. At 400 ms, past the 300 ms
        // threshold, the long press begins at x 12, while the pan has moved only 2 px and has not
        // begun. At 420 ms, x 40, the pan begins. At 440 ms, x 70, the pan's velocity is 30 px
        // over 20 ms, which is 1500 px/s. At 460 ms, x 75, the pan ends with deltaX 5, that is 75
        // minus 70.
        float[][] track = {{0, MotionEvent.ACTION_DOWN, 10}, {400, MotionEvent.ACTION_MOVE, 12},
                {420, MotionEvent.ACTION_MOVE, 40}, {440, MotionEvent.ACTION_MOVE, 70}, {460, MotionEvent.ACTION_UP, 75}};
        for (float[] point : track) {
            MotionEvent event = MotionEvent.obtain(0, (long) point[0], (int) point[1], point[2], 50, 0);
            longPress.onTouchEvent(event);
            pan.onTouchEvent(event);
        }
        assertEquals(java.util.Arrays.asList("press began 12", "press changed 40", "pan began 40",
                "press changed 70", "pan changed 1500", "press ended 75", "pan ended 5"), seen);
    }
}
