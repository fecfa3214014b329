package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.beacon.CBeaconGroups;
import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.engine.EngineCalls;
import hk.com.belnozo.example.HostActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Each test is a fresh app process: the kit's static state is cleared, as a new process would
 * have it, and the host activity is started the way Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TDPKitTestBase {
    protected ActivityController<HostActivity> controller;
    protected HostActivity activity;

    @Before
    public void freshProcess() throws Exception {
        EngineCalls.clear();
        clearStatic(TDPKitManager.class, "_instance", null);
        clearStatic(CLocationManager.class, "_instance", null);
        clearStatic(CBeaconGroups.class, "_instance", null);
        clearStatic(AegisMessageReceiver.class, "bAlreadyRegister", false);
        clearStatic(TDPKitHelper.class, "mAVPlayerFrameController", null);
        clearStatic(TDPKitHelper.class, "mAegisCameraAutoTake", null);
        TDPKitHelper.SetWxResult("", "", "");
        for (Field field : CSocialSecretKeeper.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                clearStatic(CSocialSecretKeeper.class, field.getName(), null);
            }
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    private static void clearStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the example host: created, started, resumed, visible. */
    protected HostActivity boot() {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected AegisGLView glView() {
        return activity.getTDPKitView().getAegisGLView();
    }

    /** Robolectric leaves the activity's current focus to the test: it follows the window's. */
    protected void focusFollowsWindow() {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on a thread of its own, as the engine calls in, while the main looper runs. */
    protected static void fromEngine(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        while (thread.isAlive()) {
            idle();
            thread.join(10);
        }
        idle();
    }

    protected static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the device a sensor of the given type. */
    protected static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /** Hands one reading of sensor to its listeners, as the device would. */
    protected static void sense(Sensor sensor, float... values) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(42).build());
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Idles the main looper until the engine got a call named name. */
    protected static EngineCalls.Call awaitIdling(String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            EngineCalls.Call call = EngineCalls.await(name, 10);
            if (call != null) {
                return call;
            }
        }
        return call(name);
    }

    /** The engine call named name, waiting for the GL thread to deliver it. */
    protected static EngineCalls.Call call(String name) {
        EngineCalls.Call call = EngineCalls.await(name, 2000);
        assertNotNull("no " + name + " in " + EngineCalls.all(), call);
        return call;
    }

    /** Every call named name so far, once the GL thread has run all that was queued before. */
    protected List<EngineCalls.Call> calls(String name) throws InterruptedException {
        if (activity != null) {
            CountDownLatch flushed = new CountDownLatch(1);
            glView().queueEvent(flushed::countDown);
            assertTrue("GL thread stuck", flushed.await(2, TimeUnit.SECONDS));
        }
        List<EngineCalls.Call> found = new ArrayList<>();
        for (EngineCalls.Call call : EngineCalls.all()) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The engine events of the given type code, in order. */
    protected List<Object> events(int type) throws InterruptedException {
        List<Object> found = new ArrayList<>();
        for (EngineCalls.Call call : calls("AegisGLView.nativePostEvent")) {
            if (((AegisAbstractEvent) call.arg(0)).type == type) {
                found.add(call.arg(0));
            }
        }
        return found;
    }

    /** The last notification of the given type that the engine got. */
    protected Map<?, ?> notification(String type) throws InterruptedException {
        Map<?, ?> last = null;
        for (EngineCalls.Call call : calls("AegisGLView.postNotification")) {
            Map<?, ?> map = (Map<?, ?>) call.arg(0);
            if (type.equals(map.get("type"))) {
                last = map;
            }
        }
        assertNotNull("no " + type + " notification in " + EngineCalls.all(), last);
        return last;
    }
}
