/*
 * Drives the engine's string commands through JNIBridge and checks what the Android side does in
 * response. Each test calls boot() first, then issues commands, some of them from an engine thread
 * through fromEngine. It checks the outcome in activity state, files on disk, started intents, and
 * the native calls and notifications the test base records. There are two forms of command:
 * command returns handleJNICommand's boolean, and commandV1 returns a map whose "result" entry
 * reads "success", "error" or "fail".
 */
package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;

import hk.com.belnozo.TDPKit.map.TDPService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The engine's command strings (shared/JOBS.md C1-C7), through JNIBridge as the engine calls it. */
public class CommandsTest extends TDPKitTestBase {

    /**
     * Boolean form of a command: the key/value pairs become a parameter map through params. As the
     * tests show, an unknown command name still answers true on this path.
     */
    private static boolean command(String name, String... keysAndValues) {
        return TDPKitHelper.GetJNIBridge().handleJNICommand(name, params(keysAndValues));
    }

    /**
     * Map form of a command. Besides "result", the map carries entries specific to the command,
     * such as "value", "state", "ip", "width" or "bytes".
     */
    private static Map<String, String> commandV1(String name, String... keysAndValues) {
        return TDPKitHelper.GetJNIBridge().handleJNICommandV1(name, params(keysAndValues));
    }

    /**
     * Portrait must leave the reported resize narrower than it is tall, and landscape wider. The
     * landscape size is read from calls(...).get(1) because the first resize came from the
     * portrait switch. Once auto-rotate is disallowed, SetOrientation answers false.
     */
    @Test
    public void setOrientationTurnsTheActivityAndResizesTheEngine() throws Exception {
        boot();
        assertTrue(command("SetOrientation", "orientation", "portrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        List<Object> size = call("AegisGLRenderer.nativeResize").args;
        assertTrue((Integer) size.get(0) < (Integer) size.get(1));
        assertTrue(command("SetOrientation", "orientation", "landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        size = calls("AegisGLRenderer.nativeResize").get(1).args;
        assertTrue((Integer) size.get(0) > (Integer) size.get(1));

        TDPKitManager.getInstance().setAllowAutoRotate(false);
        assertFalse(TDPKitHelper.GetJNIBridge().SetOrientation("portrait"));
    }

    /**
     * Without RunInBackground the purge runs inline: the folder itself survives, everything inside
     * it is gone including the nested sub/a.bin, and no notification is posted. With
     * RunInBackground set to "yes", the command comes from an engine thread. The test then waits
     * for the "purgecache" notification before checking that the folder is empty.
     */
    @Test
    public void purgeCacheEmptiesTheFolderNowOrInTheBackground() throws Exception {
        boot();
        File cache = new File(activity.getCacheDir(), "engine");
        assertTrue(new File(cache, "sub").mkdirs());
        assertTrue(new File(cache, "sub/a.bin").createNewFile());
        assertTrue(command("PurgeCache", "CachePath", cache.getPath()));
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
        assertTrue(calls("AegisGLView.postNotification").isEmpty());

        assertTrue(new File(cache, "b.bin").createNewFile());
        fromEngine(() -> command("PurgeCache", "CachePath", cache.getPath(), "RunInBackground", "yes"));
        awaitIdling("AegisGLView.postNotification");
        assertEquals("purgecache", notification("purgecache").get("type"));
        assertEquals(0, cache.list().length);
    }

    /**
     * CustomUrl starts an ACTION_VIEW intent with the URL as its data. Between ShakeGesture start
     * and stop, one accelerometer reading of 30 on x, against 9.8 of gravity on z, is enough to
     * produce the "onshakegesture" notification. After stop, at most one listener may remain on
     * the sensor manager.
     */
    @Test
    public void customUrlOpensAViewerAndShakeGestureNotifies() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        boot();
        assertTrue(command("CustomUrl", "customurl", "https://example.com/page"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com/page", viewer.getDataString());

        assertTrue(command("ShakeGesture", "action", "start"));
        sense(accelerometer, 30f, 5f, 9.8f);
        assertEquals("onshakegesture", notification("onshakegesture").get("type"));
        assertTrue(command("ShakeGesture", "action", "stop"));
        assertTrue(shadowOf(sensors()).getListeners().size() <= 1);
    }

    /**
     * In this setup the payment and share commands answer false, FacebookShare with or without a
     * "social" key included. An unknown name answers true here on the boolean path, and "error" on
     * the map path in the last test. The Twitter user id, map and beacon helpers all answer
     * "error".
     */
    @Test
    public void paymentShareMapAndBeaconHelpersAnswerAsWritten() {
        boot();
        assertFalse(command("weChatPay", "amount", "1"));
        assertFalse(command("alipay"));
        assertFalse(command("paypal"));
        assertFalse(command("QQShare"));
        assertFalse(command("FacebookShare", "social", "facebook", "type", "webpage"));
        assertFalse(command("FacebookShare", "type", "webpage"));
        assertFalse(command("TwitterShare", "social", "twitter", "type", "text", "desc", "hi"));
        assertTrue(command("NoSuchCommand"));
        assertEquals("error", commandV1("GetTwitterUserIdIfHave").get("result"));
        assertEquals("error", commandV1("MapCommand", "action", "SEARCH-POI").get("result"));
        assertEquals("error", commandV1("BeaconCommand", "action", "startBeaconMonitor").get("result"));
        assertEquals("error", commandV1("BeaconCommand", "action", "stopBeaconRanging").get("result"));
    }

    /**
     * Order matters. A start before the GL surface exists fails even with a path. After
     * onSurfaceCreated and onSurfaceChanged at 64 by 48, a start without a path still fails, a
     * start with one succeeds, and a second start while recording fails. After one drawn frame,
     * stop succeeds, while a second stop and the unknown action "pause" both fail.
     */
    @Test
    public void screenRecorderRecordsTheRenderedFrames() throws Exception {
        boot();
        AegisGLRenderer renderer = glView().getAegisRenderer();
        String path = new File(activity.getCacheDir(), "screen.mp4").getPath();
        assertEquals("error", commandV1("ScreenRecorder", "action", "start", "path", path).get("result"));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 64, 48);
        assertEquals("error", commandV1("ScreenRecorder", "action", "start").get("result"));
        assertEquals("success", commandV1("ScreenRecorder", "action", "start", "path", path).get("result"));
        assertEquals("error", commandV1("ScreenRecorder", "action", "start", "path", path).get("result"));
        renderer.onDrawFrame(null);
        assertEquals("success", commandV1("ScreenRecorder", "action", "stop", "reason", "done").get("result"));
        assertEquals("error", commandV1("ScreenRecorder", "action", "stop").get("result"));
        assertEquals("error", commandV1("ScreenRecorder", "action", "pause").get("result"));
    }

    /**
     * Save, get, remove and get form a round trip on one config file: after removal the get fails,
     * and a save without "value" fails. The location authorization key is answered from the
     * provider states, whatever the file name. It reads "Restricted" with GPS and network both
     * off, and "Always" once network is back on.
     */
    @Test
    public void configFileKeepsTheEngineSettings() {
        boot();
        assertEquals("success", commandV1("SaveToConfigFile", "configFileName", "cfg", "key", "k", "value", "v1").get("result"));
        Map<String, String> got = commandV1("GetFromConfigFile", "configFileName", "cfg", "key", "k");
        assertEquals("success", got.get("result"));
        assertEquals("v1", got.get("value"));
        assertEquals("success", commandV1("RemoveFromConfigFile", "configFileName", "cfg", "key", "k").get("result"));
        assertEquals("error", commandV1("GetFromConfigFile", "configFileName", "cfg", "key", "k").get("result"));
        assertEquals("error", commandV1("SaveToConfigFile", "configFileName", "cfg", "key", "k").get("result"));

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        String key = "_Root_UserLocationTracking_AuthorizationStatus";
        assertEquals("Restricted", commandV1("GetFromConfigFile", "configFileName", "x", "key", key).get("value"));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("Always", commandV1("GetFromConfigFile", "configFileName", "x", "key", key).get("value"));
    }

    /**
     * Permission and an enabled GPS provider are set before boot. A fix at 22.28, 114.16 arrives
     * as a "LocationService" notification with string values, and the first fix reports distance
     * "0.0". Stop succeeds, the unknown action "pause" fails, and start fails once GPS is
     * disabled.
     */
    @Test
    public void gpsCommandSendsEachFixAsANotification() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        boot();
        // Android creates the service that bindService names and hands over its binder.
        TDPService service = Robolectric.buildService(TDPService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, TDPService.class), service.onBind(null));

        assertEquals("success", commandV1("GPSCommand", "action", "start").get("result"));
        // Idling lets the service binding complete before the fix is simulated, and the second
        // idle lets the fix be handled before the notification is read.
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.28);
        fix.setLongitude(114.16);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        idle();
        Map<?, ?> location = notification("LocationService");
        assertEquals("22.28", location.get("latitude"));
        assertEquals("114.16", location.get("longitude"));
        assertEquals("0.0", location.get("distance"));

        assertEquals("success", commandV1("GPSCommand", "action", "stop").get("result"));
        assertEquals("error", commandV1("GPSCommand", "action", "pause").get("result"));
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("error", commandV1("GPSCommand", "action", "start").get("result"));
    }

    /**
     * A duration of "1" ends in a "timeout" stop reported as 1000, once the looper has advanced
     * 1.3 s in total. The recording path lies under the document path's Audio folder, and the
     * state returns to "idle" afterwards.
     */
    @Test
    public void audioRecorderReportsStartTimeLevelAndStop() throws Exception {
        boot();
        fromEngine(() -> assertEquals("success", commandV1("AudioRecorderCommand", "action", "StartRecord", "duration", "1", "format", "m4a").get("result")));
        call("AegisGLView.nativeOnStartRecord");
        assertEquals("recording", commandV1("AudioRecorderCommand", "action", "GetState").get("state"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue((Integer) call("AegisGLView.nativeOnRecordTimeChange").arg(0) > 0);
        call("AegisGLView.nativeOnMicInputLevelChange");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<Object> stop = call("AegisGLView.nativeOnStopRecord").args;
        assertTrue(((String) stop.get(0)).startsWith(TDPKitManager.getInstance().getDocumentPath() + "Audio/"));
        assertEquals(1000, stop.get(1));
        assertEquals("yes", stop.get(2));
        assertEquals("timeout", stop.get(3));
        assertEquals("idle", commandV1("AudioRecorderCommand", "action", "GetState").get("state"));

        // CancelRecord is reported through nativeOnCancelRecord, and an explicit StopRecord gives
        // the reason "stop" in the second stop callback. Properties round-trip as strings, an
        // unknown key fails, and StartRecord without a duration fails.
        fromEngine(() -> commandV1("AudioRecorderCommand", "action", "StartRecord", "duration", "30"));
        fromEngine(() -> commandV1("AudioRecorderCommand", "action", "CancelRecord"));
        call("AegisGLView.nativeOnCancelRecord");
        fromEngine(() -> commandV1("AudioRecorderCommand", "action", "StartRecord", "duration", "30"));
        fromEngine(() -> commandV1("AudioRecorderCommand", "action", "StopRecord"));
        assertEquals("stop", calls("AegisGLView.nativeOnStopRecord").get(1).arg(3));

        assertEquals("success", commandV1("AudioRecorderCommand", "action", "SetProperty", "key", "gain", "value", "2").get("result"));
        assertEquals("2", commandV1("AudioRecorderCommand", "action", "GetProperty", "key", "gain").get("value"));
        assertEquals("error", commandV1("AudioRecorderCommand", "action", "GetProperty", "key", "none").get("result"));
        assertEquals("error", commandV1("AudioRecorderCommand", "action", "StartRecord").get("result"));
    }

    /**
     * GetIPAddress depends on the host machine's network, so either a dotted IPv4 "success" or a
     * "fail" with no "ip" entry is accepted. DeviceUtil answers "fail" for an unknown action but
     * "error" when the action is missing.
     */
    @Test
    public void deviceQueriesAndUnknownCommands() {
        boot();
        Map<String, String> ip = commandV1("GetIPAddress");
        if ("success".equals(ip.get("result"))) {
            assertTrue(ip.get("ip").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        } else {
            assertEquals("fail", ip.get("result"));
            assertNull(ip.get("ip"));
        }
        Map<String, String> screen = commandV1("DeviceUtil", "action", "getPhysicalScreenDimension");
        assertEquals("success", screen.get("result"));
        assertTrue(Double.parseDouble(screen.get("width")) > 0);
        Map<String, String> space = commandV1("DeviceUtil", "action", "getDeviceFreeSpace");
        assertTrue(Long.parseLong(space.get("bytes")) >= 0);
        assertEquals("fail", commandV1("DeviceUtil", "action", "other").get("result"));
        assertEquals("error", commandV1("DeviceUtil").get("result"));
        assertEquals("error", commandV1("NoSuchCommand").get("result"));
    }
}
