package hk.com.belnozo.TDPKit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine from the GL thread: the first surface starts it with the launch parameters,
 * every frame runs one iteration. The last surface size is kept for each orientation.
 */
public class AegisGLRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "TDPKit_AegisGLRenderer";

    public native void nativeResize(int width, int height);

    private boolean bGLInitialized = false;
    private volatile boolean bQuittingStopOnDrawAction = false;
    /**
     * The launch parameters the engine has already seen. openUrl replaces the map, so a different
     * object means a new open request.
     */
    private Map<String, String> mHandledLaunchParams = null;

    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mLandscapeWidth = 0;
    private int mLandscapeHeight = 0;
    private int mPortraitWidth = 0;
    private int mPortraitHeight = 0;

    private MediaRecorder mRecorder = null;
    private Surface mRecorderSurface = null;

    public int GetSurfaceWidth() { return mSurfaceWidth; }
    public int GetSurfaceHeight() { return mSurfaceHeight; }
    public int getLandscapeWidth() { return mLandscapeWidth; }
    public int getLandscapeHeight() { return mLandscapeHeight; }
    public int getPortraitWidth() { return mPortraitWidth; }
    public int getPortraitHeight() { return mPortraitHeight; }

    public void setQuittingStopOnDrawAction() {
        bQuittingStopOnDrawAction = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (bGLInitialized) {
            return;
        }
        bGLInitialized = true;
        mHandledLaunchParams = TDPKitManager.getInstance().mLaunchParams;
        AegisLog.d(TAG, "nativeInitGL : " + mHandledLaunchParams);
        TDPKitHelper.GetJNIBridge().nativeInitGL(mHandledLaunchParams, TDPKitManager.getInstance().getConfigPath());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        AegisLog.d(TAG, "onSurfaceChanged : " + width + "x" + height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (width > height) {
            mLandscapeWidth = width;
            mLandscapeHeight = height;
        } else {
            mPortraitWidth = width;
            mPortraitHeight = height;
        }
        updateNativeSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (bQuittingStopOnDrawAction) {
            return;
        }
        TDPKitManager.getInstance().getTDPKitView().callNativeOnResume();

        Map<String, String> launchParams = TDPKitManager.getInstance().mLaunchParams;
        if (launchParams != mHandledLaunchParams) {
            mHandledLaunchParams = launchParams;
            String filepath = launchParams.get("filepath");
            if (filepath != null) {
                AegisLog.d(TAG, "nativeTriggerOpenScreen : " + filepath);
                TDPKitHelper.GetJNIBridge().nativeTriggerOpenScreen(filepath);
            }
        }

        TDPKitHelper.GetJNIBridge().nativeDrawIteration();
        recordFrame();
    }

    public void updateNativeSize(int width, int height) {
        nativeResize(width, height);
    }

    /**
     * Records the rendered frames into the MPEG-4 file named by config "path", at the surface
     * size. Returns "error" when a recording is running, no path is given, the surface size is
     * not known yet, or the recorder cannot start.
     */
    public synchronized String startRecorder(Map<String, String> config) {
        String path = config.get("path");
        if (mRecorder != null || path == null || path.isEmpty() || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return "error";
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(mSurfaceWidth, mSurfaceHeight);
            recorder.setVideoFrameRate(30);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            AegisLog.e(TAG, "startRecorder : " + e.getMessage());
            recorder.release();
            return "error";
        }
        mRecorder = recorder;
        mRecorderSurface = recorder.getSurface();
        return "success";
    }

    /**
     * Ends the recording and closes its file. Returns "error" when nothing is being recorded.
     */
    public synchronized String stopRecorder(String reason) {
        AegisLog.d(TAG, "stopRecorder : " + reason);
        if (mRecorder == null) {
            return "error";
        }
        String result = "success";
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            AegisLog.e(TAG, "stopRecorder : " + e.getMessage());
            result = "error";
        }
        mRecorder.release();
        mRecorder = null;
        mRecorderSurface = null;
        return result;
    }

    /**
     * Copies the frame just drawn into the recorder. GL rows run bottom-up, so the copy is
     * flipped.
     */
    private synchronized void recordFrame() {
        if (mRecorderSurface == null) {
            return;
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(mSurfaceWidth * mSurfaceHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mSurfaceWidth, mSurfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(mSurfaceWidth, mSurfaceHeight, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.setScale(1, -1, 0, mSurfaceHeight / 2f);
        try {
            Canvas canvas = mRecorderSurface.lockCanvas(null);
            canvas.drawBitmap(frame, flip, null);
            mRecorderSurface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            AegisLog.e(TAG, "recordFrame : " + e.getMessage());
        }
        frame.recycle();
    }
}
