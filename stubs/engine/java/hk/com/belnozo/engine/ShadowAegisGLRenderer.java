/*
 * Stand-in for the native engine: takes the native methods of AegisGLRenderer and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "hk.com.belnozo.TDPKit.AegisGLRenderer", isInAndroidSdk = false)
public class ShadowAegisGLRenderer {
    @Implementation
    protected void nativeResize(int width, int height) {
        EngineCalls.record("AegisGLRenderer.nativeResize", width, height);
    }
}
