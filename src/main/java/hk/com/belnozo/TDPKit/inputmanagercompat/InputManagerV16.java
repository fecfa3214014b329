/*
 * Each compat listener is wrapped in a platform listener that forwards the added, changed and
 * removed callbacks. The pair is kept in a map so unregistering can find the exact platform object
 * that was registered.
 */
package hk.com.belnozo.TDPKit.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * InputManagerCompat over android.hardware.input.InputManager, which keeps track of devices
 * itself, so pausing and resuming need no work here.
 */
class InputManagerV16 implements InputManagerCompat {
    private final InputManager mInputManager;
    /**
     * Maps each compat listener to the platform wrapper registered for it.
     */
    private final Map<InputDeviceListener, InputManager.InputDeviceListener> mListeners = new HashMap<>();

    InputManagerV16(Context context) {
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
    }

    @Override
    public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
        InputManager.InputDeviceListener forward = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                listener.onInputDeviceAdded(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                listener.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                listener.onInputDeviceRemoved(deviceId);
            }
        };
        mListeners.put(listener, forward);
        mInputManager.registerInputDeviceListener(forward, handler);
    }

    @Override
    public void unregisterInputDeviceListener(InputDeviceListener listener) {
        // An unknown listener gives null here and nothing is unregistered.
        InputManager.InputDeviceListener forward = mListeners.remove(listener);
        if (forward != null) {
            mInputManager.unregisterInputDeviceListener(forward);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
