/*
 * Builds the kit's on-screen view: a black RelativeLayout holding a full-size AegisGLView with a
 * splash image on top. It also registers itself with TDPKitManager and for input device changes.
 * The host activity must forward its lifecycle: onPause hides the GL view and queues nativeOnPause
 * on the GL thread, while onResume shows it again and sets a one-shot flag that callNativeOnResume
 * consumes. hideSplashScreen removes the image on the UI thread.
 */
package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.com.belnozo.TDPKit.inputmanagercompat.InputManagerCompat;

public class TDPKitView implements InputManagerCompat.InputDeviceListener {
	private static final String TAG = "TDPKitView";
	
	private AegisGLView mGLView;	
	private RelativeLayout mRelativeLayout; 
	private Activity mActivity;

	private boolean isMatchParent = false;
	private int nWidth = 0;
	private int nHeight = 0;
	
	private ImageView splashImageView = null;
	private boolean splashloading = false;
	/**
	 * Set by onResume and cleared by callNativeOnResume, so nativeOnResume runs at most once per
	 * resume.
	 */
	private boolean bCallNativeOnResume;

	private InputManagerCompat mInputManager = null;
	
	public View GetView(){
		return mRelativeLayout;
	}
	public RelativeLayout getRelativeLayout() {return mRelativeLayout;}
	
	public void callNativeOnResume()
	{
		if(bCallNativeOnResume){
			bCallNativeOnResume = false;
			mGLView.nativeOnResume();			
		}
	}
	
	public AegisGLView getAegisGLView()
	{
		return mGLView;
	}

	/**
	 * The fixed size from the params constructor is used only when both dimensions are nonzero;
	 * otherwise the layout's measured width is returned, which is 0 before layout.
	 */
	public int getViewWidth() {
		if (isMatchParent || nWidth == 0 || nHeight == 0) {
			return mRelativeLayout.getWidth();
		} else {
			return nWidth;
		}
	}

	public int getViewHeight() {
		if (isMatchParent || nWidth == 0 || nHeight == 0) {
			return mRelativeLayout.getHeight();
		} else {
			return nHeight;
		}
	}
	
	public void setActivity(Activity activity)
	{
		mActivity = activity;
		TDPKitHelper.RestartDevice(mActivity);
	}
		
	/**
	 * Fills the parent, so getViewWidth and getViewHeight report the layout's measured size.
	 */
	public TDPKitView(Activity activity){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		isMatchParent = true;
		internalInit(activity, params);
	}
	/**
	 * Keeps the requested width and height for getViewWidth and getViewHeight.
	 */
	public TDPKitView(Activity activity,RelativeLayout.LayoutParams params){
		isMatchParent = false;
		nWidth = params.width;
		nHeight = params.height;		
		internalInit(activity ,params);
	}
	
	/**
	 * A null activity returns before anything is built, leaving every view field null. The GL view
	 * is added before the splash image so the image is drawn above it, and the view registers with
	 * TDPKitManager before TDPKitHelper.init runs.
	 */
	public void internalInit(Activity activity, RelativeLayout.LayoutParams params)
	{
		if (activity == null)
			return;
		mActivity = activity;
		TDPKitManager.getInstance().onApplicationCreate(mActivity.getApplicationContext());	
		mRelativeLayout = new RelativeLayout( mActivity.getApplicationContext());
		mRelativeLayout.setLayoutParams(params);
		mRelativeLayout.setBackgroundColor(0xFF000000);
	
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		linearParams.leftMargin = 0;
		linearParams.topMargin = 0;
	
		mGLView = new AegisGLView(mActivity.getApplicationContext());
		mGLView.setLayoutParams(linearParams);
		mRelativeLayout.addView(mGLView);
				
		splashImageView = new ImageView(mActivity.getApplicationContext());
		splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		splashImageView.setImageResource(R.drawable.waiting); 
		splashloading = true;
		
		AegisLog.i( TAG, "splashImageView.setImageResource(R.drawable.waiting);");
		
		mRelativeLayout.addView(splashImageView);	
		
		TDPKitManager.getInstance().setTDPKitView(this);
					
		TDPKitHelper.init( mActivity );

		mInputManager = InputManagerCompat.Factory.getInputManager(mActivity.getApplicationContext());
        mInputManager.registerInputDeviceListener(this, null);
	}
	
	/**
	 * nativeOnDestroy is queued to run on the GL thread rather than called on the caller's thread.
	 */
	public void onDestroy() {
	 
		TDPKitHelper.onDestroy();
		mInputManager.unregisterInputDeviceListener(this);
		
		if(mGLView!=null)
		{
			mGLView.queueEvent(new Runnable()
			{
				@Override
				public void run()
				{
					mGLView.nativeOnDestroy();
				}	
			});			
		}

	}
	
	/**
	 * Hiding the GL view is delayed 300 ms through a Handler on the calling thread's looper;
	 * nativeOnPause is queued for the GL thread.
	 */
	public void onPause() {

		TDPKitHelper.onPause();
		mGLView.onPause();
		
        mInputManager.onPause();

        /* Hide the GL view shortly after pausing. */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mGLView.setVisibility(View.GONE);
            }
        }, 300);
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
            mGLView.nativeOnPause();
            }
        });
	}
	
	/**
	 * A GL view still GONE is made visible before it resumes; the native resume call is left for
	 * callNativeOnResume.
	 */
	public void onResume() {

		TDPKitHelper.onResume();

        if ( mGLView.getVisibility() == View.GONE )
        {
        	mGLView.setVisibility(View.VISIBLE);
        	AegisLog.d(TAG, "onResume:visible");	
        }
		mGLView.onResume();
        mInputManager.onResume();

        bCallNativeOnResume = true;
	}
	
	/**
	 * The splashloading flag makes later calls do nothing; removal runs on the UI thread because
	 * view hierarchy changes must happen there.
	 */
	public void hideSplashScreen()
	{
		if(mActivity == null)
			return;

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(splashloading){
					AegisLog.d(TAG, "hide splash screen01");
					splashloading = false;
					mRelativeLayout.removeView(splashImageView);
					splashImageView = null;
				}
			}
		});

	}

    /**
     * Device changes trigger no action; the listener is registered in internalInit and
     * unregistered in onDestroy.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {

    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {

    }
}
