/*
 * start registers this object for accelerometer samples at SENSOR_DELAY_UI and stop removes it.
 * Each sample in onSensorChanged is turned into a g-force magnitude. Only samples past the
 * threshold and outside the quiet time after the last reported shake reach the listener.
 */
package hk.com.belnozo.TDPKit.gesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;

/**
 * Reports a shake: an acceleration of more than SHAKE_THRESHOLD_GRAVITY times gravity, at most
 * once every SHAKE_SLOP_TIME_MS. The accelerometer is taken from TDPKitHelper's activity in
 * start(), since the GL view that owns this detector exists before the activity is set.
 */
public class ShakeGestureDetector implements SensorEventListener
{
    private static final String TAG = "TDPKit_ShakeGestureDetector";
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_TIME_MS = 500;

    private OnShakeListener mListener;
    private SensorManager mSensorManager;
    private long mShakeTimestamp = 0;

    public interface OnShakeListener
    {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener)
    {
        mListener = listener;
    }

    public void start()
    {
        // Does nothing while already registered. With no activity yet, it returns without
        // registering, so start has to be called again once the activity exists.
        if (mSensorManager != null || TDPKitHelper.getActivity() == null)
        {
            return;
        }
        SensorManager sensorManager = (SensorManager) TDPKitHelper.getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null)
        {
            AegisLog.d(TAG, "no accelerometer");
            return;
        }
        // Set only after a sensor is found, so a non-null mSensorManager means "registered", which
        // stop relies on.
        mSensorManager = sensorManager;
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop()
    {
        if (mSensorManager != null)
        {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Dividing by gravity gives units of g. A phone at rest reads about (0, 0, 9.81), so
        // gForce is about 1, and the 2.7 threshold needs about 26.5 m/s².
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY)
        {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // A zero timestamp means no shake yet. With shakes at 1000 and 1300 ms, the second is
        // dropped (300 < 500) and one at 1600 is reported. Only reported shakes move the
        // timestamp.
        if (mShakeTimestamp > 0 && now - mShakeTimestamp < SHAKE_SLOP_TIME_MS)
        {
            return;
        }
        mShakeTimestamp = now;
        if (mListener != null)
        {
            mListener.onShake();
        }
    }

    /**
     * Accuracy changes do not affect shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
