package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * One sensor the engine created by name: "Accelerometer", "Gyroscope", "MotionService" (the game
 * rotation vector) or "Magnetometer". While started, each reading goes to the engine through
 * AegisGLView.ForwardSensorEvent. Without a game rotation vector, "MotionService" sends the
 * rotation that the latest accelerometer and magnetometer readings give.
 */
public class AegisSensor implements SensorEventListener {
    private static final String TAG = "TDPKit_AegisSensor";

    private final String mName;
    private SensorManager mSensorManager;
    private float[] mGravity;
    private float[] mGeomagnetic;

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
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensor == null && mName.equals("MotionService") && accelerometer != null && magnetometer != null) {
            mSensorManager = sensorManager;
            mGravity = mGeomagnetic = null;
            return sensorManager.registerListener(this, accelerometer, nUpdateRate * 1000)
                    & sensorManager.registerListener(this, magnetometer, nUpdateRate * 1000);
        }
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
        float[] values = event.values;
        if (mName.equals("MotionService") && event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values.clone();
            } else {
                mGeomagnetic = event.values.clone();
            }
            float[] r = new float[9];
            if (mGravity == null || mGeomagnetic == null || !SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
                return;
            }
            // the rotation as a unit quaternion: x, y, z, w, as the game rotation vector gives it
            values = new float[] {
                    (float) Math.copySign(Math.sqrt(Math.max(0, 1 + r[0] - r[4] - r[8])) / 2, r[7] - r[5]),
                    (float) Math.copySign(Math.sqrt(Math.max(0, 1 - r[0] + r[4] - r[8])) / 2, r[2] - r[6]),
                    (float) Math.copySign(Math.sqrt(Math.max(0, 1 - r[0] - r[4] + r[8])) / 2, r[3] - r[1]),
                    (float) (Math.sqrt(Math.max(0, 1 + r[0] + r[4] + r[8])) / 2) };
        }
        AegisSensorEvent reading = new AegisSensorEvent();
        reading.sensorName = mName;
        reading.x = values[0];
        reading.y = values[1];
        reading.z = values[2];
        if (values.length > 3) {
            reading.w = values[3];
        }
        reading.timestamp = event.timestamp;
        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardSensorEvent(reading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
