package hk.com.belnozo.TDPKit.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;

/**
 * InputManagerCompat over android.hardware.input.InputManager, which keeps track of devices
 * itself, so pausing and resuming need no work here.
 */
class InputManagerV16 implements InputManagerCompat {
    private final InputManager mInputManager;

    InputManagerV16(Context context) {
        mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
    }

    @Override
    public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
        mInputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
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
        }, handler);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
