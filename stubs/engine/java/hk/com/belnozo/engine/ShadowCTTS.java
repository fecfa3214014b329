/*
 * Stand-in for the native engine: takes the native methods of CTTS and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "hk.com.belnozo.TDPKit.TextToSpeech.CTTS", isInAndroidSdk = false)
public class ShadowCTTS {
    @Implementation
    protected void onTextToSpeechStateChanged(long nativePtr, String msg) {
        EngineCalls.record("CTTS.onTextToSpeechStateChanged", nativePtr, msg);
    }
}
