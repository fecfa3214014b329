/*
 * Recognizes a single-finger pan and reports begin, change and end through abstract callbacks,
 * each carrying position, movement since the last reported sample and velocity in pixels per
 * second. A down event records the start point, and the pan begins once the finger has moved 20
 * pixels along either axis. Later moves are measured against the last reported position and time,
 * and moves of 2 pixels or less are skipped. A release after the pan has reached the Changed state
 * reports the end with a final velocity.
 */
package hk.com.belnozo.TDPKit.gesture;

import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.AegisGLView;

public abstract class PanGestureDetector
{
    private static final String TAG = "TDPKit_PanGestureDetector";

    /**
     * Reaching the value exactly is enough to begin, e.g. a move of exactly 20 pixels on one axis.
     */
    private static final float MINIMUM_REQUIRED_DRIFT_DURING_DETECTION = 20f;

    private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2f;

    private UIGestureRecognizerState mState;
    private float mFirstDownPosX = 0f;
    private float mFirstDownPosY = 0f;
    protected AegisGLView mGLView;
    /**
     * mLastX, mLastY and mLastEventTime hold the last reported sample, the baseline for every
     * delta and velocity; they are first set when the pan begins.
     */
    private float mLastX;
    private float mLastY;
    private long mLastEventTime;
    /**
     * Velocity of the last reported change, repeated on release if the finger has not moved;
     * cleared on each down.
     */
    private float mLastVelocityX;
    private float mLastVelocityY;

    public PanGestureDetector(AegisGLView view)
    {
        mGLView = view;
    }

    private void reset(MotionEvent event)
    {
        mFirstDownPosX = event.getX();
        mFirstDownPosY = event.getY();
        mState = UIGestureRecognizerState.UIGestureRecognizerStatePossible;
        mLastVelocityX = 0;
        mLastVelocityY = 0;
    }

    public abstract void onPanBegan(AegisGestureEvent e);
    public abstract void onPanChanged(AegisGestureEvent e);
    public abstract void onPanEnded(AegisGestureEvent e);

    /**
     * Returns true when a callback ran or a small move was filtered during a pan; events with any
     * pointer count other than one are ignored and leave the state as is.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getPointerCount() != 1)
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
                // Moving to Ended makes later moves match no branch until the next down resets the
                // state.
                if (mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged)
                {
                    mState = UIGestureRecognizerState.UIGestureRecognizerStateEnded;
                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();

                    // If the finger did not move since the last event, keep the last known velocity
                    float velocityX, velocityY;
                    if (event.getX() - mLastX == 0 && event.getY() - mLastY == 0)
                    {
                        velocityX = mLastVelocityX;
                        velocityY = mLastVelocityY;
                    }
                    else
                    {
                        // Velocity is in pixels per second: 30 px since a sample 15 ms earlier
                        // gives 30 * 1000 / 15 = 2000 px/s.
                        velocityX = (event.getX() - mLastX) * 1000 / (event.getEventTime() - mLastEventTime);
                        velocityY = (event.getY() - mLastY) * 1000 / (event.getEventTime() - mLastEventTime);
                    }
                    gestureEvent.velocityX = velocityX;
                    gestureEvent.velocityY = velocityY;
                    // Delta is against the last reported position, so it includes any small moves
                    // that were filtered out.
                    gestureEvent.deltaX = event.getX() - mLastX;
                    gestureEvent.deltaY = event.getY() - mLastY;
                    onPanEnded(gestureEvent);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                reset(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == UIGestureRecognizerState.UIGestureRecognizerStatePossible)
                {
                    // Example: down at (100, 100) and a move to (115, 120) begins the pan, since
                    // |dy| = 20 reaches the threshold.
                    if (Math.abs(event.getX() - mFirstDownPosX) >= MINIMUM_REQUIRED_DRIFT_DURING_DETECTION
                            || Math.abs(event.getY() - mFirstDownPosY) >= MINIMUM_REQUIRED_DRIFT_DURING_DETECTION)
                    {
                        mState = UIGestureRecognizerState.UIGestureRecognizerStateBegan;
                        AegisGestureEvent gestureEvent = new AegisGestureEvent();
                        gestureEvent.x = event.getX();
                        gestureEvent.y = event.getY();
                        // The begin event carries no motion; all later motion is measured from
                        // this sample.
                        gestureEvent.velocityX = 0;
                        gestureEvent.velocityY = 0;
                        gestureEvent.deltaX = 0;
                        gestureEvent.deltaY = 0;
                        onPanBegan(gestureEvent);
                        mLastX = event.getX();
                        mLastY = event.getY();
                        mLastEventTime = event.getEventTime();
                        return true;
                    }
                }
                else if (mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan)
                {
                    // The state moves to Changed before the size check, so even a filtered first
                    // move leaves Began.
                    mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;
                    if (Math.abs(event.getX() - mLastX) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE
                            && Math.abs(event.getY() - mLastY) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE)
                    {
                        return true;
                    }

                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();
                    // Deltas and velocities use the last reported sample, not the previous raw
                    // event: from x=100 at t=0, a skipped move to 101 at t=8, then 104 at t=16,
                    // gives delta 4 and velocity 4 * 1000 / 16 = 250 px/s.
                    gestureEvent.velocityX = (event.getX() - mLastX) * 1000 / (event.getEventTime() - mLastEventTime);
                    gestureEvent.velocityY = (event.getY() - mLastY) * 1000 / (event.getEventTime() - mLastEventTime);
                    gestureEvent.deltaX = event.getX() - mLastX;
                    gestureEvent.deltaY = event.getY() - mLastY;
                    onPanChanged(gestureEvent);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mLastEventTime = event.getEventTime();
                    // Kept so a release with no movement can repeat it.
                    mLastVelocityX = gestureEvent.velocityX;
                    mLastVelocityY = gestureEvent.velocityY;
                    return true;
                }
                else if (mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged)
                {
                    mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;
                    if (Math.abs(event.getX() - mLastX) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE
                            && Math.abs(event.getY() - mLastY) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE)
                    {
                        return true;
                    }

                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();
                    gestureEvent.velocityX = (event.getX() - mLastX) * 1000 / (event.getEventTime() - mLastEventTime);
                    gestureEvent.velocityY = (event.getY() - mLastY) * 1000 / (event.getEventTime() - mLastEventTime);
                    gestureEvent.deltaX = event.getX() - mLastX;
                    gestureEvent.deltaY = event.getY() - mLastY;
                    onPanChanged(gestureEvent);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mLastEventTime = event.getEventTime();
                    mLastVelocityX = gestureEvent.velocityX;
                    mLastVelocityY = gestureEvent.velocityY;
                    return true;

                }
                break;
            default:
                break;
        }
        return false;
    }

    private enum UIGestureRecognizerState
    {
        UIGestureRecognizerStatePossible,
        UIGestureRecognizerStateBegan,
        UIGestureRecognizerStateChanged,
        UIGestureRecognizerStateEnded,
        UIGestureRecognizerStateCancelled,
        UIGestureRecognizerStateFailed,
    }
}
