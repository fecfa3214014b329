/*
 * Stand-in for the native engine: takes the native methods of AegisGLView and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import hk.com.belnozo.TDPKit.AegisEvent;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "hk.com.belnozo.TDPKit.AegisGLView", isInAndroidSdk = false)
public class ShadowAegisGLView extends ShadowGLSurfaceView {
    @Implementation
    protected void postNotification(Map<String, String> notification) {
        EngineCalls.record("AegisGLView.postNotification", notification);
    }

    @Implementation
    protected void nativeOnPause() {
        EngineCalls.record("AegisGLView.nativeOnPause");
    }

    @Implementation
    protected void nativeOnResume() {
        EngineCalls.record("AegisGLView.nativeOnResume");
    }

    @Implementation
    protected void nativeOnDestroy() {
        EngineCalls.record("AegisGLView.nativeOnDestroy");
    }

    @Implementation
    protected void nativeVoiceRecordPopupOnOk(String audioFilePath) {
        EngineCalls.record("AegisGLView.nativeVoiceRecordPopupOnOk", audioFilePath);
    }

    @Implementation
    protected void nativeVoiceRecordPopupOnCancel() {
        EngineCalls.record("AegisGLView.nativeVoiceRecordPopupOnCancel");
    }

    @Implementation
    protected void nativeKeyboardSendText(String text, String actionName, String enterPressed) {
        EngineCalls.record("AegisGLView.nativeKeyboardSendText", text, actionName, enterPressed);
    }

    @Implementation
    protected void nativeOnTouchEvent(AegisEvent event) {
        EngineCalls.record("AegisGLView.nativeOnTouchEvent", event);
    }

    @Implementation
    protected void nativePostEvent(Object event) {
        EngineCalls.record("AegisGLView.nativePostEvent", event);
    }

    @Implementation
    protected void nativeOnCancelRecord() {
        EngineCalls.record("AegisGLView.nativeOnCancelRecord");
    }

    @Implementation
    protected void nativeOnMicInputLevelChange(String micInputLevel) {
        EngineCalls.record("AegisGLView.nativeOnMicInputLevelChange", micInputLevel);
    }

    @Implementation
    protected void nativeOnRecordTimeChange(int timeMs) {
        EngineCalls.record("AegisGLView.nativeOnRecordTimeChange", timeMs);
    }

    @Implementation
    protected void nativeOnStartRecord() {
        EngineCalls.record("AegisGLView.nativeOnStartRecord");
    }

    @Implementation
    protected void nativeOnStopRecord(String audioFilePath, int durationMs, String success, String reason) {
        EngineCalls.record("AegisGLView.nativeOnStopRecord", audioFilePath, durationMs, success, reason);
    }

    @Implementation
    protected void nativeQRCodeScannerDone(String result) {
        EngineCalls.record("AegisGLView.nativeQRCodeScannerDone", result);
    }

    @Implementation
    protected void nativePhotoPickerDone(String result) {
        EngineCalls.record("AegisGLView.nativePhotoPickerDone", result);
    }
}
