/*
 * Holds process-wide settings and input routing for the TDPKit view through a lazily created
 * singleton. A TDPKitView calls onApplicationCreate and setTDPKitView while it is built. After
 * that, back, key, gamepad and focus calls from the host activity become events posted to that
 * view's AegisGLView. Path getters fall back to directories under the stored Context when no path
 * was set, so they return null until onApplicationCreate has run. Custom URLs are parsed into
 * mLaunchParams, and command strings travel between host and kit as package-scoped broadcasts,
 * with incoming ones handed to a registered TDPPagesListener.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.sso.SocialSecretBase;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TDPKitManager {
	private static final String TAG = "TDPKit_TDPKitManager";
	/**
	 * Created on the first getInstance call and never reset afterwards.
	 */
	private static TDPKitManager _instance;

	/**
	 * Application context set by onApplicationCreate; the path getters, send, receiver
	 * registration and importData all depend on it.
	 */
	private Context _context;
	private Intent  newIntent = null;
	
	private String mConfigPath = null;
	private String mDocumentPath = null;
	private String mCachePath = null;
	private String mStrExternalCachePath = null;
	private boolean mEnableFinish = false;
	private boolean mEnableSplashScreen = false;
	private String mStrApiKey = null;
	private int nDefaultOrientation = 6;
	private boolean bWindowMode = false;

	private TDPKitView mTDPKitView;

	/**
	 * Synchronized so two threads calling at once cannot each create their own instance.
	 */
	public synchronized static TDPKitManager getInstance(){
		if (null == _instance)
		{
			_instance = new TDPKitManager();
		}
		return _instance;
	}
	
	/**
	 * Must run before the path getters, send, importData or receiver registration can use the
	 * context; TDPKitView.internalInit calls it with the application context.
	 */
	public void onApplicationCreate(Context context)
	{
		_context = context;
		CBeaconHelper.getInstance().init(_context);
	}
	
	public void setTDPKitView(TDPKitView mTDPKitView) {
		this.mTDPKitView = mTDPKitView;
	}
	
	public TDPKitView getTDPKitView()
	{
		return this.mTDPKitView;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TDPKitHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A visible soft keyboard takes the back press first. Only when none is shown is a Back event
	 * posted to the GL view, which requires setTDPKitView to have been called.
	 */
	public void onBackPressed(){

		if(TDPKitHelper.GetMediaManager().isKeyboardShowing()){
	
			TDPKitHelper.GetMediaManager().closeKeyboard();
		}
		else {
			AegisBackEvent event = new AegisBackEvent();
			event.type = 14;
			event.eventName = "Back";
			getTDPKitView().getAegisGLView().PostEvent(event);
		}
	}

	/**
	 * Null or empty input keeps any earlier value. A stored path always ends in '/', e.g.
	 * "/sdcard/cfg" becomes "/sdcard/cfg/", so file names can be appended directly; the other path
	 * setters follow the same rule.
	 */
	public void setConfigPath(String configPath) {
		if (configPath == null || configPath.length() == 0) {
			return;
		} else {
			this.mConfigPath = configPath;
			if (this.mConfigPath.charAt(this.mConfigPath.length() - 1) != '/') {
				this.mConfigPath += "/";
			}
		}
	}

	/**
	 * Without a set path, falls back to the app files directory plus "/data/", or to null when no
	 * context exists yet.
	 */
	public String getConfigPath() {
		if (this.mConfigPath != null) {
			return this.mConfigPath;
		} else {
			if (_context != null) {
				return _context.getFilesDir().toString() + "/data/";
			} else {
				return null;
			}
		}
	}

	public void setDocumentPath(String documentPath) {
		if (documentPath == null || documentPath.length() == 0) {
			return;
		} else {
			this.mDocumentPath = documentPath;
			if (this.mDocumentPath.charAt(this.mDocumentPath.length() - 1) != '/') {
				this.mDocumentPath += "/";
			}
		}
	}

	/**
	 * Default is the app files directory plus "/Document/", or null before a context is set.
	 */
	public String getDocumentPath() {
		if (this.mDocumentPath != null) {
			return this.mDocumentPath;
		} else {
			if (_context != null) {
				return _context.getFilesDir().toString() + "/Document/";
			} else {
				return null;
			}
		}
	}

	public void setCachePath(String cachePath) {
		if (cachePath == null || cachePath.length() == 0) {
			return;
		} else {
			this.mCachePath = cachePath;
			if (this.mCachePath.charAt(this.mCachePath.length() - 1) != '/') {
				this.mCachePath += "/";
			}
		}
	}

	/**
	 * Default is the app cache directory with a trailing '/', or null before a context is set.
	 */
	public String getCachePath() {
		if (this.mCachePath != null) {
			return this.mCachePath;
		} else {
			if (_context != null) {
				return _context.getCacheDir().toString() + "/";
			} else {
				return null;
			}
		}
	}

	public void setExternalCachePath(String cachePath) {
		if (cachePath == null || cachePath.length() == 0) {
			return;
		} else {
			this.mStrExternalCachePath = cachePath;
			if (this.mStrExternalCachePath.charAt(this.mStrExternalCachePath.length() - 1) != '/') {
				this.mStrExternalCachePath += "/";
			}
		}
	}

	/**
	 * Unlike the other getters, the derived fallback is stored in mStrExternalCachePath, so the
	 * lookup runs once and later calls return the same string. When the system reports no external
	 * cache directory, it builds Android/data/<package> under external storage and creates that
	 * last directory with mkdir, which does not create missing parents.
	 */
	public String getExternalCachePath() {
		if (this.mStrExternalCachePath != null) {
			return this.mStrExternalCachePath;
		} else {
			if (_context != null) {

				if (_context.getExternalCacheDir() != null) {
					this.mStrExternalCachePath = _context.getExternalCacheDir().toString() + "/";
				} else {
					File root = Environment.getExternalStorageDirectory();
					File cacheDir = new File(root, "Android/data/" + _context.getPackageName());
					if (!cacheDir.exists()) {
						cacheDir.mkdir();
					}
					this.mStrExternalCachePath = cacheDir.toString() + "/";
				}
				return this.mStrExternalCachePath;
			} else {
				return null;
			}
		}
	}
	
	public void setEnableFinish(boolean bEnable) {
		this.mEnableFinish = bEnable;
	}

	public boolean getEnableFinish() {
		return this.mEnableFinish;
	}

	public void setEnableSplashScreen(boolean bEnable) {
		this.mEnableSplashScreen = bEnable;
	}

	public boolean getEnableSplashScreen() {
		return this.mEnableSplashScreen;
	}

	/**
	 * Null or empty keys are ignored, and getApiKey returns "" rather than null when none was set.
	 */
	public void setApiKey(String strApiKey) {
		if (strApiKey == null || strApiKey.length() == 0) {
			return;
		} else {
			this.mStrApiKey = strApiKey;
		}
	}

	public String getApiKey() {
		if (this.mStrApiKey != null) {
			return this.mStrApiKey;
		} else {
			return "";
		}
	}

	public void setNewIntent(Intent intent) {
		newIntent = intent;
	}

	public Intent getNewIntent() {
		return this.newIntent;
	}

	public void setDefaultOrientation(int nOrientation) {
		this.nDefaultOrientation = nOrientation;
	}

	public int getDefaultOrientation() {
		return this.nDefaultOrientation;
	}

	public void setWindowMode(boolean bWindowMode) {
		this.bWindowMode = bWindowMode;
	}

	public boolean getWindowMode() {
		return this.bWindowMode;
	}
	
	private boolean allowAutoRotate = true;
	
	/**
	 * Window mode is kept as the inverse of auto-rotate: allowing rotation turns window mode off,
	 * and forbidding it turns window mode on. A later setWindowMode call can change window mode
	 * alone.
	 */
	public void setAllowAutoRotate(boolean allow)
	{
		allowAutoRotate = allow;
		setWindowMode(!allow);
	}
	
	public boolean getAllowAutoRotate()
	{
		return allowAutoRotate;
	}
	
	/**
	 * Null is ignored, so an earlier secret stays in CSocialSecretKeeper.
	 */
	public void setSocialApiKey(SocialSecretBase secret)
	{
				
		if (secret != null)
			CSocialSecretKeeper.setSocialApiKey(secret);		
	}
	
	/**
	 * Replaced as a whole map by each openUrl call, so only the latest request's "type" and
	 * "filepath" entries are kept.
	 */
	public Map<String, String> mLaunchParams = new HashMap<String, String>();
	
	/**
	 * Only records the request and opens nothing itself: "type" is always "iqo" and "filepath" is
	 * the given string, even for paths that came through the tdp scheme in importData.
	 */
	public void openUrl(String filePath)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "iqo" );
		params.put("filepath", filePath);
		AegisLog.d( TAG, "openScreen filePath :"+filePath);
		
		mLaunchParams = params;
	}
	
	/**
	 * Null is ignored; any other string goes through Uri.parse and importData, which drops unknown
	 * schemes.
	 */
	public void openCustomUrl(String url) {
		if (url == null)
			return;
		importData(Uri.parse(url));
	}
	
	/**
	 * Gamepad handling runs first, so D-pad, face and fire keys are consumed before the back
	 * check. Back is acted on only for its first press and then returns true; auto-repeated back
	 * events return false and are left to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onGamePadKeyDown(keyCode, event)) {
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (TDPKitHelper.GetMediaManager().isKeyboardShowing()) {
				TDPKitHelper.GetMediaManager().closeKeyboard();
			} else {
				AegisBackEvent backEvent = new AegisBackEvent();
				backEvent.type = 14;
				backEvent.eventName = "Back";
				getTDPKitView().getAegisGLView().PostEvent(backEvent);
			}
			return true;
		}
		else
			return false;
	}
	
	/* About GamePad support start */
	private static final int DPAD_STATE_LEFT = 0x00000001;
	/**
	 * Each control owns one bit of mDPadState, so several can be held together, e.g. left plus A
	 * gives 0x11.
	 */
	private static final int DPAD_STATE_RIGHT = 0x00000002;
	private static final int DPAD_STATE_UP = 0x00000004;
	private static final int DPAD_STATE_DOWN = 0x00000008;
	private static final int DPAD_STATE_A = 0x00000010;
	private static final int DPAD_STATE_B = 0x00000020;
	private static final int DPAD_STATE_X = 0x00000040;
	private static final int DPAD_STATE_Y = 0x00000080;
  

	/**
	 * Bit set of the D-pad directions and face buttons currently held; while it is nonzero,
	 * onGenericMotionEvent ignores stick input.
	 */
	private int mDPadState = 0;

	/**
	 * Only first presses count; an auto-repeat returns false so onKeyDown goes on to its back
	 * check. A mapped key sets its bit and posts a key-down event, other fire keys are consumed
	 * without any event, and every other key returns false.
	 */
	private boolean onGamePadKeyDown( int keyCode, KeyEvent event )
	{
		int newDPadState = -1;

		if ( event.getRepeatCount() == 0 )
		{
			switch ( keyCode )
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					newDPadState = mDPadState | DPAD_STATE_LEFT;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					newDPadState = mDPadState | DPAD_STATE_RIGHT;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					newDPadState = mDPadState | DPAD_STATE_UP;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					newDPadState = mDPadState | DPAD_STATE_DOWN;
					break;
				case KeyEvent.KEYCODE_BUTTON_A:
					newDPadState = mDPadState | DPAD_STATE_A;
					break;
				case KeyEvent.KEYCODE_BUTTON_B:
					newDPadState = mDPadState | DPAD_STATE_B;
					break;
				case KeyEvent.KEYCODE_BUTTON_X:
					newDPadState = mDPadState | DPAD_STATE_X;
					break;
				case KeyEvent.KEYCODE_BUTTON_Y:
					newDPadState = mDPadState | DPAD_STATE_Y;
					break;
				default:
					if ( isFireKey( keyCode ) )
					{
						return true;
					}
					else
						return false;
			}

			mDPadState = newDPadState;
			this.fireGamePadKeyEvent( keyCode, true );

			return true;
		}

		return false;
	}

	/**
	 * Any gamepad button, the D-pad centre or space counts as fire; the mapped buttons are matched
	 * by the switch before this is reached.
	 */
	private static boolean isFireKey( int keyCode )
	{
		return KeyEvent.isGamepadButton(keyCode) ||
				keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_SPACE;
	}

	/**
	 * Mirrors onGamePadKeyDown but without a repeat check: the key's bit is cleared, e.g. state
	 * 0x11 with A released becomes 0x01, and a key-up event is posted. Unmapped fire keys are
	 * consumed silently; any other key, back included, returns false.
	 */
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		int newDPadState = -1;

		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				newDPadState = mDPadState & ~DPAD_STATE_LEFT;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				newDPadState = mDPadState & ~DPAD_STATE_RIGHT;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				newDPadState = mDPadState & ~DPAD_STATE_UP;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				newDPadState = mDPadState & ~DPAD_STATE_DOWN;
				break;
			case KeyEvent.KEYCODE_BUTTON_A:
				newDPadState = mDPadState & ~DPAD_STATE_A;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				newDPadState = mDPadState & ~DPAD_STATE_B;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				newDPadState = mDPadState & ~DPAD_STATE_X;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				newDPadState = mDPadState & ~DPAD_STATE_Y;
				break;
			default:
				if ( isFireKey( keyCode ) )
				{
					return true;
				}
				else
					return false;
		}

		mDPadState = newDPadState;
		this.fireGamePadKeyEvent( keyCode, false );

		return true;
	}
	
	/**
	 * Reads the current sample when historyPos is negative, otherwise the batched sample at that
	 * index. Readings inside the device's flat zone count as centred, e.g. with flat 0.1 a value
	 * of 0.05 gives 0; an axis the device lacks also gives 0.
	 */
	private static float getCenteredAxis(MotionEvent event,
            InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis):
                            event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

	/**
	 * Replays each batched historical sample oldest first, then the current one with -1, so every
	 * movement in the event reaches the GL view in order. Returns true whether or not a button was
	 * held.
	 */
	public boolean onGenericMotionEvent( MotionEvent event )
	{
		if ( mDPadState == 0 )
		{
            final int historySize = event.getHistorySize();

            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }

            processJoystickInput(event, -1);
		}

		return true;
	}
	
	/**
	 * For each direction the first nonzero of left stick, hat and second stick wins, e.g. an idle
	 * left stick with the hat pushed right takes x from AXIS_HAT_X. An event is posted even when
	 * both values are 0, so a return to centre is also sent.
	 */
	private void processJoystickInput(MotionEvent event,
            int historyPos) {
        InputDevice inputDevice = event.getDevice();

        float x = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_X, historyPos);
        if (x == 0) {
            x = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_HAT_X, historyPos);
        }
        if (x == 0) {
            x = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_Z, historyPos);
        }
        float y = getCenteredAxis(event, inputDevice,
                MotionEvent.AXIS_Y, historyPos);
        if (y == 0) {
            y = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_HAT_Y, historyPos);
        }
        if (y == 0) {
            y = getCenteredAxis(event, inputDevice,
                    MotionEvent.AXIS_RZ, historyPos);
        }
        fireOnGamepadAxisChange(x, y);
    }
	
	private void fireOnGamepadAxisChange( float x, float y )
	{
		AegisGamePadAxisEvent event = new AegisGamePadAxisEvent();
		event.type = 16;
		event.x = x;
		event.y = y;
		// Posting is skipped when no view or GL view exists yet.
		if ( getTDPKitView() != null && getTDPKitView().getAegisGLView() != null)
		{
			getTDPKitView().getAegisGLView().PostEvent( event );
		}
	}
	
	/**
	 * The pressed state is sent as 1 for down and 0 for up.
	 */
	private void fireGamePadKeyEvent( int keyCode, boolean down )
	{
		AegisGamePadKeyEvent event = new AegisGamePadKeyEvent();
		event.type = 15;
		event.keyCode = keyCode;
		event.down = down ? 1 : 0;
		if ( getTDPKitView() != null && getTDPKitView().getAegisGLView() != null)
		{
			getTDPKitView().getAegisGLView().PostEvent( event );
		}
	}

	/* About GamePad support end */

	private TDPPagesListener mTDPPagesListener;
	/**
	 * Non-null only while a listener is set; holds the single registered receiver.
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Action names for the two directions: FROM_TDPKIT_COMMAND arrives from the kit and goes to
	 * the listener, FROM_TDPHOST_COMMAND is what send broadcasts.
	 */
	private static final String FROM_TDPKIT_COMMAND = "FROM_TDPKIT_COMMAND";
	private static final String FROM_TDPHOST_COMMAND = "FROM_TDPHOST_COMMAND";

	/**
	 * Setting a listener registers a fresh receiver; clearing it unregisters and drops the
	 * receiver. Both paths need the context from onApplicationCreate.
	 */
	public void setTDPPagesListener(TDPPagesListener mTDPPagesListener) {
		this.mTDPPagesListener = mTDPPagesListener;
		if (mTDPPagesListener != null) {
			registerMessageReceiver();
		} else if (mMessageReceiver != null) {
			_context.unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
	}
	
	/**
	 * Does nothing for a null message or before onApplicationCreate. setPackage limits delivery to
	 * receivers in this app, and the message travels in the "Command" extra.
	 */
	public void send(String msgIn) {

		if (msgIn == null) {
			return;
		}
		if (_context == null) {
			return;
		}
		Intent intent = new Intent(FROM_TDPHOST_COMMAND);
		intent.setPackage(_context.getPackageName());
		intent.putExtra("Command", msgIn);
		_context.sendBroadcast(intent);
	}

	/**
	 * Any earlier receiver is unregistered first, so repeated calls never leave two receivers
	 * delivering each message.
	 */
	public void registerMessageReceiver() {
		if (mMessageReceiver != null) {
			_context.unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(FROM_TDPKIT_COMMAND);
		AegisMessageReceiver.registerForThisApp(_context, mMessageReceiver, filter);
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions and intents without a "Command" extra are dropped; the listener is
			// checked here because it may have been cleared since registration.
			if (FROM_TDPKIT_COMMAND.equals(intent.getAction())) {
				String commandMessage = intent.getStringExtra("Command");
				if (commandMessage != null) {
					if (mTDPPagesListener != null) {
						mTDPPagesListener.onReceive(commandMessage);
					}
				}
			}
		}
	}

	private void importData(Uri data) {
		if (data == null)
			return;
		if (_context == null)
			return;
		String scheme = data.getScheme();
		String tdpKitScheme = "iqo";

		String customScheme = this._context.getString(R.string.tdpkit_iqo_custom_url_scheme); 
		String tdpCustomScheme = "tdp"; 
		String tdpCustomUrlScheme = this._context.getString(R.string.tdpkit_tdp_custom_url_scheme);
		
		AegisLog.d( TAG, "scheme : " + scheme);
		AegisLog.d( TAG, "data : " + data.toString());
		
		if (tdpKitScheme.equals(scheme) || customScheme.equals(scheme)) {
			
			try {
				String datatemp = URLDecoder.decode(data.toString(), "UTF-8");

				String url = "";
				if (datatemp.startsWith(tdpKitScheme + "://openiqofile/")) {
					url = datatemp.substring((tdpKitScheme + "://openiqofile/").length());
				} else if (datatemp.startsWith(customScheme + "://openiqofile/")) {
					url = datatemp.substring((customScheme + "://openiqofile/").length());
				} else {
					return;
				}
				
				openUrl(url);
			} catch (Exception ex) {
				ex.printStackTrace();			
			}
		} else if (tdpCustomScheme.equals(scheme) || tdpCustomUrlScheme.equals(scheme)) {
			try {
				String datatemp = URLDecoder.decode(data.toString(), "UTF-8");

				String url = "";
				if (datatemp.startsWith(tdpCustomScheme + "://opentdpfile/")) {
					url = datatemp.substring((tdpCustomScheme + "://openiqofile/").length());
				} else if (datatemp.startsWith(tdpCustomUrlScheme + "://opentdpfile/")) {
					url = datatemp.substring((tdpCustomUrlScheme + "://openiqofile/").length());
				} else {
					return;
				}

				openUrl(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Restores the GL view that TDPKitView.onPause hides after its delay; requires a view to have
	 * been set.
	 */
	public void onWindowFocusChanged( boolean hasFocus ) {
		if ( hasFocus && getTDPKitView().getAegisGLView().getVisibility() == View.GONE )
			getTDPKitView().getAegisGLView().setVisibility( View.VISIBLE );
	}
}
