/*
 * Stand-in for the native engine: takes the native methods of AVPlayerFrameController and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import java.util.HashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "hk.com.belnozo.TDPKit.AVPlayerFrameController.AVPlayerFrameController", isInAndroidSdk = false)
public class ShadowAVPlayerFrameController {
    @Implementation
    protected void onAVPlayerCallback(long nativePtr, HashMap<String, String> parameters) {
        EngineCalls.record("AVPlayerFrameController.onAVPlayerCallback", nativePtr, parameters);
    }

    @Implementation
    protected boolean AnalyzeFrame(long nativePtr, int w, int h, int d, byte[] rst) {
        EngineCalls.record("AVPlayerFrameController.AnalyzeFrame", nativePtr, w, h, d, rst);
        return false;
    }

    @Implementation
    protected boolean OpenCVARAnalyzeFrame(long nativePtr, int w, int h, int d, byte[] rst) {
        EngineCalls.record("AVPlayerFrameController.OpenCVARAnalyzeFrame", nativePtr, w, h, d, rst);
        return false;
    }
}
