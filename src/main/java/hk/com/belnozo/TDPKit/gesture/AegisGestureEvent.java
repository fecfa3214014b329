/*
 * Carries one gesture sample from a detector to its callbacks: touch position, per-axis movement
 * since the last reported sample, and speed in pixels per second.
 */
package hk.com.belnozo.TDPKit.gesture;

public class AegisGestureEvent
{
    private static final String TAG = "TDPKit_AegisGestureEvent";
    /**
     * Detectors set these public fields directly; long-press events leave velocity and delta at
     * zero.
     */
    public float x = 0f;
    public float y = 0f;
    public float velocityX = 0f;
    public float velocityY = 0f;
    public float deltaX = 0f;
    public float deltaY = 0f;

    public float getDeltaX()
    {
        return deltaX;
    }

    public float getDeltaY()
    {
        return deltaY;
    }

    public float getVelocityX()
    {
        return velocityX;
    }

    public float getVelocityY()
    {
        return velocityY;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
