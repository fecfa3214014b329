/*
 * Stand-in for the native engine: takes the native methods of JNIBridge and records each call
 * in EngineCalls.
 */
package hk.com.belnozo.engine;

import android.content.res.AssetManager;
import hk.com.belnozo.TDPKit.AegisSensorEvent;
import hk.com.belnozo.TDPKit.AuthorizeMessage;
import hk.com.belnozo.TDPKit.EnvParams;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only records its name and arguments in EngineCalls and returns. None of them calls
 * the JNIBridge code it replaces, and none sends anything back to the caller.
 */
@Implements(className = "hk.com.belnozo.TDPKit.JNIBridge", isInAndroidSdk = false)
public class ShadowJNIBridge {
    @Implementation
    protected void nativeOnCreate() {
        EngineCalls.record("JNIBridge.nativeOnCreate");
    }

    @Implementation
    protected void nativePrintPLog(String message) {
        EngineCalls.record("JNIBridge.nativePrintPLog", message);
    }

    @Implementation
    protected void nativeInitGL(Map<String, String> configData, String workingDataFolder) {
        EngineCalls.record("JNIBridge.nativeInitGL", configData, workingDataFolder);
    }

    @Implementation
    protected void nativeSetAssetManager(AssetManager assetManager) {
        EngineCalls.record("JNIBridge.nativeSetAssetManager", assetManager);
    }

    @Implementation
    protected void nativeSetAssetManagerPorting(AssetManager assetManager) {
        EngineCalls.record("JNIBridge.nativeSetAssetManagerPorting", assetManager);
    }

    @Implementation
    protected void nativeDrawIteration() {
        EngineCalls.record("JNIBridge.nativeDrawIteration");
    }

    @Implementation
    protected void nativeCreateImageDecoderTask(long pointer) {
        EngineCalls.record("JNIBridge.nativeCreateImageDecoderTask", pointer);
    }

    @Implementation
    protected void nativeOnExternalImageClick(String views, String widgets) {
        EngineCalls.record("JNIBridge.nativeOnExternalImageClick", views, widgets);
    }

    @Implementation
    protected void nativeTriggerOpenScreen(String name) {
        EngineCalls.record("JNIBridge.nativeTriggerOpenScreen", name);
    }

    @Implementation
    protected void nativeSensorEvent(AegisSensorEvent aegisSensorEvent) {
        EngineCalls.record("JNIBridge.nativeSensorEvent", aegisSensorEvent);
    }

    @Implementation
    protected void nativeAuthorizeMessage(AuthorizeMessage authorizeMessage) {
        EngineCalls.record("JNIBridge.nativeAuthorizeMessage", authorizeMessage);
    }

    @Implementation
    protected void setSocialSecret(Map<String, String> secretData) {
        EngineCalls.record("JNIBridge.setSocialSecret", secretData);
    }

    @Implementation
    protected void nativeRegId(String token, String user_id, String parent_product_id, String product_id) {
        EngineCalls.record("JNIBridge.nativeRegId", token, user_id, parent_product_id, product_id);
    }

    @Implementation
    protected void nativeContactListPopulated(long handle, String contactList) {
        EngineCalls.record("JNIBridge.nativeContactListPopulated", handle, contactList);
    }

    @Implementation
    protected void nativePhotoAlbumPopulated(long handle, String photoAlbum) {
        EngineCalls.record("JNIBridge.nativePhotoAlbumPopulated", handle, photoAlbum);
    }

    @Implementation
    protected void setEnvParams(EnvParams envParams) {
        EngineCalls.record("JNIBridge.setEnvParams", envParams);
    }
}
