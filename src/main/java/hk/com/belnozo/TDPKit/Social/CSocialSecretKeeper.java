/*
 * Holds one static credential object for each of eight social or payment services, and moves those
 * credentials between memory and a private preferences store named TDPKitPrefs. A caller either
 * hands a secret to setSocialApiKey, which puts it in the slot chosen by its type code, or lets
 * TryReadInOrSaveSocialKeys fill each empty slot from stored keys. That same call writes out the
 * non-null fields of any filled slot whose save flag is set. The getters return the slots as they
 * stand, so they give null until one of those two calls has run. GetWeChatAppId tries the memory
 * slot first and the store second.
 */
package hk.com.belnozo.TDPKit.Social;

import android.content.Context;

import hk.com.belnozo.TDPKit.sso.PaypalSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectSocialSecret;
import hk.com.belnozo.TDPKit.sso.QQConnectWebAppSocialSecret;
import hk.com.belnozo.TDPKit.sso.RenrenSocialSecret;
import hk.com.belnozo.TDPKit.sso.SinaWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.SocialSecretBase;
import hk.com.belnozo.TDPKit.sso.TencentWeiboSocialSecret;
import hk.com.belnozo.TDPKit.sso.TwitterSocialSecret;
import hk.com.belnozo.TDPKit.sso.WeChatSocialSecret;
import hk.com.belnozo.TDPKit.util.ObscuredSharedPreferences;

public class CSocialSecretKeeper 
{
	/**
	 * Each slot is static, so one value is shared by every caller in the process. A slot stays
	 * null until setSocialApiKey assigns it or TryReadInOrSaveSocialKeys creates it from the
	 * store.
	 */
	private static WeChatSocialSecret mWeChatSocialSecret = null;
	private static QQConnectSocialSecret mQQConnectSocialSecret = null;
	private static QQConnectWebAppSocialSecret mQQConnectWebAppSocialSecret = null;
	private static SinaWeiboSocialSecret mSinaWeiboSocialSecret = null;
	private static TencentWeiboSocialSecret mTencentWeiboSocialSecret = null;
	private static RenrenSocialSecret mRenrenSocialSecret = null;
	/**
	 * Unlike the other slots, the PayPal secret holds an environment, separate sandbox and
	 * production client ids, and three merchant fields.
	 */
	private static PaypalSecret mPaypalSecret = null;
	private static TwitterSocialSecret mTwitterSocialSecret = null;
	
	/**
	 * Returns the slot without loading anything, so it is null before setSocialApiKey or
	 * TryReadInOrSaveSocialKeys has run. After a load from the store, the object exists but any
	 * field whose key was never saved is null.
	 */
	public static WeChatSocialSecret GetWeChatSocialSecret()
	{
		return mWeChatSocialSecret;
	}
	
	public static QQConnectSocialSecret GetQQConnectSocialSecret() 
	{ 
		return mQQConnectSocialSecret; 
	}
	
	public static QQConnectWebAppSocialSecret GetQQConnectWebAppSocialSecret() 
	{ 
		return mQQConnectWebAppSocialSecret; 
	}
	
	public static SinaWeiboSocialSecret GetSinaWeiboSocialSecret()
	{
		return mSinaWeiboSocialSecret;
	}
	
	public static TencentWeiboSocialSecret GetTencentWeiboSocialSecret()
	{
		return mTencentWeiboSocialSecret;
	}
	
	public static RenrenSocialSecret GetRenrenSocialSecret()
	{
		return mRenrenSocialSecret;
	}
	
	public static PaypalSecret GetPaypalSecret()
	{
		return mPaypalSecret;
	}
	
	public static TwitterSocialSecret GetTwitterSocialSecret()
	{
		return mTwitterSocialSecret;
	}
	
	//may return null if failed
	//	priority of finding appid
	//		1) an valid WeChatSocialSecret object set before via setSocialApiKey
	//		2) locally saved/stored app id (depends on usage of TryReadInOrSaveSocialKeys)
	public static String GetWeChatAppId(Context pContext)
	{
		// A null context ends the lookup at once and returns null, even when the memory slot
		// already holds an AppId.
		if (pContext == null)
			return null;
		
		// A slot created by TryReadInOrSaveSocialKeys can exist with a null AppId, so the AppId
		// itself is checked before falling back to the store.
		if (mWeChatSocialSecret != null && mWeChatSocialSecret.AppId != null)
		{
			return mWeChatSocialSecret.AppId;
		}
		
		// Opens the same store name and mode that TryReadInOrSaveSocialKeys uses, so an AppId
		// saved there under WeChatAppId is found here.
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(pContext,
				"TDPKitPrefs", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// The null default makes a missing key fall through to the final null return.
			String forReturn = prefs.getString("WeChatAppId", null);
			if (forReturn != null)
				return forReturn;
		}
		return null;
	}
	
	//Try load from persistent storage and chekc existing data in memory
	//if bSaveToPersisentStorage in the socialsecret object, will try to save it to obscuredSharedpreferences
	//	the load from obscured sharedpreferences will ignore the bSaveToPersisentStorage flag, if sharedpreferences has data, persistent storage has data
	//MUST be called at least once to ensure values are read and/or saved
	public static void TryReadInOrSaveSocialKeys(Context pContext)
	{		
		// The store is opened once per call. For each slot, the block below either reads the slot
		// from the store or writes it to the store, never both in the same call.
		ObscuredSharedPreferences prefs = ObscuredSharedPreferences.getPrefs(pContext,
				"TDPKitPrefs", Context.MODE_PRIVATE);
		
		// Without a store, nothing is loaded or saved, and every slot that is still empty stays
		// null.
		if (prefs == null)
			return;

		// An empty slot is created and filled only from the store, and its save flag is cleared so
		// a later call does not write these just-read values back. Any key never saved comes back
		// as null.
		if (mSinaWeiboSocialSecret == null)
		{
			mSinaWeiboSocialSecret = new SinaWeiboSocialSecret();
			mSinaWeiboSocialSecret.type = 4;
			mSinaWeiboSocialSecret.bSaveToPersisentStorage = false;
			mSinaWeiboSocialSecret.AppKey = prefs.getString("SinaAppKey", null);
			mSinaWeiboSocialSecret.AppSecret = prefs.getString("SinaAppSecret", null);
			mSinaWeiboSocialSecret.RedirectURI = prefs.getString("SinaRedirectURI", null);
		}
		else
		{
			// A slot set through setSocialApiKey is saved only when its own flag asks for it, and
			// then only its non-null fields, so a null field leaves the earlier stored value in
			// place. Example: AppKey k1, AppSecret null and the flag true write SinaAppKey=k1 and
			// keep the old SinaAppSecret. To persist a secret, setSocialApiKey must run before
			// this method; if this method runs first, the slot is filled from the store and
			// nothing is saved until a later call.
			if (mSinaWeiboSocialSecret.bSaveToPersisentStorage)
			{
				// Each field gets its own edit and commit, so a field committed earlier stays
				// written even when a later one is skipped for being null.
				if (mSinaWeiboSocialSecret.AppKey != null)
					prefs.edit().putString("SinaAppKey", mSinaWeiboSocialSecret.AppKey).commit();
				if (mSinaWeiboSocialSecret.AppSecret != null)
					prefs.edit().putString("SinaAppSecret", mSinaWeiboSocialSecret.AppSecret).commit();
				if (mSinaWeiboSocialSecret.RedirectURI != null)
					prefs.edit().putString("SinaRedirectURI", mSinaWeiboSocialSecret.RedirectURI).commit();
			}
		}
		
		// Same read-or-save pattern as the Sina block, with type code 3 and TencentWeibo-prefixed
		// keys for AppKey, AppSecret and RedirectURI.
		if (mTencentWeiboSocialSecret == null)
		{
			mTencentWeiboSocialSecret = new TencentWeiboSocialSecret();
			mTencentWeiboSocialSecret.type = 3;
			mTencentWeiboSocialSecret.bSaveToPersisentStorage = false;
			mTencentWeiboSocialSecret.AppKey = prefs.getString("TencentWeiboAppKey", null);
			mTencentWeiboSocialSecret.AppSecret = prefs.getString("TencentWeiboAppSecret", null);
			mTencentWeiboSocialSecret.RedirectURI = prefs.getString("TencentWeiboRedirectURI", null);
		}
		else
		{
			if (mTencentWeiboSocialSecret.bSaveToPersisentStorage)
			{
				if (mTencentWeiboSocialSecret.AppKey != null)
					prefs.edit().putString("TencentWeiboAppKey", mTencentWeiboSocialSecret.AppKey).commit();
				if (mTencentWeiboSocialSecret.AppSecret != null)
					prefs.edit().putString("TencentWeiboAppSecret", mTencentWeiboSocialSecret.AppSecret).commit();
				if (mTencentWeiboSocialSecret.RedirectURI != null)
					prefs.edit().putString("TencentWeiboRedirectURI", mTencentWeiboSocialSecret.RedirectURI).commit();
			}
		}

		// QQ Connect uses type code 1 and keeps AppId, AppKey and RedirectURI under
		// QQConnect-prefixed keys.
		if (mQQConnectSocialSecret == null)
		{
			mQQConnectSocialSecret = new QQConnectSocialSecret();
			mQQConnectSocialSecret.type = 1;
			mQQConnectSocialSecret.bSaveToPersisentStorage = false;
			mQQConnectSocialSecret.AppId = prefs.getString("QQConnectAppId", null);
			mQQConnectSocialSecret.AppKey = prefs.getString("QQConnectAppKey", null);
			mQQConnectSocialSecret.RedirectURI = prefs.getString("QQConnectRedirectURI", null);
		}
		else
		{
			if (mQQConnectSocialSecret.bSaveToPersisentStorage)
			{
				if (mQQConnectSocialSecret.AppId != null)
					prefs.edit().putString("QQConnectAppId", mQQConnectSocialSecret.AppId).commit();
				if (mQQConnectSocialSecret.AppKey != null)
					prefs.edit().putString("QQConnectAppKey", mQQConnectSocialSecret.AppKey).commit();
				if (mQQConnectSocialSecret.RedirectURI != null)
					prefs.edit().putString("QQConnectRedirectURI", mQQConnectSocialSecret.RedirectURI).commit();
			}
		}

		// The web-app variant has its own type code 2 and QQConnectWebApp-prefixed keys, so it
		// never shares stored values with the QQ Connect slot above.
		if (mQQConnectWebAppSocialSecret == null)
		{
			mQQConnectWebAppSocialSecret = new QQConnectWebAppSocialSecret();
			mQQConnectWebAppSocialSecret.type = 2;
			mQQConnectWebAppSocialSecret.bSaveToPersisentStorage = false;
			mQQConnectWebAppSocialSecret.AppId = prefs.getString("QQConnectWebAppAppId", null);
			mQQConnectWebAppSocialSecret.AppKey = prefs.getString("QQConnectWebAppAppKey", null);
			mQQConnectWebAppSocialSecret.RedirectURI = prefs.getString("QQConnectWebAppRedirectURI", null);
		}
		else
		{
			if (mQQConnectWebAppSocialSecret.bSaveToPersisentStorage)
			{
				if (mQQConnectWebAppSocialSecret.AppId != null)
					prefs.edit().putString("QQConnectWebAppAppId", mQQConnectWebAppSocialSecret.AppId).commit();
				if (mQQConnectWebAppSocialSecret.AppKey != null)
					prefs.edit().putString("QQConnectWebAppAppKey", mQQConnectWebAppSocialSecret.AppKey).commit();
				if (mQQConnectWebAppSocialSecret.RedirectURI != null)
					prefs.edit().putString("QQConnectWebAppRedirectURI", mQQConnectWebAppSocialSecret.RedirectURI).commit();
			}
		}

		// The WeChatAppId key read or written here is the same key that GetWeChatAppId falls back
		// to when the memory slot has no AppId.
		if (mWeChatSocialSecret == null)
		{
			mWeChatSocialSecret = new WeChatSocialSecret();
			mWeChatSocialSecret.type = 0;
			mWeChatSocialSecret.bSaveToPersisentStorage = false;
			mWeChatSocialSecret.AppId = prefs.getString("WeChatAppId", null);
			mWeChatSocialSecret.AppSecret = prefs.getString("WeChatAppSecret", null);
			mWeChatSocialSecret.AppDesc = prefs.getString("WeChatAppDesc", null);
		}
		else
		{
			if (mWeChatSocialSecret.bSaveToPersisentStorage)
			{
				if (mWeChatSocialSecret.AppId != null)
					prefs.edit().putString("WeChatAppId", mWeChatSocialSecret.AppId).commit();
				if (mWeChatSocialSecret.AppSecret != null)
					prefs.edit().putString("WeChatAppSecret", mWeChatSocialSecret.AppSecret).commit();
				if (mWeChatSocialSecret.AppDesc != null)
					prefs.edit().putString("WeChatAppDesc", mWeChatSocialSecret.AppDesc).commit();
			}
		}

		// Renren carries four fields, AppId, ApiKey, SecretKey and RedirectURI, each read or
		// written under its Renren-prefixed key with type code 5.
		if (mRenrenSocialSecret == null)
		{
			mRenrenSocialSecret = new RenrenSocialSecret();
			mRenrenSocialSecret.type = 5;
			mRenrenSocialSecret.bSaveToPersisentStorage = false;
			mRenrenSocialSecret.AppId = prefs.getString("RenrenAppId", null);
			mRenrenSocialSecret.ApiKey = prefs.getString("RenrenApiKey", null);
			mRenrenSocialSecret.SecretKey = prefs.getString("RenrenSecretKey", null);
			mRenrenSocialSecret.RedirectURI = prefs.getString("RenrenRedirectURI", null);
		}
		else
		{
			if (mRenrenSocialSecret.bSaveToPersisentStorage)
			{
				if (mRenrenSocialSecret.AppId != null)
					prefs.edit().putString("RenrenAppId", mRenrenSocialSecret.AppId).commit();
				if (mRenrenSocialSecret.ApiKey != null)
					prefs.edit().putString("RenrenApiKey", mRenrenSocialSecret.ApiKey).commit();
				if (mRenrenSocialSecret.SecretKey != null)
					prefs.edit().putString("RenrenSecretKey", mRenrenSocialSecret.SecretKey).commit();
				if (mRenrenSocialSecret.RedirectURI != null)
					prefs.edit().putString("RenrenRedirectURI", mRenrenSocialSecret.RedirectURI).commit();
			}
		}

		// PayPal reads or writes the environment and both client ids side by side under type code
		// 7; nothing here chooses which client id applies.
		if (mPaypalSecret == null)
		{
			mPaypalSecret = new PaypalSecret();
			mPaypalSecret.type = 7;
			mPaypalSecret.bSaveToPersisentStorage = false;
			mPaypalSecret.Environment = prefs.getString("PaypalEnvironment", null);
			mPaypalSecret.SandBox_ClientId = prefs.getString("PaypalSandBox_ClientId", null);
			mPaypalSecret.Production_ClientId = prefs.getString("PaypalProduction_ClientId", null);
			mPaypalSecret.MerchantName = prefs.getString("PaypalMerchantName", null);
			mPaypalSecret.MerchantPrivacyPolicyUri = prefs.getString("PaypalMerchantPrivacyPolicyUri", null);
			mPaypalSecret.MerchantUserAgreementUri = prefs.getString("PaypalMerchantUserAgreementUri", null);
		}
		else
		{
			if (mPaypalSecret.bSaveToPersisentStorage)
			{
				if (mPaypalSecret.Environment != null)
					prefs.edit().putString("PaypalEnvironment", mPaypalSecret.Environment).commit();
				if (mPaypalSecret.SandBox_ClientId != null)
					prefs.edit().putString("PaypalSandBox_ClientId", mPaypalSecret.SandBox_ClientId).commit();
				if (mPaypalSecret.Production_ClientId != null)
					prefs.edit().putString("PaypalProduction_ClientId", mPaypalSecret.Production_ClientId).commit();
				if (mPaypalSecret.MerchantName != null)
					prefs.edit().putString("PaypalMerchantName", mPaypalSecret.MerchantName).commit();
				if (mPaypalSecret.MerchantPrivacyPolicyUri != null)
					prefs.edit().putString("PaypalMerchantPrivacyPolicyUri", mPaypalSecret.MerchantPrivacyPolicyUri).commit();
				if (mPaypalSecret.MerchantUserAgreementUri != null)
					prefs.edit().putString("PaypalMerchantUserAgreementUri", mPaypalSecret.MerchantUserAgreementUri).commit();
			}
		}
		
		// Twitter uses type code 8 and carries only a consumer key and consumer secret.
		if (mTwitterSocialSecret == null)
		{
			mTwitterSocialSecret = new TwitterSocialSecret();
			mTwitterSocialSecret.type = 8;
			mTwitterSocialSecret.ConsumerKey = prefs.getString("TwitterConsumerKey", null);
			mTwitterSocialSecret.ConsumerSecret = prefs.getString("TwitterConsumerSecret", null);
		}
		else
		{
			if (mTwitterSocialSecret.bSaveToPersisentStorage)
			{
				if (mTwitterSocialSecret.ConsumerKey != null)
					prefs.edit().putString("TwitterConsumerKey", mTwitterSocialSecret.ConsumerKey).commit();
				if (mTwitterSocialSecret.ConsumerSecret != null)
					prefs.edit().putString("TwitterConsumerSecret", mTwitterSocialSecret.ConsumerSecret).commit();
			}
		}

	}

	
	//stores the secret in the slot matching its type
	public static void setSocialApiKey( SocialSecretBase pSecret )
	{
		// pSecret must be non-null, because its type is read at once. Its runtime class must also
		// match its type code, or the cast throws ClassCastException. A code other than 0, 1, 2,
		// 3, 4, 5, 7 or 8 leaves every slot unchanged. The caller's object itself is stored and
		// replaces whatever the slot held, including values loaded from the store, so later
		// changes to that object are seen by the getters and by TryReadInOrSaveSocialKeys.
		if (pSecret.type==4)
		{
			mSinaWeiboSocialSecret = (SinaWeiboSocialSecret)pSecret;
		}
		else if (pSecret.type==3)
		{
			mTencentWeiboSocialSecret = (TencentWeiboSocialSecret)pSecret;
		}
		else if (pSecret.type == 1)
		{
			mQQConnectSocialSecret = (QQConnectSocialSecret)pSecret;
		}
		else if (pSecret.type == 2)
		{
			mQQConnectWebAppSocialSecret = (QQConnectWebAppSocialSecret)pSecret;
		}
		else if (pSecret.type == 0)
		{
			mWeChatSocialSecret = (WeChatSocialSecret)pSecret;
		}
		else if (pSecret.type == 5)
		{
			mRenrenSocialSecret = (RenrenSocialSecret)pSecret;
		}
		else if (pSecret.type == 7)
		{
			mPaypalSecret = (PaypalSecret)pSecret;
		}
		else if (pSecret.type == 8)
		{
			mTwitterSocialSecret = (TwitterSocialSecret)pSecret;
		}

		
	}
}
