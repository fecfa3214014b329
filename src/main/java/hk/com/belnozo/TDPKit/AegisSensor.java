package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * One sensor the engine created by name: "Accelerometer", "Gyroscope", "MotionService" (the game
 * rotation vector) or "Magnetometer". While started, each reading goes to the engine through
 * AegisGLView.ForwardSensorEvent.
 */
public class AegisSensor implements SensorEventListener {
    private static final String TAG = "TDPKit_AegisSensor";

    private final String mName;
    private SensorManager mSensorManager;

    public AegisSensor(String name) {
        mName = name;
    }

    private int sensorType() {
        if (mName.equals("Accelerometer")) {
            return Sensor.TYPE_ACCELEROMETER;
        } else if (mName.equals("Gyroscope")) {
            return Sensor.TYPE_GYROSCOPE;
        } else if (mName.equals("MotionService")) {
            return Sensor.TYPE_GAME_ROTATION_VECTOR;
        } else if (mName.equals("Magnetometer")) {
            return Sensor.TYPE_MAGNETIC_FIELD;
        }
        return -1;
    }

    /**
     * nUpdateRate is the interval between readings in milliseconds. The batching arguments are
     * not used. Returns false for an unknown name or a sensor the device lacks.
     */
    public boolean Start(int nUpdateRate, long nBufferLatency, long nSendReportLatency, long nExpiryTime) {
        Stop();
        SensorManager sensorManager = (SensorManager) TDPKitHelper.getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(sensorType());
        if (sensor == null) {
            AegisLog.d(TAG, "no sensor " + mName);
            return false;
        }
        mSensorManager = sensorManager;
        return mSensorManager.registerListener(this, sensor, nUpdateRate * 1000);
    }

    public void Stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        AegisSensorEvent reading = new AegisSensorEvent();
        reading.sensorName = mName;
        reading.x = event.values[0];
        reading.y = event.values[1];
        reading.z = event.values[2];
        if (event.values.length > 3) {
            reading.w = event.values[3];
        }
        reading.timestamp = event.timestamp;
        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardSensorEvent(reading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
