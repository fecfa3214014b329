package hk.com.belnozo.TDPKit.inputmanagercompat;

import android.content.Context;
import android.os.Handler;

/**
 * Tells a listener when game controllers and other input devices come and go.
 */
public interface InputManagerCompat {
    /**
     * A null handler delivers on the calling thread's looper.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    void unregisterInputDeviceListener(InputDeviceListener listener);

    void onPause();

    void onResume();

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            return new InputManagerV16(context);
        }
    }
}
