package hk.com.belnozo.TDPKit;

/**
 * One reading of one sensor, filled by AegisSensor and read by the engine field by field.
 * sensorName is the name the sensor was created with ("Accelerometer", "Gyroscope",
 * "MotionService" or "Magnetometer"); x, y, z (and w for the rotation of MotionService) are the
 * values Android reports, timestamp is the event time in nanoseconds.
 */
public class AegisSensorEvent {
    public String sensorName;
    public float x;
    public float y;
    public float z;
    public float w;
    public long timestamp;
}
