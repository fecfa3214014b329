/*
 * Hosts an OpenGL ES 2 surface and passes input and app callbacks to native code. Touches are
 * filtered in onTouchEvent, turned into AegisEvent objects by SendTouchEvent and queued to the
 * native side. Shake gestures, keyboard text, voice and audio recording, QR, photo, contact,
 * sensor and authorization results arrive through Forward* methods. Each of these wraps its native
 * call in queueEvent, so native code is called on the GL render thread and not on the caller's
 * thread. The renderer made in the constructor also serves screen recording and quitting. The last
 * position of the first pointer is kept between touch events to drop tiny moves.
 */
package hk.com.belnozo.TDPKit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import hk.com.belnozo.TDPKit.gesture.ShakeGestureDetector;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class AegisGLView extends GLSurfaceView {
    private static final String TAG = "TDPKit_AegisGLView";

    /**
     * Created once in the constructor and never replaced; the screen recorder and quitting methods
     * call it directly.
     */
    private AegisGLRenderer mRenderer;


    public native void postNotification(Map<String, String> notification);

    public native void nativeOnPause();// called on UI Thread

    public native void nativeOnResume();// called on UI Thread

    public native void nativeOnDestroy();// called on UI Thread

    public native void nativeVoiceRecordPopupOnOk(String audioFilePath);

    public native void nativeVoiceRecordPopupOnCancel();

    /**
     * enterPressed is passed as the string "yes" or "no", as built by ForwardKeyboardText.
     */
    public native void nativeKeyboardSendText(String text, String actionName, String enterPressed);

    /**
     * Value stored in AegisEvent.type; SendTouchEvent always uses TouchEvent.
     */
    public static final int UnknownEvent = 0;
    public static final int TouchEvent = 1;

    /**
     * Values stored in AegisEvent.touchStatus, chosen in onTouchEvent from the masked action.
     */
    public static final int TouchDown = 1;
    public static final int TouchMove = 2;
    public static final int TouchUp = 3;

    /**
     * Pixel threshold. A move of pointer index 0 is sent only when it differs from mLastX/mLastY
     * by more than this on at least one axis.
     */
    private static final float DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE = 2;
    /**
     * Last position sent or recorded for pointer index 0. It is updated on down, on an accepted
     * move and on up/cancel.
     */
    private float mLastX;
    private float mLastY;

    public native void nativeOnTouchEvent(AegisEvent event);

    /**
     * Hands any event object to nativePostEvent on the GL thread. The object is captured, not
     * copied, so the caller must not change it afterwards.
     */
    public void PostEvent(final Object event) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePostEvent(event);
            }
        });
    }

    public native void nativePostEvent(Object event);

    private ShakeGestureDetector mShaker;

    /**
     * The order matters: the GL version and config chooser must be set before setRenderer, because
     * setRenderer starts the render thread.
     */
    public AegisGLView(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        setEGLConfigChooser(new AegisSetEGLConfigChooser(255));

        mRenderer = new AegisGLRenderer();
        setRenderer(mRenderer);

        mShaker = new ShakeGestureDetector();
        // On a shake, builds a one-entry map {"type": "onshakegesture"} and posts it through
        // postNotification on the GL thread.
        mShaker.setOnShakeListener(new ShakeGestureDetector.OnShakeListener() {
            @Override
            public void onShake() {
                final Map<String, String> params = new HashMap<>();
                params.put("type", "onshakegesture");
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        postNotification(params);
                    }
                });
            }
        });

        mLastX = 0;
        mLastY = 0;

        // Asks GLSurfaceView to keep the EGL context across onPause, so GL resources may survive a
        // pause and resume.
        setPreserveEGLContextOnPause(true);
    }

    public void startShakeGesture() {
        if (mShaker != null) {
            mShaker.start();
        }
    }

    public void stopShakeGesture() {
        if (mShaker != null) {
            mShaker.stop();
        }
    }

    /**
     * Stops shake detection before the render thread is paused, so no shake callback is started
     * while the view is paused.
     */
    @Override
    public void onPause() {
        stopShakeGesture();

        super.onPause();
    }

    /**
     * Delegates straight to the renderer on the caller's thread. It does not go through
     * queueEvent.
     */
    public void setRendererQuittingStopOnDrawAction() {
        mRenderer.setQuittingStopOnDrawAction();
    }


    /**
     * Gives a readable name for a masked MotionEvent action. Any action not listed, such as
     * ACTION_OUTSIDE, returns "default".
     */
    public String getMaskedActionString(int maskedAction) {
        String maskedActionString = "default";
        switch (maskedAction) {
            case MotionEvent.ACTION_POINTER_DOWN:
                maskedActionString =  "ACTION_POINTER_DOWN";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                maskedActionString =  "ACTION_POINTER_UP";
                break;
            case MotionEvent.ACTION_DOWN:
                maskedActionString =  "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                maskedActionString =  "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                maskedActionString =  "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                maskedActionString =  "ACTION_CANCEL";
                break;
        }
        return maskedActionString;
    }




    /**
     * Builds one touch AegisEvent and queues nativeOnTouchEvent on the GL thread. The gestureType
     * argument becomes touchStatus, and the event's gestureType field is always TouchDown.
     * maskedTouchEvent is not stored in the event.
     */
    public void SendTouchEvent(int pointerId, int x, int y,long timeStamp, int gestureType, String maskedTouchEvent) {

        final AegisEvent touchEvent = new AegisEvent();
        touchEvent.type = TouchEvent;
        touchEvent.gestureType = TouchDown;
        touchEvent.touchPtX = x;
        touchEvent.touchPtY = y;
        touchEvent.touchId = pointerId;
        touchEvent.touchStatus = gestureType;
        touchEvent.timestamp = timeStamp;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnTouchEvent(touchEvent);
            }
        });

    }

    public AegisGLRenderer getAegisRenderer() {
        return this.mRenderer;
    }

    /**
     * Sends one touch event per pointer that matters for the action. For down, up and cancel that
     * is every pointer; for pointer down and pointer up it is only the pointer that changed; for
     * move it is every pointer, except that pointer index 0 is dropped when it moved 2 px or less.
     * The method always returns true, so the view consumes every gesture.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        int touchID;
        // Every case that reaches SendTouchEvent assigns this first, so -1 is never sent.
        int touchStatus = -1;

        for(int i = 0; i < event.getPointerCount(); i++) {
            final int x = (int) event.getX(i);
            final int y = (int) event.getY(i);
            // Native ids are offset by one, so Android pointer id 0 is sent as 1.
            touchID = event.getPointerId(i) + 1;

            int maskedAction = event.getActionMasked();
            String maskedTouchEvent = getMaskedActionString(maskedAction);
            long timeStamp = event.getEventTime();

            // for pointer down/up only the pointer that changed is reported
            if (maskedAction == MotionEvent.ACTION_POINTER_DOWN ||
                    maskedAction == MotionEvent.ACTION_POINTER_UP) {
                // Example: two fingers down, then ACTION_POINTER_DOWN with action index 1. Index 0
                // is skipped here and only index 1 is sent, as TouchDown with id (pointerId of
                // index 1) + 1.
                if (event.getActionIndex() == i) {
                    // keep processing
                } else {
                    continue;
                }
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if(i == 0) {
                        mLastX = event.getX(i);
                        mLastY = event.getY(i);
                    }
                    touchStatus = TouchDown;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Worked case: last (100,100), now (101.5,101) gives differences 1.5 and 1, so
                    // the move is skipped and the last position stays. Now (103,100) gives 3 > 2,
                    // so it is sent and the last position becomes (103,100).
                    if(i == 0) {
                        if (!(Math.abs(event.getX() - mLastX) > DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE ||
                                Math.abs(event.getY() - mLastY) > DONT_SEND_IF_MOVEMENT_LESS_THAN_VALUE)) {
                            continue; // doesn't send move events of the first pointer if the move is too small
                        }
                        mLastX = event.getX();
                        mLastY = event.getY();
                    }
                    touchStatus = TouchMove;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(i == 0) {
                        mLastX = event.getX();
                        mLastY = event.getY();
                    }
                    touchStatus = TouchUp;
                    break;
                // Other actions, such as hover or outside, produce no native event.
                default:
                    continue;
            }

            SendTouchEvent(touchID, x, y, timeStamp, touchStatus, maskedTouchEvent);
        }

        return true;
    }




    public void ForwardOnCancelRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnCancelRecord();
            }
        });
    }

    public void ForwardOnMicInputLevelChange(final String micInputLevel) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnMicInputLevelChange(micInputLevel);
            }
        });
    }

    public void ForwardOnRecordTimeChange(final int timeMs) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnRecordTimeChange(timeMs);
            }
        });
    }

    public void ForwardOnStartRecord() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnStartRecord();
            }
        });
    }

    public void ForwardOnStopRecord(final String audioFilePath, final int durationMs, final String success, final String reason) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnStopRecord(audioFilePath, durationMs, success, reason);
            }
        });
    }

    public native void nativeOnCancelRecord();

    public native void nativeOnMicInputLevelChange(String micInputLevel);

    public native void nativeOnRecordTimeChange(int timeMs);

    public native void nativeOnStartRecord();

    public native void nativeOnStopRecord(String audioFilePath, int durationMs, String success, String reason);


    /**
     * Runs on the caller's thread and returns the renderer's result string directly, unlike the
     * queued Forward* calls.
     */
    public String startScreenRecorder(Map<String, String> config) {
        return this.mRenderer.startRecorder(config);
    }

    public String stopScreenRecorder(String recordingKey) {
        return this.mRenderer.stopRecorder(recordingKey);
    }


    /**
     * This and the forwards below call the JNI bridge from TDPKitHelper, not natives of this view,
     * but still on the GL thread.
     */
    public void ForwardAuthorizeMessage(final AuthorizeMessage message) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TDPKitHelper.GetJNIBridge().nativeAuthorizeMessage(message);
            }
        });

    }


    public void ForwardPopulateContactListDone(final long UserData, final String result) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TDPKitHelper.GetJNIBridge().nativeContactListPopulated(UserData, result);

            }
        });

    }


    public void ForwardPopulatePhotoAlbumDone(final long UserData, final String result) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TDPKitHelper.GetJNIBridge().nativePhotoAlbumPopulated(UserData, result);

            }
        });

    }


    public void ForwardOnExternalImageClick(final String gameObject, final String method) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TDPKitHelper.GetJNIBridge().nativeOnExternalImageClick(gameObject, method);

            }
        });

    }


    public void ForwardQRCodeScannerDone(final String code) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeQRCodeScannerDone(code);

            }
        });

    }



    public void ForwardSensorEvent(final AegisSensorEvent message) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TDPKitHelper.GetJNIBridge().nativeSensorEvent(message);
            }
        });
    }

    public native void nativeQRCodeScannerDone(String result);

    public native void nativePhotoPickerDone(String result);



    public void ForwardPhotoPickerDone(final String result) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativePhotoPickerDone(result);
            }
        });

    }

    /**
     * Converts the boolean to "yes"/"no" because the native method takes a string for
     * enterPressed.
     */
    public void ForwardKeyboardText(final String text, final String actionName, final boolean enterPressed ) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeKeyboardSendText(text, actionName, enterPressed?"yes":"no");
            }
        });

    }


    public void ForwardVoiceRecordPopupOnOk(final String fileUri ) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeVoiceRecordPopupOnOk(fileUri);
            }
        });

    }

    public void ForwardVoiceRecordPopupOnCancel() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeVoiceRecordPopupOnCancel();
            }
        });

    }
}
