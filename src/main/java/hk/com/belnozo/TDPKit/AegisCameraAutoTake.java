package hk.com.belnozo.TDPKit;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Takes photos without the user: the camera previews into an off-screen texture while the session
 * is open, and takePhoto saves a JPEG in the external cache folder and hands its path to the
 * engine as a picker result ("" when no photo could be taken). The camera is let go while the
 * activity is paused.
 */
public class AegisCameraAutoTake {
    private static final String TAG = "TDPKit_AegisCameraAutoTake";

    private Camera mCamera = null;
    private SurfaceTexture mPreviewTexture = null;
    private boolean mSessionOpen = false;

    public void initializeCamera() {
        TDPKitHelper.RegisterAegisCameraAutoTake(this);
        mSessionOpen = true;
        openCamera();
    }

    public void takePhoto() {
        if (mCamera == null) {
            TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = TDPKitManager.getInstance().getExternalCachePath() + UUID.randomUUID().toString() + ".jpg";
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    AegisLog.e(TAG, "cannot save photo : " + e.getMessage());
                    path = "";
                }
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone(path);
                // The preview stops after a picture; it is restarted for the next one.
                camera.startPreview();
            }
        });
    }

    public void cleanUp() {
        releaseCamera();
        mSessionOpen = false;
        TDPKitHelper.ReleaseAegisCameraAutoTake(this);
    }

    public void onPause() {
        releaseCamera();
    }

    public void onResume() {
        if (mSessionOpen) {
            openCamera();
        }
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                AegisLog.d(TAG, "no back-facing camera");
                return;
            }
            mPreviewTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mPreviewTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            AegisLog.e(TAG, "cannot open camera : " + e.getMessage());
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
    }
}
