/*
 * Bridges Java and the native code: the constructor loads the shared libraries in a fixed order,
 * the native declarations near the end push events and configuration into them, and the public
 * methods, grouped by feature section, carry out requests on the Android side. Most calls that
 * touch views, players, sensors, browsers or windows wrap their work in a Runnable posted to the
 * activity's UI thread and return at once. When such a call returns a handle, the handle is taken
 * from the media manager on the calling thread before posting, so it can be used straight away.
 * CreateExternalImage and openVoiceRecordPopup instead block until the UI thread supplies the
 * handle, while image decoding and glyph work run on the caller's thread and return small holder
 * objects with public fields. Shared state is a back-button flag cleared by a delayed handler, and
 * currentOrientation, which SetOrientation checks before switching.
 */
package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.map.TDPService;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Construction has a side effect: it loads every native library listed below, and
 * System.loadLibrary does nothing for a library the same class loader has already loaded, so a
 * second instance does not reload them.
 */
public class JNIBridge {
	private static final String TAG = "TDPKit_JNIBridge";
	
	private float fresult;
	
	/**
	 * Returns a random (version 4) UUID in its 36-character hyphenated text form, and each call
	 * yields a new value.
	 */
	public static String GetUUIDStr(){
		return UUID.randomUUID().toString();
	}

	/**
	 * Any exception thrown by the utility is printed and turned into false, so the result is false
	 * both on an exception and when the utility itself returns false.
	 */
	public static boolean CreateDirectories(String sPath) {
		AegisLog.d(TAG, "directoryPath : " + sPath);
		boolean ret = false;
		try {
			ret = AegisUtility.CreateDirectories(sPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gives the default zone's raw offset in whole seconds; for a zone at UTC+8, getRawOffset
	 * returns 28,800,000 ms and 28,800,000 / 1000 = 28800. The raw offset leaves out daylight
	 * saving, so the value does not change with the season.
	 */
	public static int GetTimeZoneOffset() {
		int timeOffsetSecond = 0;
		if (TimeZone.getDefault() != null) {
			timeOffsetSecond = TimeZone.getDefault().getRawOffset() / 1000;
		}
		return timeOffsetSecond;
	}
	
	/**
	 * Delegates without a try block, so anything the helper throws reaches the caller, unlike
	 * CreateDirectories.
	 */
	public static void PurgeCacheFolder(String sPath) {
		TDPKitHelper.PurgeCacheFolder(sPath);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	////////////////////////////////////////////////////////////////////////////

	public JNIBridge() {
	    // The libraries have to be loaded before any native method below runs, so loading is the
	    // first step of construction.
	    this.loadNativeLibrary();

	    // Field initialisers run before this body, so this value replaces currentOrientation's
	    // landscape initialiser; SetOrientation later compares against it to decide whether a
	    // switch is needed.
	    currentOrientation = TDPKitManager.getInstance().getDefaultOrientation();
	}
	
	/**
	 * getIdentifier returns 0 when the platform has no dimen with this name, and the method then
	 * returns 0 rather than a pixel size.
	 */
	private int getNavBarHeight() {
		int result = 0;
	    
		Resources resources = TDPKitHelper.getActivity().getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
    
		return result;
	}
	
	/**
	 * Loads the libraries in a fixed order: the C++ runtime first, then iconv, xml2, the crypto
	 * and SSL pair, curl, sqlite3 and the rest, ending with Aura2. The order matters when a later
	 * library links against an earlier one, so reorder with care. A failure to load any library
	 * outside the try block throws UnsatisfiedLinkError out of the constructor.
	 */
	private void loadNativeLibrary() {
		System.loadLibrary("c++_shared");
		System.loadLibrary("iconv");
		System.loadLibrary("xml2");
		System.loadLibrary("charset");
		System.loadLibrary("porting");
		System.loadLibrary("crypto");
		System.loadLibrary("ssl");
		System.loadLibrary("curl");
		System.loadLibrary("sqlite3");
		System.loadLibrary("pcre");
		System.loadLibrary("freetype");
		System.loadLibrary("RakNet");
		// opencv_java3 and aruco are optional: a missing one is logged and construction carries
		// on. If opencv_java3 fails, aruco is never attempted.
		try{
			System.loadLibrary("opencv_java3");
			System.loadLibrary("aruco");
		}
		catch(UnsatisfiedLinkError e) {
			AegisLog.d(TAG, "no opencv_java3");
			System.err.println("Native code library failed to load.\n" + e);
		}
		System.loadLibrary("SocialNetwork");
		System.loadLibrary("DataProvider");
		System.loadLibrary("Authorization");
		System.loadLibrary("Tracking");
		
		System.loadLibrary("irrlicht");
		
		System.loadLibrary("irrBullet");
		
		System.loadLibrary("Aura2");

	}
	
	/**
	 * Copies the highest set bit into every lower bit, then subtracts the value shifted right by
	 * one, which leaves only that top bit: the largest power of two not above the input. Example:
	 * 600 is 0b1001011000, copying the bits down gives 1023, and 1023 - 511 = 512. An input of 0
	 * gives 0, and an exact power of two comes back unchanged.
	 */
	private int getPrevPOT(int inVal) {
		inVal |= inVal >> 1;
		inVal |= inVal >> 2;
		inVal |= inVal >> 4;
		inVal |= inVal >> 8;
		inVal |= inVal >>16;
		return(inVal - (inVal >> 1));
	}

	/**
	 * n & (n - 1) clears the lowest set bit, so the result is zero only when a single bit is set,
	 * and the n != 0 test stops 0 from counting. Example: 64 & 63 is 0, while 96 & 95 is 64.
	 */
	private boolean IsPowerOfTwo (int n) {
		return (n !=0) && ((n & (n - 1)) == 0);
	}
	
	/**
	 * The non-blocking UI-thread hand-offs in this class go through here. Activity.runOnUiThread
	 * runs the Runnable at once when already on the UI thread and otherwise queues it behind
	 * earlier posts.
	 */
	public void runOnUiThread(Runnable runnable) {
		TDPKitHelper.getActivity().runOnUiThread(runnable);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// LIFECYCLE
	////////////////////////////////////////////////////////////////////////////
	
	private boolean backButtonPressedOnce = false;
	
	/**
	 * Private and read only in HandleReturnToHomeScreen; with its true value, the first back press
	 * shows the toast instead of leaving.
	 */
	private boolean EnablePressAgainToQuit = true;
	
	/**
	 * When the activity is the root of its task, leaving goes through the press-again logic.
	 * Otherwise, if the manager allows finishing, the renderer is flagged and the process is then
	 * killed on the UI thread. If finishing is disabled in the non-root case, the posted Runnable
	 * does nothing.
	 */
	public void ReturnToHomeScreen()
	{
		Runnable r = null;
		if (TDPKitHelper.getActivity().isTaskRoot()) {
			r = new Runnable() {
				public void run() {
					HandleReturnToHomeScreen();
				}
			};
		} else {
			if (TDPKitManager.getInstance().getEnableFinish()) {
				// Set on the calling thread, before the Runnable is queued, so the renderer
				// already has the quitting state when the process kill runs.
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().setRendererQuittingStopOnDrawAction();
			}
			r = new Runnable() {
				public void run() {
					// The setting is read again when the Runnable runs, so a change made between
					// posting and running is respected.
					if (TDPKitManager.getInstance().getEnableFinish()) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};
		}
		runOnUiThread(r); 
	}

	/**
	 * Follows ReturnToHomeScreen with the outcomes swapped: a task-root activity kills the process
	 * outright, while a non-root one only finishes this activity, and only when finishing is
	 * enabled, so the activity below it in the task comes back.
	 */
	public void handleQuitByInternalModules()
	{
		Runnable r = null;
		if (TDPKitHelper.getActivity().isTaskRoot()) {
			r = new Runnable() {
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};
		} else {
			if (TDPKitManager.getInstance().getEnableFinish()) {
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().setRendererQuittingStopOnDrawAction();
			}
			r = new Runnable() {
				public void run() {
					if (TDPKitManager.getInstance().getEnableFinish()) {
						TDPKitHelper.getActivity().finish();
					}
				}
			};
			
		}
		runOnUiThread(r); 
	}
		
	/**
	 * The first call shows a toast and opens a 2000 ms window, and a second call inside that
	 * window launches the home screen. When EnablePressAgainToQuit is false, the first call goes
	 * home directly. This runs on the UI thread, so the Handler binds to the main looper.
	 */
	public void HandleReturnToHomeScreen()
	{
		// With the press-again mode off, the flag is forced on so the next branch goes home on the
		// very first call.
		if (!EnablePressAgainToQuit) {
			backButtonPressedOnce = true;
		}
		if (backButtonPressedOnce) {
			backButtonPressedOnce = false;
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK starts the home activity in its own task instead of stacking it on this
			// one.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TDPKitHelper.getActivity().startActivity(startMain);
		} else {
			backButtonPressedOnce = true;
			Toast.makeText(TDPKitHelper.getActivity(), R.string.tdpkit_press_again_to_quit, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Closes the window: a press after this shows the toast again instead of
					// leaving.
					backButtonPressedOnce = false;
				}
			}, 2000);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// KEYBOARD
	////////////////////////////////////////////////////////////////////////////
	
	public Long openKeyboard(final String hintText, final String defaultText, final String rightImage1NetPath, final String rightImage1CachePath, final String enterLabelText, final String type, final int multiline, final int password) {
		// The handle is taken on the calling thread and returned before the keyboard exists. Calls
		// that later post with the same handle from the same thread queue behind this open,
		// because the UI thread runs posted Runnables in order.
		final long handle = TDPKitHelper.GetMediaManager().getNewHandleId();
		
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().openKeyboard(handle, hintText, defaultText, rightImage1NetPath, rightImage1CachePath, enterLabelText, type, multiline, password);
			}
		};
		runOnUiThread(r);
		return handle;
	}

	
	public void closeKeyboard() {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().closeKeyboard();
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// SENSOR
	////////////////////////////////////////////////////////////////////////////
	public long CreateSensor(final String sensorName) {
		// Uses the same handle-first pattern as openKeyboard, so StartSensor, StopSensor and
		// DestroySensor can use the returned id at once when issued from the same thread, since
		// their Runnables queue behind this one.
		final long handle = TDPKitHelper.GetMediaManager().getNewHandleId();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().CreateSensor(handle, sensorName);
			}
		};
		runOnUiThread(r);
		
		return handle;
	}
	
	public void StartSensor(final long handle, final int interval, final long bufferLatency, final long sendReportLatency, final long expiryTime) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().StartSensor(handle, interval, bufferLatency, sendReportLatency, expiryTime);
			}
		};
		runOnUiThread(r);
	}
	
	public void StopSensor(final long handle) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().StopSensor(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void DestroySensor(final long handle) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().DestroySensor(handle);
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// BROWSER
	////////////////////////////////////////////////////////////////////////////	
	public Long createBrowserInternal(final String url, final int x, final int y, final int w, final int h, final int adType, final boolean enableJSBridge) {
		// adType is -1 when reached through createBrowser and carries the authorization type when
		// reached through OpenAuthorizeScreen, which also passes a zero-sized rectangle and turns
		// the JS bridge off.
		final long handle = TDPKitHelper.GetMediaManager().getNewHandleId();

		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Asks for a collection before the browser is built; System.gc is only a hint, so
				// memory is not guaranteed to be freed.
				System.gc();
				TDPKitHelper.GetMediaManager().createBrowser(handle, url, x, y, w, h, adType, enableJSBridge);
			}
		};
		runOnUiThread(r);
		
		return handle;
	}
	
	public Long createBrowser(final String url, final int x, final int y, final int w, final int h, final boolean enableJSBridge) {
		return createBrowserInternal(url, x, y, w, h, -1 ,enableJSBridge);
	}
	
	/**
	 * Queued like the create, so a destroy issued from the same thread right after createBrowser
	 * still runs after the browser has been made.
	 */
	public void destroyBrowser(final long handle) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().destroyBrowser(handle);
			}
		};
		runOnUiThread(r);
	}

	/**
	 * Coordinates pass through unchanged, in the same x, y, w, h order that createBrowser takes.
	 */
	public void moveBrowser(final long handle, final int x, final int y, final int w, final int h) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().moveBrowser(handle, x, y, w, h);
			}
		};
		runOnUiThread(r);
	}
	
	public void setBrowserVisibility(final long handle, final int visible) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				TDPKitHelper.GetMediaManager().setBrowserVisibility(handle, visible);
			}
		};
		runOnUiThread(r);
	}

	////////////////////////////////////////////////////////////////////////////
	// IMAGE DECODER
	////////////////////////////////////////////////////////////////////////////
	class DecodeBoundsResult {
		/**
		 * Both dimensions stay 0 when the path is empty, the file cannot be read or the header
		 * gives no size, so 0 x 0 is the failure signal.
		 */
		public int width;
		public int height;
		
		public DecodeBoundsResult() {
			this.width = 0;
			this.height = 0;
		}
	}
	
	/**
	 * Returns a result object for every non-null path and signals failure with 0 x 0; a null path
	 * throws at the length check.
	 */
	public Object decodeImageBounds(String imagePath) {
		DecodeBoundsResult result = new DecodeBoundsResult();
		
		if (imagePath.length() == 0) {
			return result;
		}
		
		File file = new File(imagePath);
		final BitmapFactory.Options outOpt = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeStream read only the header and fill outWidth and
		// outHeight without allocating any pixels.
		outOpt.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeStream(in, null, outOpt);
		} catch (Exception e) {
			return result;
		}
		
		// BitmapFactory sets outWidth and outHeight to -1 when the header cannot be parsed, and
		// this test then keeps the zeros.
		if (outOpt.outWidth > 0 && outOpt.outHeight > 0) {
			result.width = outOpt.outWidth;
			result.height = outOpt.outHeight;
		}
		
		return result;
	}
	

	
	class DecodeImageResult {
		/**
		 * width and height hold the file's original pixel size from the header, not the size of
		 * outBitmap after sampling, power-of-two scaling or rotation.
		 */
		public int width;
		public int height;
		/**
		 * Null when building the rotated copy throws, in which case the result still comes back
		 * with the original size.
		 */
		public Bitmap outBitmap;
		
		public DecodeImageResult() {
			this.width = 0;
			this.height = 0;
			this.outBitmap = null;
		}
	}
	
	/**
	 * Decodes in three stages: sample down by powers of two until the longer side fits
	 * maxTextureSize, optionally shrink each side to its previous power of two, then rotate or
	 * mirror by the Exif orientation tag. Returns null for an empty path, an unreadable file, a
	 * header with no size or a failed decode.
	 */
	public Object decodeImage(String imagePath, int maxTextureSize, int maxNPOTExtent, int scale) {
		// Any positive scale turns on the power-of-two resize; the value is used only for this
		// test.
		boolean allow_resize = scale > 0;
		
		if (imagePath.length() == 0) {
			return null;
		}
		
		File file = new File(imagePath);
		final BitmapFactory.Options outOpt = new BitmapFactory.Options();
		// The first pass reads only the header, so the sample size can be chosen before any pixels
		// are allocated.
		outOpt.inJustDecodeBounds = true;
		boolean hasAlpha;
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeStream(in, null, outOpt);
		} catch (Exception e) {
			return null;
		}
		
		if (!(outOpt.outWidth > 0 && outOpt.outHeight > 0)) {
			return null;
		}
		
		DecodeImageResult result = new DecodeImageResult();
		
		int nwidth = outOpt.outWidth;
		int nheight = outOpt.outHeight;
		
		result.width = nwidth;
		result.height = nheight;
		
		outOpt.inSampleSize = 1;
		
		// Only the longer side is tested in the loop, and both sides are halved each round, so
		// both fit once it fits. Example: 5000 x 3000 with a limit of 2048 goes to 2500 x 1500 and
		// then 1250 x 750, giving inSampleSize 4.
		if (nwidth > maxTextureSize || nheight > maxTextureSize) {
			if (nwidth > nheight) {
				while (nwidth > maxTextureSize) {
					nwidth /= 2;
					nheight /= 2;
					outOpt.inSampleSize *= 2;
				}
			} else {
				while (nheight > maxTextureSize) {
					nwidth /= 2;
					nheight /= 2;
					outOpt.inSampleSize *= 2;
				}
			}
		}
		
		Bitmap bitmap = null;
		
		// A second stream is opened because the header pass has already read through the first.
		try (FileInputStream in = new FileInputStream(file)) {
			outOpt.inJustDecodeBounds = false;
			// inMutable asks the decoder for a bitmap that can be changed after decoding.
			outOpt.inMutable = true;
			bitmap = BitmapFactory.decodeStream(in, null, outOpt);

			if (bitmap == null) {
				return null;
			}
			// hasAlpha is captured from the decoded bitmap and set again on each derived bitmap
			// below, so the flag carries over from the decoded image.
			hasAlpha = bitmap.hasAlpha();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (allow_resize) {			
			int origw = bitmap.getWidth();
			int origh = bitmap.getHeight();
			
			// scale down to the previous power of two
			int paddedw = getPrevPOT(origw);
			// Each side is rounded down on its own, so the aspect ratio can change; a 1250 x 750
			// decode becomes 1024 x 512.
			int paddedh = getPrevPOT(origh);

			Bitmap resized = null;
			try {
				resized = Bitmap.createScaledBitmap(bitmap, paddedw, paddedh, true);
				if (resized != null) {
					resized.setHasAlpha(hasAlpha);
				}
			} catch (Exception e) {
				bitmap.recycle();
				e.printStackTrace();
				return null;
			}
			bitmap.recycle();
			bitmap = resized;
		}
		
		// apply the Exif orientation
		Matrix orientationMatrix = new Matrix();
		// Stays NORMAL when the file has no orientation tag or ExifInterface throws, and the
		// rotation step below is then skipped.
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// Rotations of 90 and -90 turn the image, a negative x scale mirrors it, and the
			// transposing cases combine the two. FLIP_VERTICAL is built as a 180-degree turn
			// followed by a horizontal mirror, which leaves only the vertical flip.
			switch (orientation) {
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					orientationMatrix.setScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientationMatrix.setRotate(180);
					break;
				case ExifInterface.ORIENTATION_FLIP_VERTICAL:
					orientationMatrix.setRotate(180);
					orientationMatrix.postScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE:
					orientationMatrix.setRotate(90);
					orientationMatrix.postScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientationMatrix.setRotate(90);
					break;
				case ExifInterface.ORIENTATION_TRANSVERSE:
					orientationMatrix.setRotate(-90);
					orientationMatrix.postScale(-1, 1);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientationMatrix.setRotate(-90);
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			Bitmap orientated = null;
			try {
				// filter is true, so rotated and mirrored pixels are bilinearly sampled; for the
				// 90-degree cases the width and height of the result are swapped.
				orientated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), orientationMatrix, true);
				if (orientated != null) {
					orientated.setHasAlpha(hasAlpha);
				}
			} catch (Exception e) {
				bitmap.recycle();
				e.printStackTrace();
				orientated = null;
			}
			bitmap.recycle();
			bitmap = orientated;
		}
		result.outBitmap = bitmap;
		
		return result;
	}
	
	/**
	 * Starts a new, unnamed thread on each call and passes the long back to
	 * nativeCreateImageDecoderTask unchanged; Java never reads it as anything but a number.
	 * Exceptions are printed, but an Error such as UnsatisfiedLinkError is not caught and ends
	 * that thread.
	 */
	public void CreateImageDecoderTask(final long decoder_pointer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					nativeCreateImageDecoderTask(decoder_pointer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	class DrawTextResult {
		/**
		 * Whole pixels rounded from the Paint metrics, with the ascent made positive.
		 */
		public int ascent;
		public int descent;
		public Bitmap fontBitmap;
		
		public DrawTextResult() {
			this.ascent = 0;
			this.descent = 0;
			this.fontBitmap = null;
		}
	}
	
	/**
	 * Bit 0 of style selects bold. A non-empty name without arialuni is first loaded as an asset
	 * under fonts/, with .ttf appended when missing, and then tried as a system family name; empty
	 * and arialuni names go straight to the default family. Example: "Roboto" with style 1 tries
	 * fonts/Roboto.ttf and asks for bold Roboto only if that yields nothing. An asset font is used
	 * as loaded, so bold is not applied to it.
	 */
	protected Typeface getFont(String fontName, int style) {
		Typeface rs = null;
		final boolean bold = (style & 1) > 0;
		if (fontName.length() > 0 && -1 == fontName.indexOf("arialuni")) {
			// try to find a typeface appropriate for this asset
			// if no match is found, default to the system font
			try {
				String lname = fontName;
				if (-1 == fontName.indexOf(".ttf")) {
					lname = fontName + ".ttf";
				}
				rs = Typeface.createFromAsset(TDPKitHelper.getActivity().getAssets(), "fonts/" + lname);
			} catch (Exception e) {
				AegisLog.d(TAG, "*** getFont error: " + e.getMessage());
			}
			if (rs == null) {
				rs = Typeface.create(fontName, bold ? Typeface.BOLD : Typeface.NORMAL);
			}
		}
		if (rs == null) {
			rs = Typeface.create("default", bold ? Typeface.BOLD : Typeface.NORMAL);
		}
		return rs;
	}
	
	/**
	 * Renders one code point as white, anti-aliased text on a transparent ARGB_8888 bitmap as wide
	 * as its advance and as tall as the font's ascent-to-descent span. Returns null when either
	 * size comes out as 0, as for a glyph with no advance or a text size of 0.
	 */
	public Object drawText(final String fontName, final int codePoint, final int textSize, final int style) {
		Typeface tf = getFont(fontName, style);
		if (tf == null) {
			return null;
		}
		
		int[] codePoints = new int[1];
		codePoints[0] = codePoint;
		
		// Building the String from a code-point array keeps a character above U+FFFF as its
		// surrogate pair.
		String text = new String(codePoints, 0, 1);
		Paint paint = new Paint();
		
		paint.setTypeface(tf);
		paint.setTextSize(textSize);
		
		// Bit 1 of style turns on underline, while bit 0 (bold) is handled by getFont.
		if ((style & 2) > 0) {
			paint.setUnderlineText(true);
		}
		
		// The int cast truncates, so any fraction of the advance past the last whole pixel is
		// dropped.
		int maxWidth = (int)paint.measureText(text);
		int maxHeight = Math.round((paint.descent()-paint.ascent()));
		
		if ((maxWidth > 0) && (maxHeight > 0)) {
			Bitmap fontBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setARGB(255, 255, 255, 255);
			
			Canvas canvas = new Canvas(fontBitmap);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			// The baseline y centres the ascent-descent box: with ascent -30 and descent 8 the
			// height is 38, and y = 19 - (8 - 30) / 2 = 19 + 11 = 30, which puts the top of the
			// ascent at row 0.
			canvas.drawText(text, 0, (int) (canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2)), paint);
			
			DrawTextResult result = new DrawTextResult();
			// Adding 0.5 before the int cast rounds these non-negative values to the nearest whole
			// number, so an ascent of -29.6 gives 30.
			result.ascent = (int)(-paint.ascent()+0.5);
			result.descent = (int)(paint.descent()+0.5);
			result.fontBitmap = fontBitmap;
			
			return result;
		}
		else {
			return null;
		}
	}
	
	
	class CharDimResult {
		/**
		 * Filled by getCharDim. Unlike DrawTextResult, ascent and descent are truncated here, so
		 * for a glyph with an ascent of 29.6 this gives 29 where drawText gives 30.
		 */
		public int width;
		public int height;
		public int ascent;
		public int descent;
		
		public CharDimResult() {
			this.width = 0;
			this.height = 0;
			this.ascent = 0;
			this.descent = 0;
		}
	}
	
	/**
	 * Measures a glyph with the same typeface, size and underline choices as drawText, without
	 * allocating a bitmap. Width and height use the same formulas, so they match the bitmap
	 * drawText would create, but a result comes back even when either is 0.
	 */
	public Object getCharDim(final String fontName, final int codePoint, final int textSize, final int style) {
		CharDimResult charResult = new CharDimResult();
		
		Typeface tf = getFont(fontName, style);
		if (tf == null) {
			return null;
		}
		
		Paint paint = new Paint();
		
		paint.setTypeface(tf);
		paint.setTextSize(textSize);
		
		if ((style & 2) > 0) {
			paint.setUnderlineText(true);
		}
		
		int[] codePoints = new int[1];
		codePoints[0] = codePoint;
		String text = new String(codePoints, 0, 1);
		
		charResult.width = (int) paint.measureText(text);
		charResult.height = Math.round((paint.descent()-paint.ascent()));
		charResult.ascent = (int) -paint.ascent();
		charResult.descent = (int) paint.descent();
		
		return charResult;
	}
	
	public Long createVideoPlayer(final String osdType, final String playerType, final String stream, final int x, final int y, final int w, final int h) {
		// Handle-first like createBrowserInternal, including the collection request before the
		// player is built; destroyVideoPlayer asks for another after tearing the player down.
		final long handle = TDPKitHelper.GetMediaManager().getNewHandleId();
		Runnable r = new Runnable() {
			public void run() {
				System.gc();
				TDPKitHelper.GetMediaManager().createVideoPlayer(handle, osdType, playerType, stream, x, y, w, h);
			}
		};
		runOnUiThread(r);
		return handle;
	}
	
	public void toggleVideoPlayer(final long handle, final int mode) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().toggleVideoPlayer(handle, mode);
			}
		};
		runOnUiThread(r);
	}
	
	public void moveVideoPlayer(final long handle, final int x, final int y, final int w, final int h) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().moveVideoPlayer(handle, x, y, w, h);
			}
		};
		runOnUiThread(r);
	}
	
	public void setVideoPlayerVisibility(final long handle, final int visible) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().setVideoPlayerVisibility(handle, visible);
			}
		};
		runOnUiThread(r);
	}
	
	public void setVideoPlayerPlayItem(final long handle, final String stream, final String type) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().setVideoPlayerPlayItem(handle, stream, type);
			}
		};
		runOnUiThread(r);
	}
	
	/**
	 * Play, pause, resume and stop each queue a single media-manager call, and when issued from
	 * one thread they reach the player in the order called.
	 */
	public void playVideoPlayer(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().playVideoPlayer(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void pauseVideoPlayer(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().pauseVideoPlayer(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void resumeVideoPlayer(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().resumeVideoPlayer(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void stopVideoPlayer(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().stopVideoPlayer(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void destroyVideoPlayer(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().destroyVideoPlayer(handle);
				System.gc();
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// MUSIC PLAYER
	////////////////////////////////////////////////////////////////////////////
	public Long createMusicPlayer(final String stream, final String type) {
		// Unlike the video and browser calls, each music-player method calls the media manager
		// directly on the caller's thread with no UI-thread hand-off, and here the media manager
		// allocates the handle itself.
		return TDPKitHelper.GetMediaManager().createMusicPlayer(stream, type);
	}
	
	public void playMusicPlayer(final long handle) {
		TDPKitHelper.GetMediaManager().playMusicPlayer(handle);
	}
	
	public void pauseMusicPlayer(final long handle) {
		TDPKitHelper.GetMediaManager().pauseMusicPlayer(handle);
	}
	
	public void resumeMusicPlayer(final long handle) {
		TDPKitHelper.GetMediaManager().resumeMusicPlayer(handle);
	}
	
	public void stopMusicPlayer(final long handle) {
		TDPKitHelper.GetMediaManager().stopMusicPlayer(handle);
	}
	
	public void destroyMusicPlayer(final long handle) {
		TDPKitHelper.GetMediaManager().destroyMusicPlayer(handle);
	}
	
	public int getMusicPlayerDuration(final long handle) {
		return TDPKitHelper.GetMediaManager().getMusicPlayerDuration(handle);
	}
	
	public int getMusicPlayerCurrentTime(final long handle) {
		return TDPKitHelper.GetMediaManager().getMusicPlayerCurrentTime(handle);
	}
	
	public void seekMusicPlayerToTime(final long handle, final int time) {
		TDPKitHelper.GetMediaManager().seekMusicPlayerToTime(handle, time);
	}
	
	public void setMusicPlayerVolume(final long handle, final float volume) {
		TDPKitHelper.GetMediaManager().setMusicPlayerVolume(handle, volume);
	}
	
	public float getMusicPlayerVolume(final long handle) {
		return TDPKitHelper.GetMediaManager().getMusicPlayerVolume(handle);
	}
	
	public int getMusicPlayerStatus(final long handle) {
		return TDPKitHelper.GetMediaManager().getMusicPlayerStatus(handle);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// CAMERA
	////////////////////////////////////////////////////////////////////////////
	public void OpenPhotoPicker(final String type, final boolean interactive, final boolean allowmodify) {
		// Returns at once, without waiting for the picker to appear.
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().OpenPhotoPicker(type, interactive, allowmodify);
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// EXTERNAL IMAGE
	////////////////////////////////////////////////////////////////////////////
	public Long CreateExternalImage(final int x, final int y, final int w, final int h, final int type, final String views, final String widgets, final String bgName, final String mouseOverName, final String mouseClickName, final String foreName, final String overForeName, final String clickForeName, final String inactiveName) {
		// Blocks the calling thread until the UI thread has run the listener, because the handle
		// comes from the media manager. The value passes through a one-element array of this
		// call's own, since the anonymous listener cannot assign a local.
		Activity activity = TDPKitHelper.getActivity();
		final long[] handle = new long[1];
		
		BlockingOnUIRunnableListener l = new BlockingOnUIRunnableListener() {
			@Override
			public void onRunOnUIThread() {
				handle[0] = TDPKitHelper.GetMediaManager().CreateExternalImage(x, y, w, h, type, views, widgets, bgName, mouseOverName, mouseClickName, foreName, overForeName, clickForeName, inactiveName);
			}
		};
		BlockingOnUIRunnable r = new BlockingOnUIRunnable(activity, l);
		r.startOnUiAndWait();
		
		return handle[0];
	}

	/**
	 * Move, show, disable and destroy take the handle that CreateExternalImage returned; since
	 * that call blocks until the UI thread has run, its work is done before any of these are
	 * queued.
	 */
	public void MoveExternalImage(final long handle, final int x, final int y, final int w, final int h) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().MoveExternalImage(handle, x, y, w, h);
			}
		};
		runOnUiThread(r);
	}

	public void ShowExternalImage(final long handle, final int visible) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().ShowExternalImage(handle, visible);
			}
		};
		runOnUiThread(r);
	}

	public void DisableExternalImage(final long handle, final int disable) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().DisableExternalImage(handle, disable);
			}
		};
		runOnUiThread(r);
	}

	public void DestroyExternalImage(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().DestroyExternalImage(handle);
			}
		};
		runOnUiThread(r);
	}

	////////////////////////////////////////////////////////////////////////////
	// SOCIAL
	////////////////////////////////////////////////////////////////////////////
	public Long OpenAuthorizeScreen(final String url, final int type) {
		// Reuses the browser path with a zero-sized rectangle and the JS bridge off, passing type
		// where createBrowser passes -1.
		return createBrowserInternal(url, 0, 0, 0, 0, type ,false);
	}
	
	/**
	 * Always returns true at once; the sign-on runs later on the UI thread and its outcome is not
	 * reflected in the return value.
	 */
	public boolean SSO(final String type, final String action) {
		
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.SSOInternal(type, action);
			}
		};
		runOnUiThread(r);
		
		return true;
	}
	
	/**
	 * Public, and replaced by the manager's default in the constructor. SetOrientation compares it
	 * only with the two sensor constants, so any other starting value makes both of its branches
	 * skip.
	 */
	public int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	
	/**
	 * Returns false only when auto-rotate is disallowed, and true otherwise, whether or not a
	 * switch happened. Any type other than "landscape" means portrait. A switch happens only from
	 * the opposite sensor orientation: it requests the new orientation and gives the renderer a
	 * size with the longer side as width for landscape and as height for portrait.
	 */
	public boolean SetOrientation(final String type) {
		boolean allowRotate = TDPKitManager.getInstance().getAllowAutoRotate();
		if (!allowRotate) {
			return false;
		}
		
		// The view's current size is the fallback when the renderer has no stored size for the
		// target orientation.
		int width = TDPKitManager.getInstance().getTDPKitView().getViewWidth();
		int height = TDPKitManager.getInstance().getTDPKitView().getViewHeight();
		
		if (type.equals("landscape")) {
			if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				if (
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer() != null 
					&& TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getLandscapeWidth() > 0
				) {
					width = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getLandscapeWidth();
					height = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getLandscapeHeight();
				}
				
				TDPKitHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				// Example: a 1080 x 1920 portrait view switching to landscape with no stored
				// landscape size gives updateNativeSize(1920, 1080).
				if (width > height) {
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().updateNativeSize(width, height);
				} else {
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().updateNativeSize(height, width);
				}
				// Recorded after the request, so a repeated "landscape" call skips the whole
				// block.
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
		} else { // portrait
			if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				if (
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer() != null
					&& TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getPortraitWidth() > 0
				) {
					width = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getPortraitWidth();
					height = TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().getPortraitHeight();
				}
				TDPKitHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				if (width > height) {
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().updateNativeSize(height, width);
				} else {
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().getAegisRenderer().updateNativeSize(width, height);
				}
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}
		}
		
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// GENERAL PURPOSE HELPERS
	////////////////////////////////////////////////////////////////////////////
	public void ToastMakeText(final String text) {
		// Can be called from any thread, since the toast is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(TDPKitHelper.getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////////////
	// AUDIO RECORDER
	////////////////////////////////////////////////////////////////////////////
	public Long openVoiceRecordPopup() {
		// Blocks in the same way as CreateExternalImage until the UI thread has opened the popup,
		// then returns the id the media manager produced there.
		Activity activity = TDPKitHelper.getActivity();
		final long[] handle = new long[1];
		
		BlockingOnUIRunnableListener l = new BlockingOnUIRunnableListener() {
			@Override
			public void onRunOnUIThread() {
				handle[0] = TDPKitHelper.GetMediaManager().openVoiceRecordPopup();
			}
		};
		BlockingOnUIRunnable r = new BlockingOnUIRunnable(activity, l);
		r.startOnUiAndWait();
		
		return handle[0];
	} 
	
	public void closeVoiceRecordPopup() {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().closeVoiceRecordPopup();
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// J2N
	////////////////////////////////////////////////////////////////////////////
	public native void nativeOnCreate();
	/**
	 * These are bound to the libraries the constructor loads; calling one whose implementation is
	 * not loaded throws UnsatisfiedLinkError.
	 */
	public native void nativePrintPLog(String message);
	public native void nativeInitGL(Map<String, String> configData, String workingDataFolder);
	public native void nativeSetAssetManager(AssetManager assetManager);
	public native void nativeSetAssetManagerPorting(AssetManager assetManager);
	public native void nativeDrawIteration();
	/**
	 * Called from the thread started by CreateImageDecoderTask, with the same long it was given.
	 */
	public native void nativeCreateImageDecoderTask(long pointer);
	public native void nativeOnExternalImageClick(String views, String widgets);
	
	public native void nativeTriggerOpenScreen(String name);
	
	public native void nativeSensorEvent(AegisSensorEvent aegisSensorEvent);
	public native void nativeAuthorizeMessage(AuthorizeMessage authorizeMessage);
	public native void setSocialSecret(Map<String, String> secretData);
	
	public native void nativeRegId(String token, String user_id, String parent_product_id, String product_id);
	public native void nativeContactListPopulated(long handle, String contactList);
	public native void nativePhotoAlbumPopulated(long handle, String photoAlbum);
	
	public native void setEnvParams(EnvParams envParams);
	
	////////////////////////////////////////////////////////////////////////////
	// J2N - CALLBACK
	////////////////////////////////////////////////////////////////////////////
	public boolean DialPhoneNum(final String phoneNum)
	{
	    // ACTION_DIAL opens the dialer with the number filled in and needs no call permission, so
	    // the user still places the call. Returns true once the Runnable is queued.
	    Runnable r = new Runnable() {
            public void run() {
         	   Intent intent = new Intent(Intent.ACTION_DIAL);
         	   intent.setData(Uri.parse("tel:" + phoneNum));
         	   TDPKitHelper.getActivity().startActivity(intent);
            }
	    };
	       
	    runOnUiThread(r);
	    return true;
	}
	
	public boolean handleJNICommand(String commandString, Map<String, String> paramsMap){
		// Returns false when no JNI helper is registered, and the helper's own answer otherwise.
		if (TDPKitHelper.GetJNIHelper() != null) {
			return TDPKitHelper.GetJNIHelper().handleJNICommand(commandString, paramsMap);
		}
		return false;
	}
	
	public Map<String, String> handleJNICommandV1(String commandString, Map<String, String> paramsMap){
		// Returns a new empty map rather than null when no helper is registered, so callers can
		// read the result without a null check.
		if (TDPKitHelper.GetJNIHelper() != null) {
			return TDPKitHelper.GetJNIHelper().handleJNICommandV1(commandString, paramsMap);
		}
		return new HashMap<String, String>();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// TWITTER
	////////////////////////////////////////////////////////////////////////////
	public void sendShareToTwitterResult(String strTxID, String strCommand, String strResultCode, String strResultMessage){
		AegisLog.d(TAG, "Twitter::sendShareToTwitterResult::" + strTxID);
		// strTxID is only logged; the notification map carries strCommand under result and the
		// code and message as errCode and errMsg, tagged with a fixed type value.
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("type", "twitterShare");
		resultMap.put("result", strCommand);
		resultMap.put("errCode", strResultCode);
		resultMap.put("errMsg", strResultMessage);
		TDPKitHelper.sendNotification(resultMap);
			
	}
	
	////////////////////////////////////////////////////////////////////////////
	// SHARE
	////////////////////////////////////////////////////////////////////////////
	public void openShareScreen(final String title, final String message, final String imagePath, final String url, final String service) {
		// All five strings go to the media manager unchanged.
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().openShareScreen(title, message, imagePath, url, service);
			}
		};
		runOnUiThread(r);
	}
	
	/**
	 * Both shake methods run on the caller's thread and do nothing when the GL view is absent.
	 */
	public void startShakeGesture() {
		if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() != null) {
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().startShakeGesture();
		}
	}
	
	public void stopShakeGesture() {
		if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() != null) {
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().stopShakeGesture();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// QR CODE SUPPORT
	////////////////////////////////////////////////////////////////////////////
	public void OpenQRCodeScanner() {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().OpenQRCodeScanner();
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// QUERY FEATURE
	////////////////////////////////////////////////////////////////////////////
	public boolean QueryFeature(String fname) {
		// Answers a fixed set of names by exact, case-sensitive match and returns false for any
		// other name. The two keep-screen-on names are commands rather than queries: they queue a
		// window-flag change and return true.
		if (fname.equals("/Root/Features/Email")) {
			return TDPKitHelper.GetMediaManager().isMailClientPresent();
		} else if (fname.equals("/Root/Features/Phone")) {
			TelephonyManager tMgr =(TelephonyManager)TDPKitHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

			if (tMgr == null) {
				return false;
			}
			
			// A device with a radio but no number reported for line one counts as having no phone.
			boolean isSIMAvailable = tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && tMgr.getLine1Number() != null;
			
			return isSIMAvailable;
		} else if (fname.equals("IsWeChatAppInstalled")) {
			// Presence checks that go through a helper return false when that helper is not set
			// up.
			return TDPKitHelper.GetWeChatHelper() != null && TDPKitHelper.GetWeChatHelper().isWXAppInstalled();
		} else if (fname.equals("IsQQAppInstalled")) {			
			return TDPKitHelper.GetQQHelper() != null ? TDPKitHelper.GetQQHelper().isSupportSSOLogin() : false;
		} else if (fname.equals("IsFacebookAppInstalled")) {			
			// These three check fixed package names through the utility.
			return AegisUtility.appInstalledOrNot(TDPKitHelper.getActivity(), "com.facebook.katana");
		} else if (fname.equals("IsFacebookMessengerAppInstalled")) {			
			return AegisUtility.appInstalledOrNot(TDPKitHelper.getActivity(), "com.facebook.orca");
		} else if (fname.equals("IsTwitterAppInstalled")) {			
			return AegisUtility.appInstalledOrNot(TDPKitHelper.getActivity(), "com.twitter.android");
		}
		// BLE
		else if (fname.equals("/Root/Features/BLE")) {
			String returnString = AegisUtility.isBLEEnabled(TDPKitHelper.getActivity());
			// The utility reports BLE state as a string, and only exactly "yes" counts as enabled.
			if (returnString.equals("yes") ){
				return true;
			}
			else{
				return false;
			}
		}
		// Sensor
		else if(fname.equals("/Root/Features/Accelerometer")) {
			return AegisUtility.isSensorAvailable(TDPKitHelper.getActivity(), "Accelerometer");
		} else if(fname.equals("/Root/Features/Gyroscope")) {
			return AegisUtility.isSensorAvailable(TDPKitHelper.getActivity(), "Gyroscope");
		} else if(fname.equals("/Root/Features/MotionService")) {
			return AegisUtility.isSensorAvailable(TDPKitHelper.getActivity(), "MotionService");
		} else if(fname.equals("/Root/Features/Magnetometer")) {
			return AegisUtility.isSensorAvailable(TDPKitHelper.getActivity(), "Magnetometer");
		}
		
		else if(fname.equals("isMonitoringBeacon")) {
			return CBeaconHelper.getInstance().isMonitoring();
		} else if(fname.equals("isRangingBeacon")) {
			return CBeaconHelper.getInstance().isRanging();
		} else if(fname.equals("isGPSProviderEnabled")) {
			return TDPService.isGPSProviderEnabled(TDPKitHelper.getActivity());
		} else if(fname.equals("isNetworkProviderEnabled")) {
			return TDPService.isNetworkProviderEnabled(TDPKitHelper.getActivity());
		} else if(fname.equals("CLEAR_FLAG_KEEP_SCREEN_ON")) {
			// Window flags are changed on the UI thread, so this is posted and true is returned
			// before the flag actually changes.
			Runnable r = new Runnable() {
				public void run() {
					TDPKitHelper.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				}
			};
			runOnUiThread(r);
			
			return true;
		} else if(fname.equals("ADD_FLAG_KEEP_SCREEN_ON")) {
			Runnable r = new Runnable() {
				public void run() {
					TDPKitHelper.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
				}
			};
			runOnUiThread(r);
			
			return true;
		}
		
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// CONTACT LIST
	////////////////////////////////////////////////////////////////////////////
	
	private class PopulateContactListTask extends AsyncTask<Long, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes writes done in the
		 * background step visible to onPostExecute on the UI thread.
		 */
		protected Long handle;
		
		@Override
		protected String doInBackground(Long... params) {
			handle = params[0];
			// Runs on the AsyncTask worker thread, which keeps the contact read off the UI thread.
			return AegisUtility.GetContacts();
		}
		
		@Override
		protected void onPostExecute(String contacts) {
			AegisLog.d(TAG, "PopulateContactListTask : " + contacts);
			// Back on the UI thread, the result is paired with the handle given to
			// StartPopulateContactList.
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPopulateContactListDone(handle, contacts);
		}
	}
	
	public void StartPopulateContactList(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				// Posted to the UI thread because AsyncTask.execute is meant to be called there.
				new PopulateContactListTask().execute(handle);
			}
		};
		runOnUiThread(r);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// PHOTO ALBUM
	////////////////////////////////////////////////////////////////////////////
	
	private class PopulatePhotoAlbumTask extends AsyncTask<Long, Void, String> {
		protected Long handle;
		
		@Override
		protected String doInBackground(Long... params) {
			handle = params[0];
			// Runs on the worker thread like the contact task, with the album string delivered by
			// onPostExecute.
			return AegisUtility.PopulatePhotoAlbum();
		}
		
		@Override
		protected void onPostExecute(String photoAlbum) {
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPopulatePhotoAlbumDone(handle, photoAlbum);
		}
	}
	
	public void StartPopulatePhotoAlbum(final long handle) {
		Runnable r = new Runnable() {
			public void run() {
				// Posted for the same reason as the contact task, and the handle comes back with
				// the album result.
				new PopulatePhotoAlbumTask().execute(handle);
			}
		};
		runOnUiThread(r);
	}
	
	public void StartCapturePhotoSession() {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().StartCapturePhotoSession();
			}
		};
		runOnUiThread(r);
	}
	
	public void StopCapturePhotoSession() {
		Runnable r = new Runnable() {
			public void run() {
				TDPKitHelper.GetMediaManager().StopCapturePhotoSession();
			}
		};
		runOnUiThread(r);
	}
}
