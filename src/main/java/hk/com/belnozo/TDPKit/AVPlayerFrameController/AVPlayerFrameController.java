/*
 * Streams either a video file, played by AVPlayerFramePlayer, or a live camera preview into a
 * SurfaceTexture that wraps an external OES texture, then copies each new frame through a shader
 * into a 2D texture owned by the client. Commands arrive as string maps through execAction and
 * execActionHasResult, which dispatch on the "action" key, and status changes go back to native
 * code through onAVPlayerCallback with m_NativePtr. onFrameAvailable raises a flag under the
 * object lock, and UpdateSurface consumes it on the GL thread, drawing the frame with
 * BlitToRealTexture into the framebuffer that CreateCopyTexture builds. SetClientTextureToPlayer
 * has to come before SetupPlaybackUrl, because the player needs m_Surface and the camera needs
 * m_SurfaceTexture, and SetBrightnessFactor is the only place a shader program is built. In the
 * camera analysis modes, preview bytes go one frame at a time to a background task that calls the
 * native analysers while holding cameraLock.
 */
package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import hk.com.belnozo.TDPKit.AegisGLRenderer;
import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;
import hk.com.belnozo.TDPKit.TDPKitManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to the SurfaceTexture built in SetClientTextureToPlayer, so each decoded video frame or
 * camera frame arrives through onFrameAvailable.
 */
public class AVPlayerFrameController implements SurfaceTexture.OnFrameAvailableListener
{
	/**
	 * Sends a string map of status values to native code for the given handle. Stop calls it
	 * directly, and onAVPlayerFramePlayerCallback calls it only when not in camera mode.
	 */
	private native void onAVPlayerCallback(long nativePtr, HashMap<String, String> parameters);
	/**
	 * Called from ProcessPreviewDataTask with the preview size, the display rotation in degrees
	 * (0, 90, 180 or 270) and the raw preview bytes; the boolean it returns is ignored there.
	 */
	public native boolean AnalyzeFrame(long nativePtr, int w, int h, int d, byte[] rst);
	/**
	 * Takes the same arguments as AnalyzeFrame; ProcessPreviewDataTask calls it when m_CameraType
	 * is AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE.
	 */
	public native boolean OpenCVARAnalyzeFrame(long nativePtr, int w, int h, int d, byte[] rst);

	private static final String TAG = "TDPKit_AVPFC";

	/**
	 * Built from squareCoords only in CreateCopyTexture, after those coordinates have been scaled
	 * for letterboxing, so it stays null until the first copy texture exists.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	/**
	 * Texture coordinate buffers per display rotation and camera facing. Each holds four (s, t)
	 * pairs in the same corner order as squareCoords, and BlitToRealTexture picks one of them for
	 * every camera frame.
	 */
	private FloatBuffer textureBufferCameraLandscapeLeft;
	private FloatBuffer textureBufferFrontCameraLandscapeLeft;
	private FloatBuffer textureBufferCameraLandscapeLeftRotateToLandscapeRight;
	private FloatBuffer textureBufferFrontCameraLandscapeLeftRotateToLandscapeRight;
	private FloatBuffer textureBufferCameraPortrait;
	private FloatBuffer textureBufferFrontCameraPortrait;

	// quad vertices as (x, y) pairs
	private float squareCoords[] = {
			-1.0f,  -1.0f,
			1.0f,  -1.0f,
			-1.0f,  1.0f,
			1.0f,  1.0f };

	/**
	 * Maps each quad corner to the matching texture corner unchanged, for example (-1, -1) to (0,
	 * 0). Video frames use it.
	 */
	private float textureCoords[] = {
			0.0f,  0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f };
	/**
	 * Flips both axes, so (-1, -1) samples (1, 1) and the image turns half a turn.
	 */
	private float textureCoordsCameraLandscapeLeft[] = {
			1.0f,  1.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 0.0f };
	/**
	 * Flips only t, so the quad shows the image mirrored top to bottom.
	 */
	private float textureCoordsFrontCameraLandscapeLeft[] = {
			0.0f,  1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f };
	/**
	 * Holds the same values as textureCoords: the image is drawn with no turn.
	 */
	private float textureCoordsCameraLandscapeLeftRotateToLandscapeRight[] = {
			0.0f,  0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f };
	/**
	 * Flips only s, so the image is mirrored left to right.
	 */
	private float textureCoordsFrontCameraLandscapeLeftRotateToLandscapeRight[] = {
			1.0f,  0.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f };
	/**
	 * Swaps the axes: (-1, -1) samples (0, 1) and (1, -1) samples (0, 0), which turns the image a
	 * quarter turn.
	 */
	private float textureCoordsCameraPortrait[] = {
			0.0f,  1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f };
	/**
	 * Swaps the axes like textureCoordsCameraPortrait and also mirrors s, which gives the quarter
	 * turn for a front camera.
	 */
	private float textureCoordsFrontCameraPortrait[] = {
			1.0f,  1.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			0.0f, 0.0f };

	/**
	 * Passes the clip-space position and the texture coordinate through unchanged.
	 */
	private static final String vertexShaderCode =
			"precision mediump float;"
			+"attribute vec4 vPosition;\n"
			+"attribute vec2 vTexCoordinate;\n"
			+"uniform mat4 textureTransform;\n"
			+"varying mediump vec2 texCoordinate;\n"
			+"void main() {\n"
			+"    texCoordinate = vTexCoordinate;\n"
			+"    gl_Position = vPosition;\n"
			+"}\n";

	/**
	 * Samples the external OES texture and writes its colour with alpha forced to 1.0.
	 */
	private static final String fragmentShaderCode =
			"#extension GL_OES_EGL_image_external : require\n"
			+"uniform samplerExternalOES texture;"
			+"varying mediump vec2 texCoordinate;\n"
			+"void main() {\n"
			+"    mediump vec4 Color0;\n"
			+"    Color0 = texture2D(texture, texCoordinate);\n"
			+"    gl_FragColor = vec4(Color0.r, Color0.g, Color0.b, 1.0);\n"
			+"}\n";

	AegisGLRenderer m_Renderer = null;
	/**
	 * Name of the client's GL_TEXTURE_2D. While it is 0, SetClientTextureToPlayer still builds the
	 * surface and CreateCopyTexture returns early.
	 */
	private int m_TextureName = 0;
	/**
	 * Wraps m_TextureOES[0]. The player writes to it through m_Surface and the camera preview
	 * writes to it directly.
	 */
	private SurfaceTexture m_SurfaceTexture = null;
	private Surface m_Surface = null;
	private AVPlayerFramePlayer m_MediaPlayer = null;
	/**
	 * Set in onFrameAvailable and cleared in UpdateSurface, both under the object's own lock.
	 */
	private boolean m_AvFrameAvailable = false;

	private int m_ShaderProgram = 0;
	/**
	 * Source frame size, set through SetVideoSize. For the camera it is the preview size chosen in
	 * openCamera.
	 */
	private int m_VideoWidth = 0;
	private int m_VideoHeight = 0;
	/**
	 * Opaque handle passed back on every native call.
	 */
	private long m_NativePtr = 0L;
	/**
	 * Target width divided by height. SetDestinationAspectRatio accepts only positive values.
	 */
	private float m_destAspectRatio = 1.0f;
	private float m_frameAspectRatio = 1.0f;
	private float m_finalFrameAspectRatio = 1.0f;
	/**
	 * Channel multiplier baked into the fragment shader by SetBrightnessFactor.
	 */
	private float m_BrightnessFactor = 1.0f;

	public static final int AV_FRAME_PLAYER_PLAY_ONCE_MODE = 0;
	public static final int AV_FRAME_PLAYER_PLAY_REPEAT_MODE = 1;
	private int m_PlayMode = AV_FRAME_PLAYER_PLAY_REPEAT_MODE;

	private String m_Url;

	/**
	 * Trigger kinds that processFrameCallback passes to processTrigger.
	 */
	private static final int AV_FRAME_PLAYER_PAUSE_AT_1ST_FRAME = 1;
	private static final int AV_FRAME_PLAYER_PAUSE_AT_GIVEN_FRAME = 2;
	private static final int AV_FRAME_PLAYER_AT_GIVEN_FRAME = 3;

	/**
	 * Size of the client texture and of the blit viewport. CreateCopyTexture recomputes both from
	 * the video size and the aspect ratios.
	 */
	private int m_finalFrameWidth = 10;
	private int m_finalFrameHeight = 10;

	/**
	 * Values of m_CameraType: plain preview, or preview with analysis through AnalyzeFrame or
	 * OpenCVARAnalyzeFrame.
	 */
	public static final int AV_FRAME_PLAYER_CAMERA_TYPE = 0;
	public static final int AV_FRAME_PLAYER_OPENCV_CAMERA_TYPE = 1;
	public static final int AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE = 2;

	/**
	 * One-element arrays, because the GLES20 gen and get calls write into int[] and boolean[]. An
	 * object name of 0 means not created.
	 */
	private int [] m_CopyFBO;
	private int [] m_TextureOES;
	/**
	 * GL state recorded by SaveGLOriginalSetting and put back by RestoreGLOriginalSetting around
	 * each draw into the copy framebuffer.
	 */
	private int [] m_PreviousFBO;
	private int [] m_PreviousRenderBuffer;
	private int [] m_PreviousProgram;
	private boolean [] m_PreviousDepthMask;
	private boolean [] m_PreviousCullFace;
	/**
	 * Transform from SurfaceTexture.getTransformMatrix, set to identity in the constructor until
	 * the first updateTexImage.
	 */
	private float [] mSTMatrix;

	private boolean m_bStopAtFirstFrame = false;
	private boolean m_bStopAtGivenFrame = false;
	/**
	 * Playback positions in milliseconds, given as whole seconds in the commands and multiplied by
	 * 1000. A value of -1 means unset.
	 */
	private int m_stopFrameNum = -1;
	private int m_startFrameNum = -1;
	/**
	 * After a trigger this holds the matched position: milliseconds for the stop triggers, seconds
	 * for notify markers.
	 */
	private int m_notifyFrameNum = -1;
	/**
	 * Next position in m_notifyFrames still waited for, or -1 when none is left.
	 */
	private int m_nextNotifyFrame = -1;
	private List<Integer> m_notifyFrames = new ArrayList<Integer>();
	/**
	 * Position at which the player was last paused. UpdateSurface draws only frames past it, then
	 * resets it to -1.
	 */
	private int m_pauseFrame = -1;
	/**
	 * Player position recorded at the most recent frame-available event.
	 */
	private int m_updateFrame = -1;
	/**
	 * True after SetupPlaybackUrl is given the URL "camera".
	 */
	private boolean bUseCamera = false;
	private int m_CameraType = AVPlayerFrameController.AV_FRAME_PLAYER_CAMERA_TYPE;
	/**
	 * Requested preview sizes and frame rates. CameraUtils picks supported values near them.
	 */
	private static final int REQ_CAMERA_WIDTH = 1280;
	private static final int REQ_CAMERA_HEIGHT = 720;
	private static final int REQ_CAMERA_FPS = 30;
	private static final int REQ_FRONT_CAMERA_WIDTH = 1280;
	private static final int REQ_FRONT_CAMERA_HEIGHT = 720;
	private static final int REQ_FRONT_CAMERA_FPS = 15;
	private Camera mCamera = null;
	/**
	 * Preview callback buffer, sized in openCamera from the chosen preview size and format.
	 */
	private byte[] mBuffer;
	private int mCameraPreviewWidth, mCameraPreviewHeight;
	/**
	 * True from the moment a preview frame is handed to ProcessPreviewDataTask until the analysis
	 * ends or one of the stop paths clears it.
	 */
	public boolean mCVProcessInProgress = false;
	private int imageFormat;
	private boolean bUseCVMode = false;
	private int m_CameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	ProcessPreviewDataTask m_PreviewDataTask = null;
	/**
	 * Serialises the analysis task against releaseCamera, StopCVMode and StopARMode.
	 */
	private Object cameraLock = new Object();

	/**
	 * Lets only one frame be analysed at a time. On each frame it detaches the buffered callback,
	 * so no further frames arrive, and hands the bytes to a task, which attaches the callback
	 * again when it finishes.
	 */
	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			if (mCamera == null){
				return;
			}

			if(data == null){
				return;
			}

			// Frames that arrive while an analysis runs are dropped.
			if(mCVProcessInProgress){
				return;
			}

			mCamera.addCallbackBuffer(null);
			// With the callback removed, the camera sends no more preview data until
			// ProcessPreviewDataTask sets it again.
			mCamera.setPreviewCallbackWithBuffer(null);
			mCVProcessInProgress = true;
			m_PreviewDataTask = new ProcessPreviewDataTask();
			// AsyncTask.execute runs doInBackground off the calling thread, so the native analysis
			// does not block the camera callback.
			m_PreviewDataTask.execute(data);
		}
	};

	private class ProcessPreviewDataTask extends AsyncTask<byte[], Void, Boolean> {
		@Override
		protected Boolean doInBackground(byte[]... params) {
			//take the input
			synchronized(cameraLock) {
				// This runs under cameraLock, so releaseCamera, StopCVMode and StopARMode wait for an
				// analysis to finish before they cancel it or release the camera. If the camera is
				// already released, there is nothing to analyse or re-arm.
				if (mCamera == null) {
					return true;
				}
				byte[] data = params[0];

				// Once cancelled, the task returns without analysing and without setting the
				// callback again.
				if (isCancelled ()) return true;

				// Turns the display rotation constant into degrees for the native analysers, for
				// example ROTATION_90 becomes 90.
				int rotation = 0;
				switch (TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0:
						rotation = 0;
						break;
					case Surface.ROTATION_90:
						rotation = 90;
						break;
					case Surface.ROTATION_180:
						rotation = 180;
						break;
					case Surface.ROTATION_270:
						rotation = 270;
						break;
				}

				// With the plain camera type neither analyser runs, but the buffer and the
				// callback are still handed back below.
				if (m_CameraType == AV_FRAME_PLAYER_OPENCV_CAMERA_TYPE) {
					AnalyzeFrame( m_NativePtr, mCameraPreviewWidth, mCameraPreviewHeight, rotation, data);
				} else if (m_CameraType == AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE) {
					OpenCVARAnalyzeFrame( m_NativePtr, mCameraPreviewWidth, mCameraPreviewHeight, rotation, data);
				}

				// Clearing the flag before setting the callback again lets the next preview frame
				// through.
				mCVProcessInProgress = false;

				//pass the data to the camera
				mCamera.addCallbackBuffer(data);
				mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
			}
			//return that all is good.
			return true;
		}
	}

	/**
	 * Generates a GL texture, so it needs a current GL context on the calling thread. It registers
	 * itself with TDPKitHelper and builds every texture coordinate buffer up front; the vertex
	 * buffer waits for CreateCopyTexture.
	 */
	public AVPlayerFrameController(long NativePtr)
	{
		m_NativePtr = NativePtr;
		m_MediaPlayer = new AVPlayerFramePlayer(this);
		if( m_MediaPlayer != null ) {
			AegisLog.d(TAG, "create AVPlayerFrameController!! m_NativePtr " + m_NativePtr);
		} else {
			AegisLog.d(TAG, "fail to create media player!! m_NativePtr " + m_NativePtr);
		}
		TDPKitHelper.RegisterAVPlayerFrameController(this);
		m_CopyFBO = new int[1];
		m_CopyFBO[0] = 0;

		m_TextureOES = new int[1];
		m_TextureOES[0] = 0;

		m_PreviousFBO = new int[1];
		m_PreviousFBO[0] = 0;

		m_PreviousRenderBuffer = new int[1];
		m_PreviousRenderBuffer[0] = 0;

		m_PreviousProgram = new int[1];
		m_PreviousProgram[0] = 0;

		m_PreviousDepthMask = new boolean[1];
		m_PreviousDepthMask[0] = false;

		m_PreviousCullFace = new boolean[1];
		m_PreviousCullFace[0] = false;

		mSTMatrix = new float[16];

		// This external texture is what SetClientTextureToPlayer wraps in the SurfaceTexture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, m_TextureOES, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_TextureOES[0]);

		Matrix.setIdentityM(mSTMatrix, 0);

		setupTextureBuffer();
		setupTextureBufferCameraLandscapeLeft();
		setupTextureBufferCameraLandscapeRight();
	}

	/**
	 * Tears down in this order: player, camera, registration, SurfaceTexture and Surface, then the
	 * GL objects, which must be deleted on the GL thread. Resetting m_TextureName to 0 lets a
	 * later SetClientTextureToPlayer build a new surface.
	 */
	public void ReleaseAVPlayerFrameController()
	{
		if( m_MediaPlayer != null ) {
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}

		releaseCamera();
		TDPKitHelper.ReleaseAVPlayerFrameController(this);
		m_SurfaceTexture.release();
		m_SurfaceTexture.setOnFrameAvailableListener(null);
		m_SurfaceTexture = null;

		m_Surface.release();
		m_Surface = null;

		if( m_CopyFBO[0] != 0 ) {
			GLES20.glDeleteFramebuffers(1, m_CopyFBO, 0);
			m_CopyFBO[0] = 0;
		}

		if( m_TextureOES[0] != 0 ) {
			GLES20.glDeleteTextures(1, m_TextureOES, 0);
			m_TextureOES[0] = 0;
		}

		if( m_ShaderProgram != 0 ) {
			GLES20.glDeleteProgram(m_ShaderProgram);
			m_ShaderProgram = 0;
		}

		m_TextureName = 0;

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

		m_Url = null;
	}

	/**
	 * Checks the frame at positionInMs against the armed markers, in this priority: stop at the
	 * first frame, then stop at a given frame, then the notify list. Each call fires at most one
	 * trigger, and each stop flag is cleared as it fires.
	 */
	private void processFrameCallback(int positionInMs) {
		if ( m_bStopAtFirstFrame || m_bStopAtGivenFrame || m_nextNotifyFrame > 0) {
			if (m_bStopAtFirstFrame && positionInMs >= m_startFrameNum) {
				m_bStopAtFirstFrame = false;
				m_notifyFrameNum = m_startFrameNum;
				processTrigger(AV_FRAME_PLAYER_PAUSE_AT_1ST_FRAME, positionInMs);
			} else if (m_bStopAtGivenFrame && positionInMs >= m_stopFrameNum) {
				m_bStopAtGivenFrame = false;
				m_notifyFrameNum = m_stopFrameNum;
				processTrigger(AV_FRAME_PLAYER_PAUSE_AT_GIVEN_FRAME, positionInMs);
			} else if (m_nextNotifyFrame > 0) {
				// A notify marker fires only within 500 ms after its position. With markers [2000,
				// 5000], a frame at 2030 ms fires with 2 and moves on to 5000. A first frame at
				// 2600 ms leaves 2000 pending, and it fires only if a later frame lands between
				// 2000 and 2499 ms.
				if (positionInMs >= m_nextNotifyFrame && positionInMs - m_nextNotifyFrame < 500) {
					m_notifyFrameNum = m_nextNotifyFrame / 1000;
					// indexOf returns the first match, so when a value is repeated in the list,
					// the next marker stays that same value.
					int currentIndex = m_notifyFrames.indexOf(m_nextNotifyFrame);
					int nextIndex = currentIndex + 1;
					m_nextNotifyFrame = (nextIndex < m_notifyFrames.size())?m_notifyFrames.get(nextIndex):-1;
					processTrigger(AV_FRAME_PLAYER_AT_GIVEN_FRAME, m_notifyFrameNum);
				}
			}
		}
	}

	/**
	 * The two pause triggers pause the player at frameNum and record it in m_pauseFrame, so
	 * UpdateSurface skips frames up to that position. The notify trigger only reports. The status
	 * map goes to onAVPlayerFramePlayerCallback, which drops it in camera mode.
	 */
	private void processTrigger(int whichFrame, int frameNum) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		switch (whichFrame) {
			case AV_FRAME_PLAYER_PAUSE_AT_1ST_FRAME:
				m_pauseFrame = frameNum;
				m_MediaPlayer.pause(m_pauseFrame);
				parameters.put("status", "pauseAt1stFrame");
				break;
			case AV_FRAME_PLAYER_PAUSE_AT_GIVEN_FRAME:
				m_pauseFrame = frameNum;
				m_MediaPlayer.pause(m_pauseFrame);
				parameters.put("status", "pauseAtGivenFrame");
				parameters.put("frame", String.valueOf(frameNum));
				break;
			case AV_FRAME_PLAYER_AT_GIVEN_FRAME:
				parameters.put("status", "playAttGivenFrame");
				parameters.put("frame", String.valueOf(frameNum));
                break;
			default:
                // An unknown kind returns before any callback is sent.
                return;
		}
		AegisLog.d(TAG, "*** processTrigger: "+m_MediaPlayer.getStatus()+", "+ m_MediaPlayer.isPlayerPlaying());
		onAVPlayerFramePlayerCallback(parameters);
	}

	/**
	 * Shares its lock with UpdateSurface, so the flag, m_updateFrame and the trigger checks are
	 * never seen half-updated while a frame is being consumed.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		// shares the frame state with UpdateSurface
		synchronized(this)
		{
			m_AvFrameAvailable = true;
			m_updateFrame = m_MediaPlayer.getCurrentPosition();
			AegisLog.d(TAG, "onFrameAvailable #1: "+m_updateFrame);
			processFrameCallback(m_updateFrame);
		}
	}

	/**
	 * The URL "camera" opens a camera preview into m_SurfaceTexture with the facing that was last
	 * used. Any other URL goes to the player, which renders into m_Surface, so
	 * SetClientTextureToPlayer must have run first. The result is true in every case, including a
	 * caught exception; GetCreateResult reports whether the camera or the player exists.
	 */
	public boolean SetupPlaybackUrl(String url, int mode)
	{
		try
		{
			m_Url = url;
			if(m_Url.equals("camera")){
				bUseCamera = true;
				// The facing starts as back and is updated each time a camera is opened.
				boolean backCamera = (m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT)?false:true;
				initializeCamera(backCamera);
			}else{
				bUseCamera = false;
				m_MediaPlayer.setDataSource(m_Url);
				m_MediaPlayer.setSurface(m_Surface);
				m_MediaPlayer.prepareAsync();
				if (mode == AV_FRAME_PLAYER_PLAY_ONCE_MODE) {
					m_PlayMode = AV_FRAME_PLAYER_PLAY_ONCE_MODE;
					m_MediaPlayer.setLooping(false);
				} else {
					m_PlayMode = AV_FRAME_PLAYER_PLAY_REPEAT_MODE;
					m_MediaPlayer.setLooping(true);
				}
			}
			AegisLog.d(TAG, "in SetupPlaybackForURL!!");
		}catch(Exception e)
		{
			// A failed camera setup is released and left null, so GetCreateResult returns false.
			if(bUseCamera)
				releaseCamera();
			e.printStackTrace();
			if(bUseCamera)
				mCamera = null;
			AegisLog.d(TAG, "in SetupPlaybackForURL error!!");
		}
		return true;
	}

	/**
	 * Needs both "url" and "mode". The mode is parsed as an integer, for example
	 * {"url":"camera","mode":"1"}, and a non-numeric mode throws NumberFormatException.
	 */
	public boolean SetupPlaybackUrl(Map<String, String> parameters) {
		// Retrieve required parameters
		String url = null;
		if (parameters.containsKey("url")) {
			url = parameters.get("url");
		}

		String playModeStr = null;
		if (parameters.containsKey("mode")) {
			playModeStr = parameters.get("mode");
		}

		if (url != null && playModeStr != null) {
			int mode = Integer.valueOf(playModeStr);

			return SetupPlaybackUrl(url, mode);
		} else {
			return false;
		}
	}

	/**
	 * Builds the SurfaceTexture and Surface only while m_TextureName is 0. Later calls return true
	 * but keep the first texture name.
	 */
	public boolean SetClientTextureToPlayer(int textureName)
	{
		AegisLog.d(TAG, "SetClientTexture!! textureName is " + textureName);
		if( (m_TextureName == 0) && m_MediaPlayer != null ) {
			m_SurfaceTexture = new SurfaceTexture(m_TextureOES[0]);
			m_SurfaceTexture.setOnFrameAvailableListener(this);
			m_Surface = new Surface(m_SurfaceTexture);
			m_TextureName = textureName;
		}
		return true;
	}

	public boolean SetClientTextureToPlayer( Map<String, String> parameters )
	{
		String textureName = null;
		if(parameters.containsKey("textureName"))
		{
			textureName = parameters.get("textureName");
		}

		if( textureName == null )
			return false;

		// The texture name comes in as a decimal string, for example "3" gives 3.
		int texture_name = Integer.valueOf(textureName).intValue();
		return SetClientTextureToPlayer( texture_name );
	}

	/**
	 * The "ratio" value is parsed as a float. A value of zero or below, for example "0", returns
	 * false and keeps the previous ratio.
	 */
	public boolean SetDestinationAspectRatio(Map<String, String> parameters ) {
		String aspectRatio = null;
		if(parameters.containsKey("ratio"))
		{
			aspectRatio = parameters.get("ratio");
		}

		if( aspectRatio == null )
			return false;

		float ratio = Float.valueOf(aspectRatio).floatValue();
		if(ratio > 0.0f) {
			m_destAspectRatio = ratio;
			AegisLog.d(TAG, "SetDestinationAspectRatio::m_destAspectRatio :"+m_destAspectRatio);
			return true;
		}else
			return false;
	}

	public int GetPlayMode()
	{
		return m_PlayMode;
	}

	/**
	 * Returns 0 if the shader cannot be created or fails to compile. A failed shader is deleted
	 * after its info log is logged.
	 */
	private int loadShader(int type, String shaderCode){
		// create a vertex shader type (GLES20.GL_VERTEX_SHADER)
		// or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
		int shader = GLES20.glCreateShader(type);

		if(shader != 0)
		{
			// add the source code to the shader and compile it
			GLES20.glShaderSource(shader, shaderCode);
			GLES20.glCompileShader(shader);

			int [] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if(compiled[0] == 0)
			{
				IntBuffer compilationMsgLength = IntBuffer.allocate(1);
				GLES20.glGetShaderiv(shader, GLES20.GL_INFO_LOG_LENGTH,compilationMsgLength);
				if(compilationMsgLength.get() > 1 )
				{
					String msg = GLES20.glGetShaderInfoLog(shader);
					AegisLog.d(TAG, "shader compilation error "+msg);
				}

				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}

		return shader;
	}

	/**
	 * Reports the display rotation in degrees as a string, such as "90". "portrait" is left only
	 * when the rotation matches none of the four constants.
	 */
	private Map<String, String> GetOrientation( Map<String, String> parameters )
	{
		Map<String, String> result = new HashMap<String, String>();

		result.put("orientation", "portrait");

		String orientation = "portrait";
		switch (TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				orientation = "0";
				break;
			case Surface.ROTATION_90:
				orientation = "90";
				break;
			case Surface.ROTATION_180:
				orientation = "180";
				break;
			case Surface.ROTATION_270:
				orientation = "270";
				break;
		}

		result.put("orientation", orientation);
		return result;
	}

	/**
	 * Does its work once. It returns early until a client texture exists, and again after the
	 * framebuffer has been made. It sizes the client texture to the destination aspect ratio,
	 * letterboxes the quad inside it, and attaches the texture to the copy framebuffer.
	 */
	public boolean CreateCopyTexture()
	{
		if(m_TextureName == 0 || m_CopyFBO[0] != 0 )
			return true;

		SaveGLOriginalSetting();

		if( m_CopyFBO[0] == 0 )
			GLES20.glGenFramebuffers(1, m_CopyFBO, 0);

		// bind the target texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureName);

		if(!bUseCamera) {
			// For a video of 1920x1080 (ratio 1.778) and a destination of 1.0, the first branch
			// gives 1920x1920 (1920 / 1.0 + 0.5, truncated). For 1080x1920 (ratio 0.5625) the
			// second branch gives 1920x1920.
			if (m_frameAspectRatio >= m_destAspectRatio) {
				m_finalFrameWidth = m_VideoWidth;
				m_finalFrameHeight = (int) ((float) m_VideoWidth / m_destAspectRatio + 0.5f);
			} else {
				m_finalFrameWidth = (int) ((float) m_VideoHeight * m_destAspectRatio + 0.5f);
				m_finalFrameHeight = m_VideoHeight;
			}
		}else{
			// Camera frames keep the preview size, so the quad below stays full size.
			m_finalFrameWidth = m_VideoWidth;
			m_finalFrameHeight = m_VideoHeight;
		}

		m_finalFrameAspectRatio = m_finalFrameWidth / (float)m_finalFrameHeight;

		if(!bUseCamera) {
			if (m_frameAspectRatio >= m_destAspectRatio) {
				// In the 1920x1080 case the scale is 1080 / 1920 = 0.5625, so the quad spans y
				// from -0.5625 to 0.5625 and the band outside it stays at the clear colour.
				float scl = m_VideoHeight / (float) m_finalFrameHeight;
				// squareCoords is scaled in place. The early return on a nonzero m_CopyFBO keeps
				// the scaling from compounding on later calls.
				squareCoords[1] = squareCoords[1] * scl;
				squareCoords[3] = squareCoords[3] * scl;
				squareCoords[5] = squareCoords[5] * scl;
				squareCoords[7] = squareCoords[7] * scl;
			} else {
				float scl = m_VideoWidth / (float) m_finalFrameWidth;
				squareCoords[0] = squareCoords[0] * scl;
				squareCoords[2] = squareCoords[2] * scl;
				squareCoords[4] = squareCoords[4] * scl;
				squareCoords[6] = squareCoords[6] * scl;
			}
		}

		AegisLog.d(TAG, "m_frameAspectRatio :"+m_frameAspectRatio);
		AegisLog.d(TAG, "m_destAspectRatio :"+m_destAspectRatio);
		AegisLog.d(TAG, "m_finalFrameWidth :"+m_finalFrameWidth);
		AegisLog.d(TAG, "m_finalFrameHeight :"+m_finalFrameHeight);

		// Now that the size is known, create the vertex buffer.
		setupVertexBuffer();

		// set up the size of the target texture
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_finalFrameWidth, m_finalFrameHeight, 0,GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		checkGlError("glTexImage2D");
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_CopyFBO[0]);
		checkGlError("glBindFramebuffer");
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_TextureName, 0);
		checkGlError("glFramebufferTexture2D");
		// turn off mipmapping
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		RestoreGLOriginalSetting();

		return true;
	}

	/**
	 * Rebuilds the shader program. A factor of exactly 1.0 uses a pass-through shader. Any other
	 * factor multiplies each colour channel and clamps it at 1.0: with 1.5, red 0.4 becomes 0.6
	 * and red 0.8 becomes 1.0. m_ShaderProgram is created only here, so BlitToRealTexture draws
	 * with program 0 until this has been called once.
	 */
	public boolean SetBrightnessFactor(float factor) {
		AegisLog.d(TAG, "in SetBrightnessFactor!!");
		m_BrightnessFactor = factor;

		String fragmentShaderTrumpinBuildingCode =
				"#extension GL_OES_EGL_image_external : require\n"
						+"uniform samplerExternalOES texture;"
						+"varying mediump vec2 texCoordinate;\n"
						+"void main() {\n"
						+"    mediump vec4 Color0;\n"
						+"    Color0 = texture2D(texture, texCoordinate);\n"
						+"    gl_FragColor = vec4(Color0.r, Color0.g, Color0.b, 1.0);\n"
						+"}\n";

		// GLSL needs '.' as the decimal separator, whatever the device locale
		String fragmentShaderTrumpinBuilding =
				"#extension GL_OES_EGL_image_external : require\n"
						+"uniform samplerExternalOES texture;\n"
						+"varying mediump vec2 texCoordinate;\n"
						+"void main() {\n"
						+"    mediump vec4 Color0;\n"
						+"    Color0 = texture2D(texture, texCoordinate);\n"
						+String.format(Locale.US, "    Color0.r *= %f;\n", m_BrightnessFactor)
						+"    if(Color0.r > 1.0) {\n"
						+"        Color0.r = 1.0;\n"
						+"    }\n"
						+String.format(Locale.US, "    Color0.g *= %f;\n", m_BrightnessFactor)
						+"    if(Color0.g > 1.0) {\n"
						+"        Color0.g = 1.0;\n"
						+"    }\n"
						+String.format(Locale.US, "    Color0.b *= %f;\n", m_BrightnessFactor)
						+"    if(Color0.b > 1.0) {\n"
						+"        Color0.b = 1.0;\n"
						+"    }\n"
						+"    gl_FragColor = vec4(Color0.r, Color0.g, Color0.b, 1.0);\n"
						+"}\n";

		// The old program is deleted first. If the new one fails to compile or link,
		// m_ShaderProgram ends up 0.
		if( m_ShaderProgram != 0 ) {
			GLES20.glDeleteProgram(m_ShaderProgram);
		}
		if( m_BrightnessFactor == 1.0f ) {
			m_ShaderProgram = createProgram(vertexShaderCode, fragmentShaderTrumpinBuildingCode);
			AegisLog.d(TAG, "in SetBrightnessFactor!!"+fragmentShaderTrumpinBuildingCode);
		} else {
			m_ShaderProgram = createProgram(vertexShaderCode, fragmentShaderTrumpinBuilding);
			AegisLog.d(TAG, "in SetBrightnessFactor!!"+fragmentShaderTrumpinBuilding);
		}

		return true;
	}

	public boolean SetBrightnessFactor( Map<String, String> parameters )
	{
		String brightnessFactor = null;
		if(parameters.containsKey("brightnessFactor"))
		{
			brightnessFactor = parameters.get("brightnessFactor");
		}

		if( brightnessFactor == null )
			return false;

		// The value is parsed as a float, for example "1.5", and a malformed string throws
		// NumberFormatException.
		float factor = Float.valueOf(brightnessFactor).floatValue();
		return SetBrightnessFactor( factor );
	}

	/**
	 * Sends a "stop" status to native code only while a camera is open, then stops the player and
	 * releases every resource through ReleaseAVPlayerFrameController.
	 */
	public void Stop() {
		if(mCamera != null){
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("status", "stop");
			onAVPlayerCallback(m_NativePtr, parameters);
		}
		m_MediaPlayer.stop();
		ReleaseAVPlayerFrameController();
	}

	public boolean Stop( Map<String, String> parameters )
	{
		Stop();
		return true;
	}

	/**
	 * Switches on analysis only from the plain camera type, by arming the buffered callback with
	 * mBuffer. It also returns true when an analysis type is already set, and leaves that type
	 * unchanged.
	 */
	public boolean UseCVMode(Map<String, String> parameters){
		if(bUseCamera && (mCamera != null)){
			if(m_CameraType == AV_FRAME_PLAYER_CAMERA_TYPE){
				m_CameraType = AV_FRAME_PLAYER_OPENCV_CAMERA_TYPE;

				mCamera.addCallbackBuffer(mBuffer);
				mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Acts only when analysis of this type is running, and switches back to plain preview.
	 */
	public boolean StopCVMode(Map<String, String> parameters)
	{
		if(bUseCamera && (mCamera != null) && (m_CameraType == AV_FRAME_PLAYER_OPENCV_CAMERA_TYPE)){
			m_CameraType = AV_FRAME_PLAYER_CAMERA_TYPE;
			// Holding cameraLock waits out a running analysis. That analysis re-arms the buffered
			// callback as it ends, and the setPreviewCallback(null) below clears it again.
			synchronized(cameraLock) {
				if (m_PreviewDataTask != null)
					m_PreviewDataTask.cancel(true);
				// A cancelled analysis never clears the flag itself.
				mCVProcessInProgress = false;
			}
			m_PreviewDataTask = null;
			// Removes whichever preview callback is set, including one a finishing analysis just
			// set again.
			mCamera.setPreviewCallback(null);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Same as UseCVMode, except that it selects the AR analyser.
	 */
	public boolean UseARMode(Map<String, String> parameters){
		if(bUseCamera && (mCamera != null)){
			if(m_CameraType == AV_FRAME_PLAYER_CAMERA_TYPE){
				m_CameraType = AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE;

				mCamera.addCallbackBuffer(mBuffer);
				mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Mirrors StopCVMode for the AR analysis type.
	 */
	public boolean StopARMode(Map<String, String> parameters){
		AegisLog.d(TAG, "StopARMode");
		if(bUseCamera && (mCamera != null) && (m_CameraType == AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE)){
			m_CameraType = AV_FRAME_PLAYER_CAMERA_TYPE;
			synchronized(cameraLock) {
				if (m_PreviewDataTask != null)
					m_PreviewDataTask.cancel(true);
				// A cancelled analysis never clears the flag itself.
				mCVProcessInProgress = false;
			}
			m_PreviewDataTask = null;
			mCamera.setPreviewCallback(null);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Reports whether the source chosen by SetupPlaybackUrl exists: the camera in camera mode,
	 * otherwise the player.
	 */
	public boolean GetCreateResult(Map<String, String> parameters )
	{
		if(bUseCamera){
			return (mCamera != null);
		}else{
			return (m_MediaPlayer != null);
		}
	}

	/**
	 * "front" selects the front camera and any other value selects the back one. It only works in
	 * plain camera mode. When the requested facing is already open it returns true without
	 * reopening; otherwise it releases the camera and opens the other one with that facing's
	 * requested size and frame rate.
	 */
	public boolean ChangeCameraMode(Map<String, String> parameters){
		String mode = null;
		if(parameters.containsKey("mode"))
			mode = parameters.get("mode");

		boolean targetCameraIsBack = (mode.equals("front"))?false:true;
		if(!bUseCamera || (mCamera == null) || (m_CameraType != AV_FRAME_PLAYER_CAMERA_TYPE))
			return false;

		if(m_CameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK && targetCameraIsBack)
			return true;
		else if(m_CameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT && !targetCameraIsBack)
			return true;

		releaseCamera();
		initializeCamera(targetCameraIsBack);

		return true;
	}

	/**
	 * Wraps execActionInternal in a map: {"result":"success"} when the action returned true,
	 * {"result":"error"} otherwise or when there is no activity.
	 */
	public Map<String, String> execAction(Map<String, String> parameters)
	{
		Map<String, String> result = new HashMap<String, String>();
		result.put("result", "error");

		if(TDPKitHelper.getActivity() == null)
			return result;

		boolean status = execActionInternal(parameters);
		if(status) {
			result.put("result", "success");
		}
		return result;
	}

	/**
	 * The error map is returned only when there is no activity. Otherwise the map comes from
	 * execActionInternalEx, and it is empty for an unknown action.
	 */
	public Map<String, String> execActionHasResult(Map<String, String> parameters)
	{
		Map<String, String> result = new HashMap<String, String>();
		result.put("result", "error");

		if(TDPKitHelper.getActivity() == null)
			return result;

		return execActionInternalEx(parameters);
	}

	// Surface Feedback
	public void UpdateSurface()
	{
		int drawFrame = 0;
		synchronized(this){
			if( m_AvFrameAvailable )
			{
				if( m_SurfaceTexture != null ) {
					m_SurfaceTexture.updateTexImage();
					m_SurfaceTexture.getTransformMatrix(mSTMatrix);
					if (bUseCamera || (m_MediaPlayer.isPlayerPlaying() &&(m_updateFrame > m_pauseFrame))) {
						m_pauseFrame = -1;
						drawFrame = 1;
					}
				}
				m_AvFrameAvailable = false;
			}
		}
		if(drawFrame == 1) {
			BlitToRealTexture();
		}
	}

	/**
	 * GL can hold several error flags, so it keeps reading until glGetError returns 0 and logs
	 * each one.
	 */
	public void checkGlError(String op) {
		for (int error; (error = GLES20.glGetError()) != 0; ) {
			AegisLog.d(TAG, "SurfaceTest " + op + ": glError " + GLUtils.getEGLErrorString(error));
		}
	}

	/**
	 * Records the state that the copy pass changes, so the caller's rendering continues as before.
	 */
	private void SaveGLOriginalSetting() {
		GLES20.glGetBooleanv(GLES20.GL_CULL_FACE, m_PreviousCullFace, 0);
		GLES20.glGetBooleanv(GLES20.GL_DEPTH_WRITEMASK, m_PreviousDepthMask, 0);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_PreviousFBO, 0);
		GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, m_PreviousRenderBuffer,0);
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, m_PreviousProgram, 0);
	}

	/**
	 * Culling is only turned back on when it had been on, because BlitToRealTexture is what turns
	 * it off. The viewport is not restored here, so BlitToRealTexture resets it itself.
	 */
	private void RestoreGLOriginalSetting() {
		if (m_PreviousCullFace[0])
			GLES20.glEnable(GLES20.GL_CULL_FACE);

		GLES20.glDepthMask(m_PreviousDepthMask[0]);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_PreviousFBO[0]);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, m_PreviousRenderBuffer[0]);
		GLES20.glUseProgram(m_PreviousProgram[0]);
	}

	/**
	 * The camera is released entirely, and onResume opens it again with the same facing. The
	 * player is paused with -1, which is passed as the pause position.
	 */
	public void onPause(){
		if(bUseCamera)
			releaseCamera();
		if( m_MediaPlayer != null ) {
			m_MediaPlayer.pause(-1);
		}
	}

	public void onResume(){
		if(bUseCamera)
			initializeCamera(m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT?false:true);
		if( m_MediaPlayer != null ) {
			m_MediaPlayer.resume();
		}
	}

	/**
	 * Calls CreateCopyTexture first, so the framebuffer and vertex buffer exist. It then clears
	 * the client texture to black, draws the OES frame over the letterboxed quad as a four-vertex
	 * triangle strip (two triangles), and resets the viewport to the renderer's surface size.
	 */
	private void BlitToRealTexture() {
		CreateCopyTexture();

		SaveGLOriginalSetting();

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_CopyFBO[0]);
		GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_TextureName, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureName);
		checkGlError("glFramebufferTexture2D");

		// turn off mipmapping
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glDepthMask(false);
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		// The clear to opaque black fills the letterbox bands outside the scaled quad.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glViewport(0, 0, m_finalFrameWidth, m_finalFrameHeight);

		GLES20.glUseProgram(m_ShaderProgram);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_TextureOES[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		int positionHandle = 0;
		int textureUniformHandle = 0;
		int textureCoordinateHandle = 0;
		int textureTransformUniformHandle = 0;

		textureUniformHandle = GLES20.glGetUniformLocation(m_ShaderProgram, "texture");
		textureCoordinateHandle = GLES20.glGetAttribLocation(m_ShaderProgram, "vTexCoordinate");
		positionHandle = GLES20.glGetAttribLocation(m_ShaderProgram, "vPosition");
		textureTransformUniformHandle = GLES20.glGetUniformLocation(m_ShaderProgram, "textureTransform");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer); // Prepare the triangle coordinate data
		GLES20.glUniform1i(textureUniformHandle, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_ShaderProgram, "textureTransform"), 1, false, mSTMatrix, 0);

		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

		// Camera frames need a different mapping per display rotation and facing. ROTATION_180 and
		// ROTATION_270 share the landscape-left buffers.
		FloatBuffer sourceTextureBuffer;
		if(bUseCamera){
			Display display = TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay();
			switch (display.getRotation()) {
				case Surface.ROTATION_0:
					sourceTextureBuffer = (m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK)? textureBufferCameraPortrait:textureBufferFrontCameraPortrait;
					break;
				case Surface.ROTATION_90:
					sourceTextureBuffer = (m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK)? textureBufferCameraLandscapeLeftRotateToLandscapeRight:textureBufferFrontCameraLandscapeLeftRotateToLandscapeRight;
					break;
				case Surface.ROTATION_180:
					sourceTextureBuffer = (m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK)? textureBufferCameraLandscapeLeft:textureBufferFrontCameraLandscapeLeft;
					break;
				case Surface.ROTATION_270:
					sourceTextureBuffer = (m_CameraFacing==Camera.CameraInfo.CAMERA_FACING_BACK)? textureBufferCameraLandscapeLeft:textureBufferFrontCameraLandscapeLeft;
					break;
				default:
					sourceTextureBuffer = textureBufferCameraLandscapeLeft;
					break;
			}
		}else{
			sourceTextureBuffer = textureBuffer;
		}

		GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, sourceTextureBuffer);
		GLES20.glUniformMatrix4fv(textureTransformUniformHandle, 1, false, mSTMatrix, 0);

		// Draw the triangles
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(textureCoordinateHandle);

		RestoreGLOriginalSetting();

		// Set back the view port
		GLES20.glViewport(0, 0, TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().GetSurfaceWidth(), TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().GetSurfaceHeight());
	}

	/**
	 * Returns 0 when either shader fails to compile or the link fails. On success the program
	 * holds both shaders.
	 */
	private int createProgram(String vertexShader, String fragmentShader)
	{
		int vertshader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		if(vertshader==0) return 0;

		int fragshader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		if(fragshader == 0) return 0;

		int program = GLES20.glCreateProgram();
		int [] linked = new int[1];

		if(program != 0)
		{
			GLES20.glAttachShader(program, vertshader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragshader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			// Flagged for deletion, the shaders go with the program.
			GLES20.glDeleteShader(vertshader);
			GLES20.glDeleteShader(fragshader);
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked,0);
			// A successful link reports GL_TRUE, which is 1.
			if(linked[0] != 1)
			{
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}

		return program;
	}

	/**
	 * Also derives the source aspect ratio, for example 1280x720 gives 1.7778.
	 */
	public void SetVideoSize(int width, int height)
	{
		m_VideoWidth = width;
		m_VideoHeight = height;
		m_frameAspectRatio = m_VideoWidth / (float)m_VideoHeight;
	}

	/**
	 * GL reads vertex data from direct buffers in native byte order. The 8 floats take 32 bytes.
	 */
	private void setupVertexBuffer() {
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4); // (# of coordinate values * 4 bytes per float)
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(squareCoords);
		vertexBuffer.position(0);
	}

	private void setupTextureBuffer() {
		ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBuffer = texturebb.asFloatBuffer();
		textureBuffer.put(textureCoords);
		textureBuffer.position(0);
	}

	/**
	 * Builds the four landscape buffers, for both facings, with and without the turn to landscape
	 * right.
	 */
	private void setupTextureBufferCameraLandscapeLeft() {
		ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoordsCameraLandscapeLeft.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferCameraLandscapeLeft = texturebb.asFloatBuffer();
		textureBufferCameraLandscapeLeft.put(textureCoordsCameraLandscapeLeft);
		textureBufferCameraLandscapeLeft.position(0);
		texturebb = ByteBuffer.allocateDirect(textureCoordsFrontCameraLandscapeLeft.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferFrontCameraLandscapeLeft = texturebb.asFloatBuffer();
		textureBufferFrontCameraLandscapeLeft.put(textureCoordsFrontCameraLandscapeLeft);
		textureBufferFrontCameraLandscapeLeft.position(0);
		texturebb = ByteBuffer.allocateDirect(textureCoordsCameraLandscapeLeftRotateToLandscapeRight.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferCameraLandscapeLeftRotateToLandscapeRight = texturebb.asFloatBuffer();
		textureBufferCameraLandscapeLeftRotateToLandscapeRight.put(textureCoordsCameraLandscapeLeftRotateToLandscapeRight);
		textureBufferCameraLandscapeLeftRotateToLandscapeRight.position(0);
		texturebb = ByteBuffer.allocateDirect(textureCoordsFrontCameraLandscapeLeftRotateToLandscapeRight.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferFrontCameraLandscapeLeftRotateToLandscapeRight = texturebb.asFloatBuffer();
		textureBufferFrontCameraLandscapeLeftRotateToLandscapeRight.put(textureCoordsFrontCameraLandscapeLeftRotateToLandscapeRight);
		textureBufferFrontCameraLandscapeLeftRotateToLandscapeRight.position(0);
	}

	/**
	 * Builds the two portrait buffers, for the back and the front camera.
	 */
	private void setupTextureBufferCameraLandscapeRight() {
		ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoordsCameraPortrait.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferCameraPortrait = texturebb.asFloatBuffer();
		textureBufferCameraPortrait.put(textureCoordsCameraPortrait);
		textureBufferCameraPortrait.position(0);
		texturebb = ByteBuffer.allocateDirect(textureCoordsFrontCameraPortrait.length * 4); // (# of coordinate values * 4 bytes per float)
		texturebb.order(ByteOrder.nativeOrder());
		textureBufferFrontCameraPortrait = texturebb.asFloatBuffer();
		textureBufferFrontCameraPortrait.put(textureCoordsFrontCameraPortrait);
		textureBufferFrontCameraPortrait.position(0);
	}

	/**
	 * Dispatches on the "action" string and returns false for a missing or unknown action. Pause
	 * and resume are refused in camera mode.
	 */
	private boolean execActionInternal(Map<String, String> parameters){
		String action = null;
		if(parameters.containsKey("action"))
			action = parameters.get("action");

		if(action == null)	return false;
		boolean bResult = false;
		if(action.equals("SetupPlaybackUrl")){
			bResult = SetupPlaybackUrl(parameters);
		}else if(action.equals("SetClientTextureToPlayer") ){
			bResult = SetClientTextureToPlayer(parameters);
		}else if(action.equals("Stop")){
			bResult = Stop(parameters);
		}else if(action.equals("SetDestinationAspectRatio")) {
			bResult = SetDestinationAspectRatio(parameters);
		}else if(action.equals("UseCVMode")){
			bResult = UseCVMode(parameters);
		}else if(action.equals("StopCVMode")){
			bResult = StopCVMode(parameters);
		}else if(action.equals("GetCreateResult")){
			bResult = GetCreateResult(parameters);
		}else if(action.equals("ChangeCameraMode")){
			bResult = ChangeCameraMode(parameters);
		}else if(action.equals("SetBrightnessFactor")){
			bResult = SetBrightnessFactor(parameters);
		}else if(action.equals("UseARMode")){
			bResult = UseARMode(parameters);
		}else if(action.equals("StopARMode")){
			bResult = StopARMode(parameters);
		}else if(action.equals("PausePlayer")){
			if (bUseCamera || (m_MediaPlayer == null)) {
				return bResult;
			}
			// Passes the last pause position, which is -1 once a frame has been drawn after it.
			m_MediaPlayer.pause(m_pauseFrame);
			bResult = true;
		}else if(action.equals("ResumePlayer")){
			if (bUseCamera || (m_MediaPlayer == null)) {
				return bResult;
			}
			m_MediaPlayer.resume();
			bResult = true;
		}else if(action.equals("PlayerStopAtFirstFrame")){
			String sig = parameters.get("value");
			// Only "yes" arms the stop; any other value leaves the previous setting as it was.
			if (sig.equals("yes")) {
				m_bStopAtFirstFrame = true;
			}
			bResult = true;
		}else if(action.equals("PlayerStopAtGiveFrame")){
			String sig = parameters.get("value");
			// The value is in whole seconds, for example "3" gives 3000 ms.
			m_stopFrameNum = Integer.parseInt(sig) * 1000;
			m_bStopAtGivenFrame = true;
			bResult = true;
		}else if(action.equals("PlayerStartAtGiveFrame")){
			String sig = parameters.get("value");
			// The start position also serves as the target of the first-frame stop in
			// processFrameCallback. With it unset at -1, that stop fires on the first frame.
			m_startFrameNum = Integer.parseInt(sig) * 1000;
			if (m_MediaPlayer != null) {
				m_MediaPlayer.setStartFrame(m_startFrameNum);
			}
			bResult = true;
		}else if(action.equals("PlayerMute")){
			String sig = parameters.get("value");
			boolean mute = sig.equals("yes");
			if (m_MediaPlayer != null) {
				m_MediaPlayer.mutePlayer(mute);
			}
			bResult = true;
		}else if(action.equals("NotifyFrames")){
			String sig = parameters.get("value");
			m_notifyFrames.clear();
			// Takes comma-separated whole seconds: "1,4,9" gives [1000, 4000, 9000].
			// processFrameCallback walks the list in the order given.
			String[] timeTokens = sig.split(",");
			for (int i=0; i<timeTokens.length; i++) {
				int nextFrame = Integer.parseInt(timeTokens[i]) * 1000;
				m_notifyFrames.add(nextFrame);
			}
			// The first entry becomes the marker waited for, replacing any earlier list.
			m_nextNotifyFrame = m_notifyFrames.get(0);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Answers only "GetOrientation". Any other action gets an empty map.
	 */
	private Map<String, String> execActionInternalEx(Map<String, String> parameters)
	{
		Map<String, String> result = new HashMap<String, String>();
		String action = null;
		if(parameters.containsKey("action"))
			action = parameters.get("action");

		if(action == null)	return result;
		if(action.equals("GetOrientation"))	{
			result = GetOrientation( parameters );
		}
		return result;
	}

	/**
	 * Stops camera preview, and releases the camera to the system.
	 */
	private void releaseCamera()
	{
		// Sets mCamera to null under the lock, so a task that starts afterwards finds no camera
		// and returns.
		if (mCamera != null){
			// Taking cameraLock makes the release wait for a running analysis, which would otherwise
			// hand its buffer back to a released camera.
			synchronized(cameraLock) {
				if (m_PreviewDataTask != null)
					m_PreviewDataTask.cancel(true);

				m_PreviewDataTask = null;
				mCVProcessInProgress = false;

				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * Does nothing if a camera is already open, and rethrows any failure to open as a
	 * RuntimeException. If an analysis type is still set, it arms the buffered callback again, so
	 * analysis continues after onResume. The preview goes to m_SurfaceTexture, so frames reach
	 * onFrameAvailable.
	 */
	private void initializeCamera(boolean backCamera){
		if (mCamera != null)
			return;

		try {
			if(backCamera){
				openCamera(REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT, REQ_CAMERA_FPS, backCamera);	// updates mCameraPreviewWidth/Height
			}else{
				openCamera(REQ_FRONT_CAMERA_WIDTH, REQ_FRONT_CAMERA_HEIGHT, REQ_FRONT_CAMERA_FPS, backCamera);	// updates mCameraPreviewWidth/Height
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (m_CameraType == AV_FRAME_PLAYER_OPENCV_CAMERA_TYPE || m_CameraType == AV_FRAME_PLAYER_OPENCV_AR_CAMERA_TYPE) {
			mCamera.addCallbackBuffer(mBuffer);
			mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
		}

		// Set the preview texture
		try {
			mCamera.setPreviewTexture(m_SurfaceTexture);
			mCamera.startPreview();
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Opens the first camera with the requested facing, or the default camera otherwise, and
	 * configures its size, frame rate, display orientation and focus. It then records the preview
	 * size through SetVideoSize and sizes mBuffer for one preview frame.
	 */
	private void openCamera(int desiredWidth, int desiredHeight, int desiredFps, boolean backCamera) {
		if (mCamera != null) {
			throw new RuntimeException("camera already initialized");
		}

		Log.d(TAG, "openCamera "+desiredWidth+" "+desiredHeight+" "+desiredFps+" "+backCamera );

		Camera.CameraInfo info = new Camera.CameraInfo();

		// Try to find a camera facing the requested direction.
		int numCameras = Camera.getNumberOfCameras();
		int targetFacing = (backCamera)?Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT;

		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == targetFacing) {
				mCamera = Camera.open(i);
				break;
			}
		}
		// No camera with the requested facing was found, so the default camera is opened.
		// Camera.open() returns null when there is no back-facing camera. m_CameraFacing is still
		// set to the requested facing below.
		if (mCamera == null) {
			Log.d(TAG, "No front-facing camera found; opening default");
			mCamera = Camera.open();    // opens first back-facing camera
		}
		if (mCamera == null) {
			Log.d(TAG, "unable to open camera");
			throw new RuntimeException("Unable to open camera");
		}

		m_CameraFacing = targetFacing;

		Camera.Parameters parameters = mCamera.getParameters();

		CameraUtils.choosePreviewSize(parameters, desiredWidth, desiredHeight);

		// Give the camera a hint that we're recording video.
		parameters.setRecordingHint(true);

		// The frame rate is given in thousandths, so 30 fps becomes 30000.
		CameraUtils.chooseFixedPreviewFps(parameters, desiredFps * 1000);

		int degrees = 0;
		switch (TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		int result;
		// For a front camera with sensor orientation 270 at rotation 0: (270 + 0) % 360 = 270,
		// then (360 - 270) % 360 = 90. For a back camera with orientation 90 at rotation 90: (90 -
		// 90 + 360) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		Log.i(TAG,"degrees : "+degrees);
		Log.i(TAG, "setDisplayOrientation : " + result);
		mCamera.setDisplayOrientation(result);

		// A camera without continuous video focus would refuse all the parameters.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

		try {
			// A failure here is only logged. The size and frame rate below are read from this
			// local Parameters object, which holds the values chosen above.
			mCamera.setParameters(parameters);
		}catch(Exception e){
			e.printStackTrace();
		}

		int[] fpsRange = new int[2];
		Camera.Size previewSize = parameters.getPreviewSize();
		parameters.getPreviewFpsRange(fpsRange);
		String previewFacts = previewSize.width + "x" + previewSize.height;
		if (fpsRange[0] == fpsRange[1]) {
			previewFacts += " @" + (fpsRange[0] / 1000.0) + "fps";
		} else {
			previewFacts += " @[" + (fpsRange[0] / 1000.0) +
					" - " + (fpsRange[1] / 1000.0) + "] fps";
		}
		Log.i(TAG, "Camera config: " + previewFacts);
		mCameraPreviewWidth = previewSize.width;
		mCameraPreviewHeight = previewSize.height;
		Log.i(TAG,"SetVideoSize.Width : "+mCameraPreviewWidth);
		Log.i(TAG,"SetVideoSize.Height : "+mCameraPreviewHeight);
		SetVideoSize(mCameraPreviewWidth, mCameraPreviewHeight);

		// Bytes for one frame are width times height times bits per pixel, divided by 8. At
		// 1280x720 with 12 bits per pixel that is 921600 * 12 / 8 = 1382400 bytes.
		int bufferSize = parameters.getPreviewSize().width * parameters.getPreviewSize().height;
		Log.i(TAG,"byte size : "+bufferSize);
		bufferSize = bufferSize * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
		bufferSize =  bufferSize / 8;
		Log.i(TAG,"final byte size : "+bufferSize);
		Log.i(TAG,"ImageFormat.getBitsPerPixel : "+ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()));
		mBuffer = new byte[bufferSize];

		imageFormat = parameters.getPreviewFormat();

		AegisLog.d(TAG, "imageFormat " + imageFormat);

	}

	/**
	 * Forwards player status maps to native code, but not in camera mode.
	 */
	public void onAVPlayerFramePlayerCallback(HashMap<String, String> parameters)
	{
		if(!bUseCamera)
			onAVPlayerCallback(m_NativePtr, parameters);
	}

}
