package hk.com.belnozo.example;

import android.provider.Settings;

import hk.com.belnozo.TDPKit.AegisGLRenderer;
import hk.com.belnozo.engine.EngineCalls;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example host under Robolectric, the way Android starts an app, and prints what the
 * engine stand-in received. Robolectric gives the GL view no surface, so this plays
 * GLSurfaceView's part and calls the renderer as it would: surface created, sized, one frame.
 * Run it with: mvn -q test -Dtest=StartHost
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    @Test
    public void start() throws Exception {
        EngineCalls.clear();
        // A device has an ANDROID_ID from its first boot; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        AegisGLRenderer renderer = controller.get().getTDPKitView().getAegisGLView().getAegisRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        EngineCalls.await("AegisGLView.nativePostEvent", 2000);
        controller.pause();
        EngineCalls.await("AegisGLView.nativeOnPause", 2000);

        System.out.println("TDPKit booted; the engine stand-in received:");
        for (EngineCalls.Call call : EngineCalls.all()) {
            StringBuilder line = new StringBuilder("  " + call.name + "(");
            for (int i = 0; i < call.args.size(); i++) {
                line.append(i > 0 ? ", " : "").append(describe(call.arg(i)));
            }
            System.out.println(line.append(")"));
        }
    }

    /** The engine reads TDPKit's event and parameter objects field by field; so does this. */
    private static String describe(Object value) throws IllegalAccessException {
        if (value == null || !value.getClass().getName().startsWith("hk.com.belnozo.TDPKit.")) {
            return String.valueOf(value);
        }
        StringBuilder fields = new StringBuilder(value.getClass().getSimpleName() + "{");
        for (Field field : value.getClass().getFields()) {
            if (!field.getName().startsWith("__")) {
                fields.append(field.getName()).append('=').append(String.valueOf(field.get(value)).replace("\n", "\\n")).append(' ');
            }
        }
        return fields.toString().trim() + "}";
    }
}
