/*
 * Stand-in for the native engine: takes the native methods of SaveToPhotoAlbum and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "hk.com.belnozo.TDPKit.util.SaveToPhotoAlbum", isInAndroidSdk = false)
public class ShadowSaveToPhotoAlbum {
    @Implementation
    protected void onResult(long ptr, String randomKey, String result) {
        EngineCalls.record("SaveToPhotoAlbum.onResult", ptr, randomKey, result);
    }
}
