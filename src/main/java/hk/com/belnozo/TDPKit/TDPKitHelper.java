/*
 * Bridges the host Activity and a native engine reached through JNIBridge, holding every platform
 * helper in static fields that are shared by the whole process. init must run first: it stores the
 * Activity, builds the bridge and helpers, reads social and payment keys, passes environment data
 * to native code and then calls nativeOnCreate. The Activity forwards its lifecycle and
 * onActivityResult calls here. Those calls route login, share, payment, photo, crop, video and QR
 * scan results either to the matching helper or to the GL view as a path string, where an empty
 * string means no result.
 */
package hk.com.belnozo.TDPKit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hk.com.belnozo.TDPKit.AVPlayerFrameController.AVPlayerFrameController;
import hk.com.belnozo.TDPKit.Social.CAlipayHelper;
import hk.com.belnozo.TDPKit.Social.CBaiduMapHelper;
import hk.com.belnozo.TDPKit.Social.CFacebookHelper;
import hk.com.belnozo.TDPKit.Social.CPaypalHelper;
import hk.com.belnozo.TDPKit.Social.CQQHelper;
import hk.com.belnozo.TDPKit.Social.CRenrenHelper;
import hk.com.belnozo.TDPKit.Social.CSinaWeiboHelper;
import hk.com.belnozo.TDPKit.Social.CSocialSecretKeeper;
import hk.com.belnozo.TDPKit.Social.CTencentWeiboHelper;
import hk.com.belnozo.TDPKit.Social.CTwitterHelper;
import hk.com.belnozo.TDPKit.Social.CWeChatHelper;
import hk.com.belnozo.TDPKit.beacon.CBeaconHelper;
import hk.com.belnozo.TDPKit.map.CLocationManager;
import hk.com.belnozo.TDPKit.sso.PaypalSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectWebAppSocialSecret;
import hk.com.belnozo.TDPKit.sso.RenrenSocialSecret;
import hk.com.belnozo.TDPKit.sso.SSOHelper;
import hk.com.belnozo.TDPKit.sso.SinaWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.TencentWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.TwitterSocialSecret;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class TDPKitHelper {

	private static final String TAG = "TDPKit_TDPKitHelper";

	/**
	 * Output Uri for a camera capture, set outside this file. ACTION_TAKE_PHOTO reads it, and only
	 * a file: Uri yields a non-empty path.
	 */
	public static Uri 	takePhotoPath;
	/**
	 * When bImagePickerEnableCrop is true, taken or picked photos go through the cropper before
	 * their path is forwarded. isForeground is set true by init and onResume and false by onPause
	 * and onDestroy.
	 */
	public static boolean
						bImagePickerEnableCrop = false,
						isForeground;

	/**
	 * Set only by init, when the manifest meta-data holds a Baidu map key that is non-empty and
	 * does not start with "YOUR-".
	 */
	public static boolean
						bHaveBaiduMapApiKey = false;

	public static boolean
						bHaveBaiduAnalyticsApiKey = false;

	/**
	 * Only one camera auto-take instance can be registered at a time. onPause and onResume forward
	 * to it when it is present.
	 */
	private static AegisCameraAutoTake
						mAegisCameraAutoTake = null;

    /**
     * SSO type awaiting an answer. onResume reports it and then resets it to empty, and
     * SetupSocialKeys also clears it.
     */
    private static String m_strDoingSSOType = "";

    /**
     * Only one player controller can be registered at a time. The lifecycle calls are forwarded to
     * it when it is present.
     */
    private static AVPlayerFrameController mAVPlayerFrameController = null;
    private static CAlipayHelper
						mAlipayHelper;
    public static AegisOrientationListener orientationListener;
    private static CWeChatHelper       mWeChatHelper;
	/**
	 * Pending WeChat response. onResume posts it as an event while wxResult is non-empty, then
	 * resets all three fields to empty.
	 */
	public static String
						wxResult = "",
						wxErrCode = "",
						wxErrMsg = "";
	private static CAudioRecorder
						mAudioRecorder;
	private static CBaiduMapHelper
						mBaiduMapHelper;
	private static CFacebookHelper
						mFacebookHelper;
	private static ConnectivityChangeReceiver
						mConnectivityReceiver;
    private static CPaypalHelper
						mPaypalHelper;
	private static CQQHelper
						mQQHelper;
	private static CRenrenHelper
                        mRenrenHelper;
	private static CSinaWeiboHelper
						mSinaWeiboHelper;
	private static CTencentWeiboHelper
						mTencentWeiboHelper;
	private static CTwitterHelper
						mTwitterHelper;
	private static AegisMediaManager
						mMediaManager;
	private static JNIBridge
						mJNIBridge;
	private static JNIHelper
						mJniHelper;
	private static SSOHelper
						mSSOHelper;
	/**
	 * Set by init and RestartDevice. Most methods dereference it, so calling them before init
	 * throws a NullPointerException.
	 */
	private static Activity mActivity;
    /**
     * Keys under which setupEnvParam stores the resolved paths in the "iQoPreferences"
     * preferences.
     */
    public final static String APP_PATH_KEY = "appPath";
    public final static String DOCUMENT_PATH_KEY = "documentPath";
    public final static String CACHE_PATH_KEY = "cachePath";
    public final static String EXT_STORAGE_PATH_KEY = "extStoragePath";
	public static final String FROM_TDPHOST_COMMAND = "FROM_TDPHOST_COMMAND";

	public final static String KEY_CODE = "code";
	public final static String KEY_RESULT = "result";
	public final static String KEY_ERRORDESC = "errorDesc";
	public final static String KEY_REGID = "regid";
	public final static String KEY_REGIDTYPE = "regtype";
	public final static String KEY_SERVICETYPE = "serviceType";
	public final static String KEY_ACCESSTOKEN = "accessToken";
	public final static String KEY_EXPIRES = "expires_in";
	public final static String KEY_REFRESHTOKEN = "refreshToken";
	public final static String KEY_OPENID = "openId";
	public final static String KEY_ACTION = "action";
    public final static String KEY_NOTIFICATION_PROVIDER = "notificationProvider";
    public final static String KEY_LANGUAGE = "language";
	/**
	 * Preference key for the per-install identifier that setupEnvParam creates once and reuses on
	 * every later launch.
	 */
	public final static String UUID_USER_DEFAULTS_KEY = "IQO_UUID";

	/**
	 * Request codes that onActivityResult switches on. They must stay distinct from each other and
	 * from 203, the crop request code.
	 */
	public 	final static int   ACTION_SELECT_PHOTO = 10001;
	public 	final static int   ACTION_TAKE_PHOTO = 10002;
	public 	final static int   ACTION_SELECT_VIDEO = 10003;
	public 	final static int   ACTION_SELECT_PHOTOANDVIDEO = 10004;
	public 	final static int   ACTION_RECORD_VIDEO = 10005;
    public 	final static int   ACTION_REQUEST_CODE_PAYMENT = 10006;
	public 	final static int   ACTION_REQUEST_TWITTER_SHARE = 10007;
    public 	final static int   ACTION_QRCODE_SCANNER = 10008;

	/**
	 * Intent action strings exposed for other components; nothing in this file reads them.
	 */
	public final static String SSO_ACTION = "hk.com.belnozo.TDPKit.SSO";
	public final static String WECHATPAY_ACTION = "hk.com.belnozo.TDPKit.WeChatPay";
	public static final String REGID_RECEIVED_ACTION = "hk.com.belnozo.TDPKit.REGID_RECEIVED_ACTION";
    public static AVPlayerFrameController GetAVPlayerFrameController(){
        return mAVPlayerFrameController;
    }

	public static AegisCameraAutoTake
						GetAegisCameraAutoTake(){
		return mAegisCameraAutoTake;
	}

	public static CAlipayHelper GetAlipayHelper(){
        return mAlipayHelper;
    }

	public static CAudioRecorder
						GetAudioRecorder(){
		return mAudioRecorder;
	}

	public static CBaiduMapHelper
						GetBaiduMapHelper(){
		return mBaiduMapHelper;
	}
    public static String GetDoingSSOType(){
        return m_strDoingSSOType;
    }

	public static CFacebookHelper
						GetFacebookHelper(){
		return mFacebookHelper;
	}
    /**
     * Walks the interfaces and their addresses in enumeration order and returns the first IPv4
     * address that is not loopback. It returns null if no such address exists or if a
     * SocketException is thrown.
     */
    public static String GetIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

	public static JNIBridge
						GetJNIBridge(){
		return mJNIBridge;
	}

	public static JNIHelper
						GetJNIHelper(){
		return mJniHelper;
	}

	public static AegisMediaManager
						GetMediaManager(){
		return mMediaManager;
	}

    public static CPaypalHelper
						GetPaypalHelper(){
		return mPaypalHelper;
	}
	public static CQQHelper
						GetQQHelper(){
		return mQQHelper;
	}

	public static SSOHelper
						GetSSOHelper(){
		return mSSOHelper;
	}
    public static CTwitterHelper
            GetTwitterHelper(){
        return mTwitterHelper;
    }
	public static CWeChatHelper GetWeChatHelper(){
        return mWeChatHelper;
    }

	/**
	 * Empties a folder by deleting it and then recreating it. Each step catches its own exception,
	 * so a failed delete still lets the create step run.
	 */
	public static void PurgeCacheFolder( String strCacheFolder ){
		AegisLog.d(TAG, "PurgeCacheFolder : " + strCacheFolder);
		try{
			AegisUtility.DeleteFileOrDirectory(strCacheFolder);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			AegisUtility.CreateDirectory(strCacheFolder);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    /**
     * Fills the empty slot and returns true. If another controller is already held, it changes
     * nothing and returns false.
     */
    public static boolean RegisterAVPlayerFrameController( AVPlayerFrameController avPlayerFrameController ){
        if( mAVPlayerFrameController == null ){
            mAVPlayerFrameController = avPlayerFrameController;
            return true;
        }
        return false;
    }

	public static boolean RegisterAegisCameraAutoTake( AegisCameraAutoTake aegisCameraAutoTake ){
		if( mAegisCameraAutoTake == null ){
			mAegisCameraAutoTake = aegisCameraAutoTake;
			return true;
		}
		return false;
	}

    /**
     * Clears the slot only when it holds this exact instance, compared by reference, so a stale
     * release cannot remove a newer registration.
     */
    public static boolean ReleaseAVPlayerFrameController( AVPlayerFrameController avPlayerFrameController ){
        if( mAVPlayerFrameController == avPlayerFrameController ){
            mAVPlayerFrameController = null;
            return true;
        }
        return false;
    }
	public static boolean ReleaseAegisCameraAutoTake( AegisCameraAutoTake aegisCameraAutoTake ){
		if( mAegisCameraAutoTake == aegisCameraAutoTake ){
			mAegisCameraAutoTake = null;
			return true;
		}
		return false;
	}
	/**
	 * Points the helper at a new Activity and registers a new connectivity receiver and the
	 * message receiver, as the end of init does. It does not rebuild any helpers or the bridge.
	 */
	public static void RestartDevice( Activity activity ){
		mActivity = activity;
		mConnectivityReceiver = new ConnectivityChangeReceiver();
		mActivity.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		AegisMessageReceiver.registerMessageReceiver();
	}

	/**
	 * Maps a type and action to the matching helper call. It returns false for qq when its helper
	 * is null or the action is not login or logout, for facebook or twitter when their helper is
	 * null, and for an unknown type. Every other case returns true, including tencent, sina,
	 * renren and wechat with a null helper or an unrecognised action. The result of the login
	 * itself arrives later through the helpers.
	 */
	public static boolean SSOInternal( final String strSSOType, final String strAction ){
		AegisLog.d(TAG, "SSO: type=" + strSSOType + ": action=" + strAction);

		// QQ
		if(strSSOType.equals("qq")){
			if(strAction.equals("login")){
				if (mQQHelper != null)
					mQQHelper.qq_login();
                else
                    return false;
			}else if(strAction.equals("logout")){
				if (mQQHelper != null)
					mQQHelper.qq_logout();
                else
                    return false;
			}else
                return false;
		}
		//tencent weibo
		else if(strSSOType.equals("tencent")){
			if (strAction.equals("login")) {
				if (mTencentWeiboHelper != null)
					mTencentWeiboHelper.tencent_weibo_login();
			}
			else if (strAction.equals("logout")) {
				if (mTencentWeiboHelper != null)
					mTencentWeiboHelper.tencent_weibo_logout();
			}
		}
		//sina weibo
		else if( strSSOType.equals("sina") ){
			if (strAction.equals("login")) {
				if (mSinaWeiboHelper != null)
					mSinaWeiboHelper.sina_weibo_login();
			}
			else if (strAction.equals("logout")) {
				if (mSinaWeiboHelper != null)
					mSinaWeiboHelper.sina_weibo_logout();
			}
		}
		//renren social sdk
        else if( strSSOType.equals("renren")){
            if(strAction.equals("login")) {
                if (mRenrenHelper != null)
                    mRenrenHelper.renren_login();
            }else if(strAction.equals("logout")) {
                if(mRenrenHelper != null)
                    mRenrenHelper.renren_logout();
            }
        }
		//wechat
		else if( strSSOType.equals("wechat")){
			if(strAction.equals("login")) {
				if (mWeChatHelper != null)
					mWeChatHelper.wechat_login();
			}else if(strAction.equals("logout")) {
				if(mWeChatHelper != null)
					mWeChatHelper.wechat_logout();
			}
		}
		//facebook
		else if( strSSOType.equals("facebook")){
			// Facebook and twitter also accept "check-login". When their helper is absent, an
			// onError SSO notification is sent before returning false; this relies on init having
			// created mSSOHelper.
			if (mFacebookHelper != null) {
				if (strAction.equals("login")) {
					mFacebookHelper.facebook_login();
				} else if (strAction.equals("logout")) {
					mFacebookHelper.facebook_logout();
				} else if (strAction.equals("check-login")) {
					mFacebookHelper.facebook_checklogin();
				}
			} else {
				mSSOHelper.sendSSONotification("facebook", strAction, "onError");
                return false;
			}
		}
		//twitter
		else if( strSSOType.equals("twitter")){
			if (mTwitterHelper != null) {
				if (strAction.equals("login")) {
					mTwitterHelper.twitter_login();
				} else if (strAction.equals("logout")) {
					mTwitterHelper.twitter_logout();
				} else if (strAction.equals("check-login")) {
					mTwitterHelper.twitter_checklogin();
				}
			} else {
				mSSOHelper.sendSSONotification("twitter", strAction, "onError");
                return false;
			}
		}else {
            // No Social Type
            return false;
        }

        return true;
	}

    public static void SetDoingSSOType( String strSSOType ){
        m_strDoingSSOType = strSSOType;
    }
	public static void SetWxResult(String result, String err, String errMsg) {
		wxResult = result;
		wxErrCode = err;
		wxErrMsg = errMsg;
	}
	/**
	 * Needs mJNIBridge, so it must run after init creates the bridge. For each secret the keeper
	 * returns, it builds a map holding "type" plus each non-null field and passes that map to
	 * native code. A helper is built only when the required fields are present and the key does
	 * not start with "YOUR-".
	 */
	public static void SetupSocialKeys(){
        SetDoingSSOType("");
		// Loads the stored keys, or saves them, through the current Activity before any of the
		// getters below are read.
		CSocialSecretKeeper.TryReadInOrSaveSocialKeys(TDPKitHelper.getActivity());

		SinaWeiboSocialSecret pSinaWeiboSocialSecret = CSocialSecretKeeper.GetSinaWeiboSocialSecret();
		if( pSinaWeiboSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "sina");
			if (pSinaWeiboSocialSecret.AppKey != null)
				map.put("AppKey", pSinaWeiboSocialSecret.AppKey);
			if (pSinaWeiboSocialSecret.AppSecret != null)
				map.put("AppSecret", pSinaWeiboSocialSecret.AppSecret);
			if (pSinaWeiboSocialSecret.RedirectURI != null)
				map.put("RedirectURI", pSinaWeiboSocialSecret.RedirectURI);
			// Sina needs both AppKey and RedirectURI. The map is still sent to native code when
			// the helper is not built.
			if( pSinaWeiboSocialSecret.AppKey != null
					&& pSinaWeiboSocialSecret.RedirectURI != null
                    && pSinaWeiboSocialSecret.AppKey.startsWith("YOUR-") == false ) {
                mSinaWeiboHelper = new CSinaWeiboHelper();
                mSinaWeiboHelper.initialize(pSinaWeiboSocialSecret.AppKey, pSinaWeiboSocialSecret.RedirectURI);
            }
			mJNIBridge.setSocialSecret(map);
		}
		// Tencent and qq_webapp secrets are only passed to native code; no helper is built for
		// them here, and the tencent helper comes from init instead.
		TencentWeiboSocialSecret pTencentWeiboSocialSecret = CSocialSecretKeeper.GetTencentWeiboSocialSecret();
		if( pTencentWeiboSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "tencent");
			if (pTencentWeiboSocialSecret.AppKey != null)
				map.put("AppKey", pTencentWeiboSocialSecret.AppKey);
			if (pTencentWeiboSocialSecret.AppSecret != null)
				map.put("AppSecret", pTencentWeiboSocialSecret.AppSecret);
			if (pTencentWeiboSocialSecret.RedirectURI != null)
				map.put("RedirectURI", pTencentWeiboSocialSecret.RedirectURI);
			mJNIBridge.setSocialSecret(map);
		}
		QQConnectSocialSecret pQQConnectSocialSecret = CSocialSecretKeeper.GetQQConnectSocialSecret();
		if( pQQConnectSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "qq");
			if (pQQConnectSocialSecret.AppId != null) {
				map.put("AppId", pQQConnectSocialSecret.AppId);
                if (pQQConnectSocialSecret.AppId.startsWith("YOUR-") == false) {
                    mQQHelper = new CQQHelper();
                    mQQHelper.initialize(pQQConnectSocialSecret.AppId);
                }
            }
			if (pQQConnectSocialSecret.AppKey != null)
				map.put("AppKey", pQQConnectSocialSecret.AppKey);
			if (pQQConnectSocialSecret.RedirectURI != null)
				map.put("RedirectURI", pQQConnectSocialSecret.RedirectURI);
			mJNIBridge.setSocialSecret(map);
		}
		QQConnectWebAppSocialSecret pQQConnectWebAppSocialSecret = CSocialSecretKeeper.GetQQConnectWebAppSocialSecret();
		if( pQQConnectWebAppSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "qq_webapp");
			if (pQQConnectWebAppSocialSecret.AppId != null)
				map.put("AppId", pQQConnectWebAppSocialSecret.AppId);
			if (pQQConnectWebAppSocialSecret.AppKey != null)
				map.put("AppKey", pQQConnectWebAppSocialSecret.AppKey);
			if (pQQConnectWebAppSocialSecret.RedirectURI != null)
				map.put("RedirectURI", pQQConnectWebAppSocialSecret.RedirectURI);
			mJNIBridge.setSocialSecret(map);
		}
		WeChatSocialSecret pWeChatSocialSecret = CSocialSecretKeeper.GetWeChatSocialSecret();
		if( pWeChatSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "wechat");
			if (pWeChatSocialSecret.AppId != null) {
				map.put("AppId", pWeChatSocialSecret.AppId);
                if (pWeChatSocialSecret.AppId.startsWith("YOUR-") == false) {
                    mWeChatHelper = new CWeChatHelper();
                    mWeChatHelper.initialize(pWeChatSocialSecret.AppId);
                }
            }
			if (pWeChatSocialSecret.AppSecret != null)
				map.put("AppSecret", pWeChatSocialSecret.AppSecret);
			if (pWeChatSocialSecret.AppDesc != null)
				map.put("AppDesc", pWeChatSocialSecret.AppDesc);
			mJNIBridge.setSocialSecret(map);
		}
		RenrenSocialSecret pRenrenSocialSecret = CSocialSecretKeeper.GetRenrenSocialSecret();
		if(pRenrenSocialSecret != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "renren");
			if( pRenrenSocialSecret.AppId != null)
				map.put("AppId", pRenrenSocialSecret.AppId);
			if( pRenrenSocialSecret.ApiKey != null )
				map.put("ApiKey", pRenrenSocialSecret.ApiKey);
			if( pRenrenSocialSecret.SecretKey != null )
				map.put("SecretKey", pRenrenSocialSecret.SecretKey);
			if(pRenrenSocialSecret.RedirectURI != null)
				map.put("RedirectURI", pRenrenSocialSecret.RedirectURI);
			if( pRenrenSocialSecret.AppId != null && pRenrenSocialSecret.ApiKey != null
					&& pRenrenSocialSecret.SecretKey != null && pRenrenSocialSecret.AppId.startsWith("YOUR-") == false ) {
                mRenrenHelper = new CRenrenHelper();
                mRenrenHelper.initialize(pRenrenSocialSecret.AppId, pRenrenSocialSecret.ApiKey, pRenrenSocialSecret.SecretKey);
            }
			mJNIBridge.setSocialSecret(map);
		}
        // PayPal picks the client id that matches Environment: production uses
        // Production_ClientId, and sandbox or nonetwork use SandBox_ClientId. For example,
        // Environment "sandbox" with SandBox_ClientId "abc" initialises the helper with "abc". An
        // Environment of any other value, or a missing matching id, leaves bProductionOrSandBox
        // false, so nothing is sent.
        PaypalSecret pPaypalSecret = CSocialSecretKeeper.GetPaypalSecret();
        if(pPaypalSecret != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "paypal");
            boolean bProductionOrSandBox = false;
            String Environment = "";
            String ClientId = "";
            String MerchantName = "";
            String MerchantPrivacyPolicyUri = "";
            String MerchantUserAgreementUri = "";
            if( pPaypalSecret.Environment != null ) {
                map.put("Environment", pPaypalSecret.Environment);
                Environment = pPaypalSecret.Environment;
                if (pPaypalSecret.Environment.equals("production")) {
                    if (pPaypalSecret.Production_ClientId != null) {
                        map.put("Production_ClientId", pPaypalSecret.Production_ClientId);
                        bProductionOrSandBox = true;
                        ClientId = pPaypalSecret.Production_ClientId;
                    }
                } else if (pPaypalSecret.Environment.equals("sandbox") || pPaypalSecret.Environment.equals("nonetwork")) {
                    if (pPaypalSecret.SandBox_ClientId != null) {
                        map.put("SandBox_ClientId", pPaypalSecret.SandBox_ClientId);
                        bProductionOrSandBox = true;
                        ClientId = pPaypalSecret.SandBox_ClientId;
                    }
                }
            }
            if( pPaypalSecret.MerchantName != null ) {
                map.put("MerchantName", pPaypalSecret.MerchantName);
                MerchantName = pPaypalSecret.MerchantName;
            }
            if( pPaypalSecret.MerchantPrivacyPolicyUri != null ) {
                map.put("MerchantPrivacyPolicyUri", pPaypalSecret.MerchantPrivacyPolicyUri);
                MerchantPrivacyPolicyUri = pPaypalSecret.MerchantPrivacyPolicyUri;
            }
            if( pPaypalSecret.MerchantUserAgreementUri != null ) {
                map.put("MerchantUserAgreementUri", pPaypalSecret.MerchantUserAgreementUri);
                MerchantUserAgreementUri = pPaypalSecret.MerchantUserAgreementUri;
            }
            // Unlike the other secrets, the PayPal map reaches native code only when a client id
            // was chosen. A "YOUR-" id still sends the map but builds no helper.
            if(bProductionOrSandBox) {
                if(ClientId.startsWith("YOUR-") == false) {
                    mPaypalHelper = new CPaypalHelper();
                    mPaypalHelper.initialize(Environment, ClientId, MerchantName, MerchantPrivacyPolicyUri, MerchantUserAgreementUri);
                }
                mJNIBridge.setSocialSecret(map);
            }
        }
		TwitterSocialSecret pTwitterSocialSecret = CSocialSecretKeeper.GetTwitterSocialSecret();
		if( pTwitterSocialSecret != null ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "twitter");
			if (pTwitterSocialSecret.ConsumerKey != null)
				map.put("ConsumerKey", pTwitterSocialSecret.ConsumerKey);
			if( pTwitterSocialSecret.ConsumerSecret != null )
				map.put("ConsumerSecret", pTwitterSocialSecret.ConsumerSecret);
			// Twitter needs both ConsumerKey and ConsumerSecret before a helper is built.
			if( pTwitterSocialSecret.ConsumerKey != null && pTwitterSocialSecret.ConsumerSecret != null
					 && pTwitterSocialSecret.ConsumerKey.startsWith("YOUR-") == false ) {
                mTwitterHelper = new CTwitterHelper();
                mTwitterHelper.initialize(pTwitterSocialSecret.ConsumerKey, pTwitterSocialSecret.ConsumerSecret);
            }
			mJNIBridge.setSocialSecret(map);
		}
	}

	public static boolean checkScreenSize(double target_inch) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Finds the diagonal in inches from the pixel counts and the physical dpi. For example,
		// 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59,
		// which is below 6.0. The division is float because xdpi and ydpi are floats.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= target_inch) {
			return true;
		}

		return false;
	}

	/**
	 * Streams the source into the destination in 1 KB chunks, overwriting any existing
	 * destination. An empty source yields an empty copy and returns true. Any exception is printed
	 * and gives false, and whatever was already written stays on disk.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		AegisLog.d(TAG, "copyFile : src: " + srcPath);
		AegisLog.d(TAG, "copyFile : dst: " + dstPath);
		try {
			File src = new File(srcPath);
			File dst = new File(dstPath);
			try (InputStream inputStream = new FileInputStream(src);
					OutputStream outputStream = new FileOutputStream(dst)) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Activity getActivity(){
		return mActivity;
	}

	public static AegisOrientationListener getOrientationListener(){
		return orientationListener;
	}
	
	
	/**
	 * Turns the display rotation into an ActivityInfo orientation constant relative to the
	 * device's natural orientation.
	 */
	public static int getScreenOrientationV1() 
	{
		int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

		// Search for the natural position of the device
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// The natural orientation is portrait when the current width and height agree with the
		// rotation. For example, a tablet at ROTATION_90 showing 800x1280 fails both tests, so it
		// is natural landscape and the result is SCREEN_ORIENTATION_PORTRAIT.
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& height > width
				|| (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& width > height) {
			// Natural portrait
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				Log.d(TAG, "Unknown screen orientation. Defaulting to " + "portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		} else {
			// Natural landscape
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				Log.d(TAG, "Unknown screen orientation. Defaulting to "
						+ "landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}

		return orientation;
	}

	public static void hideSplashScreen(){
	}

	/**
	 * Setup order matters. The Activity must be stored before getActivity is used. The bridge must
	 * exist before SetupSocialKeys and setupEnvParam use it. The asset managers must be set before
	 * assets are copied. nativeOnCreate runs last, once the environment parameters have been
	 * handed over.
	 */
	public static void init(Activity activity) {
		mActivity = activity;
        isForeground = true;
		mJNIBridge = new JNIBridge();

		// When the application has no meta-data, bundle is null. The resulting
		// NullPointerException is swallowed, so the Baidu and Facebook setup is skipped silently.
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(TDPKitHelper.getActivity().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;

			// Manifest meta-data keys decide which optional services start. A key that is null,
			// empty or starts with "YOUR-" leaves that service off.
			String baiduMapApiKey = bundle.getString("com.baidu.lbsapi.API_KEY");

			if (baiduMapApiKey != null && baiduMapApiKey.isEmpty() == false) {
				if( baiduMapApiKey.startsWith("YOUR-") == false ) {
					mBaiduMapHelper = new CBaiduMapHelper();
					mBaiduMapHelper.initialize();
					bHaveBaiduMapApiKey = true;
				}
			}

			String baiduAnalyticsApiKey = bundle.getString("BaiduMobAd_STAT_ID");
			if (baiduAnalyticsApiKey != null && baiduAnalyticsApiKey.isEmpty() == false) {
				if( baiduAnalyticsApiKey.startsWith("YOUR-") == false ) {
					bHaveBaiduAnalyticsApiKey = true;
				}
			}

			String facebookAppId = bundle.getString("com.facebook.sdk.ApplicationId");
			if( facebookAppId != null && facebookAppId.isEmpty() == false ){
				if( facebookAppId.startsWith("YOUR-") == false ) {
					mFacebookHelper = new CFacebookHelper();
					mFacebookHelper.initialize();
				}
			}
		} catch (PackageManager.NameNotFoundException ex){
		}catch (NullPointerException ex){}

		// These helpers are always created, unlike the key-gated ones above, so later code calls
		// mMediaManager and the orientation listener without a null check.
		mJniHelper = new JNIHelper();
		mSSOHelper = new SSOHelper();
		mAlipayHelper = new CAlipayHelper();
		mTencentWeiboHelper = new CTencentWeiboHelper();
		mMediaManager = new AegisMediaManager();
		mAudioRecorder = new CAudioRecorder();
		orientationListener = new AegisOrientationListener();

		// Receivers registered here are unregistered in onDestroy.
		mConnectivityReceiver = new ConnectivityChangeReceiver();
		mActivity.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		getOrientationListener().enable();
		// Start Location Service at onCreate()
		CLocationManager.getInstance().onAppStart();
		CBeaconHelper.getInstance().setActivity(true);

		AegisMessageReceiver.registerMessageReceiver();
		SetupSocialKeys();
		

		GetJNIBridge().nativeSetAssetManager(TDPKitHelper.getActivity().getAssets());
		GetJNIBridge().nativeSetAssetManagerPorting(TDPKitHelper.getActivity().getAssets());
		GetJNIBridge().nativePrintPLog("before unzip");

		AegisUtility.copyAssetIfNeccessary(activity);

		GetJNIBridge().nativePrintPLog("after unzip");
		Intent startIntent = getActivity().getIntent();
		// Keeps the launch intent so that onResume can turn its extras into launch parameters.
		TDPKitManager.getInstance().setNewIntent(startIntent);

		// Must run before nativeOnCreate, because it passes the device and path data to native
		// code through setEnvParams.
		setupEnvParam();

		GetJNIBridge().nativeOnCreate();
	}

	/**
	 * Offers the result to the helpers in a fixed order. QQ and Facebook stop the dispatch when
	 * they return true, while Sina and Twitter always let it continue. After that it handles the
	 * Twitter share code, then PayPal, then the 203 crop code, and finally the picker, camera,
	 * video and scanner codes. Every other code is ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		if (mQQHelper != null) {
			if (mQQHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent))
				return;
		}
		if (mSinaWeiboHelper != null) {
			mSinaWeiboHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}

		if(mFacebookHelper != null) {
			if( mFacebookHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent) ){
				return;
			};
		}

		if (mTwitterHelper != null) {
			mTwitterHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}

        // The share outcome goes to native code as one of three labels: OK, cancel, or error for
        // any other result code.
        if( requestCode == ACTION_REQUEST_TWITTER_SHARE ){
            AegisLog.d(TAG, "ACTION_REQUEST_TWITTER_SHARE :" + resultCode);

            if( resultCode == Activity.RESULT_OK ){
                mJNIBridge.sendShareToTwitterResult("RESULT_OK", "success", "", "");
            }else if( resultCode == Activity.RESULT_CANCELED ){
                mJNIBridge.sendShareToTwitterResult("RESULT_CANCEL", "cancel", "", "");
            }else{
                mJNIBridge.sendShareToTwitterResult("RESULT_NG", "error", "", "");
            }

            return;
        }

        if (mPaypalHelper != null) {
            if(mPaypalHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent) ){
                return ;
            }
        }

		// 203 is the request code that openImageCropperActivity passes to startActivityForResult,
		// and the two must stay equal. CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE is a crop error; any other
		// non-OK code forwards an empty path.
		if( requestCode == 203 ){
			CropImage.ActivityResult cropResult = CropImage.getActivityResult(imageReturnedIntent);
			if( resultCode ==  Activity.RESULT_OK ){
				Uri resultUri = cropResult.getUri();

				String path = resultUri.toString();
				if (ContentResolver.SCHEME_FILE.equals(resultUri.getScheme())) {
					path = resultUri.toString().substring("file://".length());
				}

				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone(path);
			}else if( resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ){
				AegisLog.d(TAG, cropResult.getError().toString());

				// Unknown error
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");

			}else{
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
			}

			return ;
		}

		switch( requestCode ){
			// A scan that succeeds forwards the SCAN_RESULT extra, and a cancelled scan forwards
			// "". Any other result code forwards nothing.
			case ACTION_QRCODE_SCANNER: {
				if (resultCode == Activity.RESULT_OK) {
					String contents = imageReturnedIntent.getStringExtra("SCAN_RESULT");
					String format = imageReturnedIntent.getStringExtra("SCAN_RESULT_FORMAT");
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardQRCodeScannerDone(contents);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Handle cancel
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardQRCodeScannerDone("");
				}
			}
			break;
			// A photo is only forwarded when the result is OK and takePhotoPath is set. Every
			// other case falls through and forwards an empty path.
			case ACTION_TAKE_PHOTO:{
				AegisLog.d(TAG, "resultCode :" + resultCode);
				if (resultCode == Activity.RESULT_OK) {
					String strPath = "";
					if( takePhotoPath != null ){
						// strPath is filled only for file: Uris. A content: Uri without cropping
						// therefore forwards "".
						if (ContentResolver.SCHEME_FILE.equals(takePhotoPath.getScheme())) {
							strPath =  takePhotoPath.toString().substring("file://".length());
						}
						// With cropping enabled, the photo is not forwarded here; it arrives later
						// through the crop result with code 203.
						if( bImagePickerEnableCrop ){
							openImageCropperActivity(takePhotoPath);
						}else {
							TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone(strPath);
						}
						return;
					}
				}
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
			}
			break;
			case ACTION_SELECT_PHOTO:
			case ACTION_SELECT_VIDEO:
			case ACTION_SELECT_PHOTOANDVIDEO:{
				if (resultCode == Activity.RESULT_OK){
					// The picker returns its choice in the "result" extra rather than as data. A
					// missing extra counts as no selection.
					String path = imageReturnedIntent.getStringExtra("result");
					if( path != null ) {
						if( bImagePickerEnableCrop ){
							Uri uri = Uri.parse(path);
							if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
								openImageCropperActivity(uri);
								return ;
							}else if( path.startsWith("/") == true ){
								openImageCropperActivity( Uri.parse("file://" + path) );
								return ;
							}
						}
						TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone(path);

						return ;
					}
				}
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
			}
			break;

			// Video results are forwarded as "v,<thumbnail png>,<video path>", for example
			// "v,<cacheDir>/<uuid>.png,/sdcard/a.mp4". A Uri that is neither content: nor file:
			// forwards "".
			case ACTION_RECORD_VIDEO: {
				AegisLog.d(TAG, "requestCode = " + requestCode );
				AegisLog.d(TAG, "resultCode = " + resultCode );
				AegisLog.d(TAG, "imageReturnedIntent = " + imageReturnedIntent );
				if (resultCode == Activity.RESULT_OK) {

					Uri ret_uri=imageReturnedIntent.getData();
					if(ret_uri==null){
						TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
						return;
					}

					AegisLog.d(TAG, ret_uri.toString());

					String path_result="";
					if (ContentResolver.SCHEME_CONTENT.equals(ret_uri.getScheme())) {
						String[] filePathColumn = {MediaStore.Video.Media.DATA};
						Cursor cursor = getActivity().getContentResolver().query(
								ret_uri, filePathColumn, null, null, null);
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

						// A uri with no row or no data column is answered like no uri at all.
						String filePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
						cursor.close();
						if (filePath == null) {
							TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
							return;
						}

						Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(filePath,
								MediaStore.Video.Thumbnails.MINI_KIND);

						// For Photo
						String strPhotoPath = TDPKitHelper.getActivity().getCacheDir().toString()+"/";
						// The thumbnail gets a random UUID name in the app cache directory, so
						// repeated recordings never overwrite each other.
						String strPhotoUUID = strPhotoPath + UUID.randomUUID().toString();

						String strPhotoPNG =  strPhotoUUID + ".png";
						String strSave = "v,";
						strSave += strPhotoPNG;
						strSave += ",";

						// If no thumbnail could be made, nothing is written, but the PNG path
						// still appears in the result string.
						if( strPhotoPNG.length() > 0 && bitmap != null ){
							try (FileOutputStream out = new FileOutputStream(strPhotoPNG)) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						strSave += filePath;
						filePath = strSave;
						AegisLog.d(TAG, filePath);
						path_result = filePath;

					}else if (ContentResolver.SCHEME_FILE.equals(ret_uri.getScheme())) {
						String file_path=ret_uri.toString().substring("file://".length());
						AegisLog.d(TAG,"SCHEME_FILE::filePath::"+file_path);

						Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(file_path,
								MediaStore.Video.Thumbnails.MINI_KIND);

						String strPhotoPath = TDPKitHelper.getActivity().getCacheDir().toString()+"/";
						String strPhotoUUID = strPhotoPath + UUID.randomUUID().toString();

						String strPhotoPNG =  strPhotoUUID + ".png";
						String strSave = "v,";
						strSave += strPhotoPNG;
						strSave += ",";

						if( strPhotoPNG.length() > 0 && bitmap != null ){
							try (FileOutputStream out = new FileOutputStream(strPhotoPNG)) {
								bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						strSave += file_path;
						file_path = strSave;
						AegisLog.d(TAG,"SCHEME_FILE::result"+file_path);
						path_result = file_path;

					}
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone(path_result);
				}
				else{
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
				}
			}

			break;


		}
	}


	/**
	 * Undoes the registrations made in init. The Baidu helper is destroyed and nulled, so a later
	 * onResume or onPause skips it.
	 */
	public static void onDestroy() {
		isForeground = false;

		if (mBaiduMapHelper != null) {
			mBaiduMapHelper.onDestroy();
			mBaiduMapHelper = null;
		}
        AegisMessageReceiver.unregisterMessageReceiver();
        mActivity.unregisterReceiver(mConnectivityReceiver);

		CLocationManager.getInstance().doUnbindService();
		CBeaconHelper.getInstance().setActivity(false);
    }
	/**
	 * Mirrors onResume: it pauses the media manager, the registered player and camera, and map,
	 * location and beacon services, and disables the orientation listener.
	 */
	public static void onPause() {
        isForeground = false;
	    mMediaManager.onPause();
        if (null != mAVPlayerFrameController) {
            mAVPlayerFrameController.onPause();
        }
		if (null != mAegisCameraAutoTake) {
			mAegisCameraAutoTake.onPause();
		}
	    if( mBaiduMapHelper != null ){
	    	mBaiduMapHelper.onPause();
	    }
    	getOrientationListener().disable();
		CLocationManager.getInstance().onPause();
		CBeaconHelper.getInstance().onPause();
    }

	/**
	 * Delivers results that arrived while the Activity was paused, resumes the helpers and
	 * services, and turns a new intent into launch parameters.
	 */
	public static void onResume() {
        isForeground = true;
        AegisLog.d(TAG, "wxResult: " + wxResult);
		// An event with type 13 is posted on every resume. It carries the pending WeChat response
		// when one is stored, and "unknown" values otherwise.
		if(wxResult.length() > 0) {
			AegisWeChatEvent event = new AegisWeChatEvent();
			event.type = 13;
			event.eventName = "onResp";
			event.result = wxResult;
            event.errCode = wxErrCode;
            event.errMsg = wxErrMsg;
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
            wxResult = "";
			wxErrCode = "";
			wxErrMsg = "";
		} else {
			AegisWeChatEvent event = new AegisWeChatEvent();
			event.type = 13;
			event.eventName = "onResp";
			event.result = "unknown";
			event.errCode = "unknown";
			event.errMsg = "unknown";
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
		}

        // A pending SSO type is answered once. The tencent helper gets the first chance to report
        // it; if it does not, a login notification with "unKnown" is sent. The type is then
        // cleared.
        if(GetDoingSSOType().length() > 0) {
            boolean bResulted = false;
            if (mTencentWeiboHelper != null) {
                if (mTencentWeiboHelper.sendResult(GetDoingSSOType())) {
                    bResulted = true;
                }
            }

            if (!bResulted) {
                if (mSSOHelper != null) {
                    mSSOHelper.sendSSONotification(GetDoingSSOType(), "login", "unKnown");
                }
            }
            SetDoingSSOType("");
        }
        if (mQQHelper != null) {
            mQQHelper.sendResult();
        }
        if(mFacebookHelper != null){
            mFacebookHelper.onResume();
        }
		if( mBaiduMapHelper != null ){
			mBaiduMapHelper.onResume();
	    }
        if (null != mAVPlayerFrameController) {
            mAVPlayerFrameController.onResume();
        }
		if (null != mAegisCameraAutoTake) {
			mAegisCameraAutoTake.onResume();
		}
		mMediaManager.onResume();

		Intent newIntent = TDPKitManager.getInstance().getNewIntent();
		if (newIntent != null) {
			// A non-empty "startup" extra becomes parameters of type iqo, with the value under
			// "filepath", and other extras are then ignored.
			String startupAction = newIntent.getStringExtra("startup");
			if (startupAction != null && startupAction.length() > 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "iqo");
				AegisLog.d(TAG, "filepath:" + startupAction);
				map.put("filepath", startupAction);
				TDPKitManager.getInstance().mLaunchParams = map;
			} else {
				// Otherwise every extra is copied, but the map becomes the launch parameters only
				// when notificationProvider is jpush or gcm.
				Bundle notifyBundle = newIntent.getExtras();
				if (notifyBundle != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "notification");

					// Each extra is stored through toString(); a key whose value is null is left out.
					for (String key : notifyBundle.keySet()) {
						if (notifyBundle.get(key) != null)
							map.put(key, notifyBundle.get(key).toString());
					}
					//check notificationProvider(jpush, gcm)
					String notificationProvider = notifyBundle.getString("notificationProvider");
					if (notificationProvider != null && (notificationProvider.equals("jpush") || notificationProvider.equals("gcm"))){
                        map.put("notificationProvider", notificationProvider);
						TDPKitManager.getInstance().mLaunchParams = map;
					}
				}
			}
			// Clearing the intent makes sure it is handled only once, even across later resumes.
			TDPKitManager.getInstance().setNewIntent(null);
		}
    	getOrientationListener().enable();
		CLocationManager.getInstance().onResume();
		CBeaconHelper.getInstance().onResume();
    }

    /**
     * Starts the cropper after a 500 ms delay, with guidelines on and request code 203, and its
     * result returns through onActivityResult. new Handler() binds to the calling thread's Looper,
     * so this must be called from a thread that has one.
     */
    public static void openImageCropperActivity(final Uri imageUri){
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AegisLog.d(TAG, "openImageCropperActivity : " + imageUri.toString());
				Intent croppedIntent = CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).getIntent(TDPKitHelper.getActivity());

				TDPKitHelper.getActivity().startActivityForResult(croppedIntent, 203);
			}
		}, 500);

  }

	/**
	 * Queues postNotification onto the GL view's own queue, and does nothing while the view is
	 * null. The params map is read later on that queue, so it should not be changed after this
	 * call.
	 */
	public static void sendNotification(final Map<String, String> params) {
		if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() != null) {
			TDPKitManager.getInstance().getTDPKitView().getAegisGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					TDPKitManager.getInstance().getTDPKitView().getAegisGLView().postNotification(params);
				}
			});
		}
	}

	/**
	 * Builds the EnvParams for native code from the display, process, preferences, paths and
	 * device identifiers, and creates the document, audio and cache folders if they are missing.
	 */
	public static void setupEnvParam() {
		Activity activity = getActivity();

		EnvParams pParam = new EnvParams();
		pParam.miscInfo = AegisUtility.GetMiscInfo();
		pParam.packageName = activity.getPackageName();

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		pParam.screenWidth = width;
		pParam.screenHeight = height;
		pParam.pid = android.os.Process.myPid();

		SharedPreferences settings = activity.getSharedPreferences("iQoPreferences", 0);
		String uuidStr;
		// The identifier is generated only the first time and then persisted, so it stays the same
		// across launches until the app data is cleared. sessionId, by contrast, is new on every
		// call.
		if (!settings.contains(UUID_USER_DEFAULTS_KEY)) {
			uuidStr = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = settings.edit();
			editor.putString(UUID_USER_DEFAULTS_KEY, uuidStr);
			editor.commit();
		} else {
			uuidStr = settings.getString(UUID_USER_DEFAULTS_KEY, "foobar");
		}

		pParam.iqoUUID = uuidStr;
		pParam.sessionId = UUID.randomUUID().toString();

		pParam.appPath = TDPKitManager.getInstance().getConfigPath();

		pParam.documentPath = TDPKitManager.getInstance().getDocumentPath();

		pParam.cachePath = TDPKitManager.getInstance().getCachePath();

		pParam.externalStoragePath = TDPKitManager.getInstance().getExternalCachePath();

        pParam.enableSplashScreen = TDPKitManager.getInstance().getEnableSplashScreen() ? 1 : 0;

        pParam.enableWindowMode = TDPKitManager.getInstance().getWindowMode() ? 1: 0;

		// Persists the resolved paths under the public key constants so they can be read back from
		// the preferences.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(APP_PATH_KEY, pParam.appPath);
		editor.putString(DOCUMENT_PATH_KEY, pParam.documentPath);
		editor.putString(CACHE_PATH_KEY, pParam.cachePath);
		editor.putString(EXT_STORAGE_PATH_KEY, pParam.externalStoragePath);
		editor.commit();

		// mkdir creates only the last level of each path and ignores failure.
		File documents = new File(pParam.documentPath);
		if (!documents.exists()) {
			documents.mkdir();
		}

		// The audio folder name is joined without a separator, so it ends up inside the documents
		// folder only if documentPath ends with one.
		File audio = new File(pParam.documentPath + "Audio");
		if (!audio.exists()) {
			audio.mkdir();
		}

		File cache = new File(pParam.cachePath);
		if (!cache.exists()) {
			cache.mkdir();
		}
		// Reported as a tablet when the diagonal is 6.0 inches or more.
		pParam.isTablet = checkScreenSize(6.0) ? 1 : 0;

        // The string resource must hold a plain integer; otherwise Integer.valueOf throws a
        // NumberFormatException.
        pParam.nSplashViewTimeout = Integer.valueOf(getActivity().getString(R.string.ICMSplashScreenMaxTimeout));

        AegisLog.d(TAG,"nSplashViewTimeOut : " + pParam.nSplashViewTimeout);

		//get device info
        pParam.IMEI = AegisUtility.getIMEI();

        // From API 23 on, wifiMacAddress holds the upper-cased ANDROID_ID. Below that, it holds
        // the upper-cased MAC from WifiInfo, or "" when there is none. It stays unset if the
        // manager or the connection info is null.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            pParam.wifiMacAddress = id.toUpperCase(Locale. getDefault());
        } else {
            WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    pParam.wifiMacAddress = info.getMacAddress() == null ? "" : info.getMacAddress().toUpperCase(Locale.getDefault());
                }
            }
        }

		pParam.deviceModel = AegisUtility.getDeviceName();
		// deviceName also holds the upper-cased ANDROID_ID, not a user-visible device name.
		pParam.deviceName = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.getDefault());
		pParam.systemVersion = Build.VERSION.RELEASE;
		// Hands everything to native code in one call. init relies on this happening before
		// nativeOnCreate.
		TDPKitHelper.GetJNIBridge().setEnvParams(pParam);

	}
}
