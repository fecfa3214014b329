/*
 * Recognizes a single-finger long press and reports its begin, changes and end through abstract
 * callbacks. A down event records the start time and position. Later moves either fail the attempt
 * if the finger drifts too far, or begin the press once the minimum duration has passed. After
 * that, moves report changes, skipping tiny ones, and a release reports the end. Each instance
 * must see one view's events in order, starting with a down.
 */
package hk.com.belnozo.TDPKit.gesture;

import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.AegisGLView;

public abstract class LongPressGestureDetector
{
    private static final String TAG = "TDPKit_LongPressGestureDetector";
    /**
     * Compared against event-time differences in milliseconds; used when the constructor gets zero
     * or a negative duration.
     */
    private static final int DEFAULT_MINIMUM_PRESS_DURATION = 300; // 300ms

    // The finger may not drift further than this before the long press is recognized
    private static final float MAX_ALLOW_DRIFT_DURING_DETECTION = 10;

    /**
     * A move is reported only if it shifts more than this many pixels on either axis from the last
     * reported position.
     */
    private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2;
    /**
     * Null until the first down, so before that no branch matches and nothing is reported.
     */
    private UIGestureRecognizerState mState;
    private long mFirstDownTime = 0;
    private float mFirstDownPosX = 0;
    private float mFirstDownPosY = 0;
    private int nMinimumPressDuration;
    protected AegisGLView mGLView;
    private float mLastX = 0f;
    private float mLastY = 0f;

    public LongPressGestureDetector(AegisGLView view, int minimumPressDuration)
    {
        mGLView = view;
        nMinimumPressDuration = minimumPressDuration;
        if (nMinimumPressDuration <= 0) { nMinimumPressDuration = DEFAULT_MINIMUM_PRESS_DURATION; }
    }

    /**
     * Runs on every down, so a failed attempt is forgotten and a new one starts.
     */
    private void reset(MotionEvent event)
    {
        mFirstDownTime = event.getEventTime();
        mFirstDownPosX = event.getX();
        mFirstDownPosY = event.getY();
        mState = UIGestureRecognizerState.UIGestureRecognizerStatePossible;
    }

    public abstract void onLongPressBegan(AegisGestureEvent e);
    public abstract void onLongPressChanged(AegisGestureEvent e);
    public abstract void onLongPressEnded(AegisGestureEvent e);

    /**
     * Returns true when a callback ran or a small move was swallowed during the press. Events with
     * any pointer count other than one are ignored and leave the state untouched.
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
                // The state is not cleared here; the next down resets it.
                if (mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged)
                {
                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();
                    onLongPressEnded(gestureEvent);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                reset(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == UIGestureRecognizerState.UIGestureRecognizerStatePossible)
                {
                    // Drift is measured per axis from the down point: down at x=50 and a move to
                    // x=60.5 gives 10.5 > 10, failing the press until the next down.
                    if (Math.abs(event.getX() - mFirstDownPosX) > MAX_ALLOW_DRIFT_DURING_DETECTION
                            || Math.abs(event.getY() - mFirstDownPosY) > MAX_ALLOW_DRIFT_DURING_DETECTION)
                    {
                        mState = UIGestureRecognizerState.UIGestureRecognizerStateFailed;
                        return false;
                    }
                    // Duration is only checked when a move arrives: down at t=1000 ms, a move at
                    // 1250 waits, a move at 1310 begins (310 >= 300).
                    if (event.getEventTime() - mFirstDownTime >= nMinimumPressDuration)
                    {
                        mState = UIGestureRecognizerState.UIGestureRecognizerStateBegan;

                        AegisGestureEvent gestureEvent = new AegisGestureEvent();
                        gestureEvent.x = event.getX();
                        gestureEvent.y = event.getY();
                        onLongPressBegan(gestureEvent);
                        mLastX = event.getX();
                        mLastY = event.getY();
                        return true;
                    }
                }
                else if (mState == UIGestureRecognizerState.UIGestureRecognizerStateBegan)
                {
                    // The first move after Began is always reported, whatever its size.
                    mState = UIGestureRecognizerState.UIGestureRecognizerStateChanged;

                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();
                    onLongPressChanged(gestureEvent);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                }
                else if (mState == UIGestureRecognizerState.UIGestureRecognizerStateChanged)
                {
                    // Skipped moves keep the old baseline, so slow drift adds up: from x=100,
                    // moves to 101 and 102 are dropped, 102.5 is sent.
                    if (Math.abs(event.getX() - mLastX) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE
                        && Math.abs(event.getY() - mLastY) <= DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE)
                    {
                        return true;
                    }

                    AegisGestureEvent gestureEvent = new AegisGestureEvent();
                    gestureEvent.x = event.getX();
                    gestureEvent.y = event.getY();
                    onLongPressChanged(gestureEvent);
                    mLastX = event.getX();
                    mLastY = event.getY();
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
