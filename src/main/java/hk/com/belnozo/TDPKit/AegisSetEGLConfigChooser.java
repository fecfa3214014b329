/*
 * eglChooseConfig treats the sizes in the attribute list as minimums, so it can return configs
 * with deeper channels. The loop then keeps the first config whose red and alpha sizes are exactly
 * 8, falling back to the first one returned. When EGL returns no config at all, the method throws
 * instead of returning null.
 */
package hk.com.belnozo.TDPKit;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 config with 8-bit RGBA, a depth buffer and a stencil buffer, looking at
 * no more than maxConfigs of the configs EGL offers.
 */
public class AegisSetEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final String TAG = "TDPKit_AegisSetEGLConfigChooser";
    /**
     * EGL10 has no ES 2 renderable bit, so its value is declared here for EGL_RENDERABLE_TYPE.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int mMaxConfigs;

    public AegisSetEGLConfigChooser(int maxConfigs) {
        mMaxConfigs = maxConfigs;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        // At most mMaxConfigs configs are written, and count[0] receives how many there are.
        EGLConfig[] configs = new EGLConfig[mMaxConfigs];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, mMaxConfigs, count) || count[0] == 0) {
            throw new IllegalArgumentException("no OpenGL ES 2 config with 8-bit RGBA");
        }
        int[] value = new int[1];
        for (int i = 0; i < count[0]; i++) {
            // value is reused, and each eglGetConfigAttrib call overwrites it just before the
            // comparison that follows it.
            if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value) && value[0] == 8
                    && egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, value) && value[0] == 8) {
                return configs[i];
            }
        }
        AegisLog.d(TAG, "no exact 8-bit config, taking the first offered");
        // count[0] is at least 1 here, so configs[0] is filled.
        return configs[0];
    }
}
