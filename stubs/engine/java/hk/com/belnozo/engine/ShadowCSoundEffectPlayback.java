/*
 * Stand-in for the native engine: takes the native methods of CSoundEffectPlayback and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "hk.com.belnozo.TDPKit.SoundEffect.CSoundEffectPlayback", isInAndroidSdk = false)
public class ShadowCSoundEffectPlayback {
    @Implementation
    protected void onPlayFinished(long nativePtr, String msg) {
        EngineCalls.record("CSoundEffectPlayback.onPlayFinished", nativePtr, msg);
    }
}
