package hk.com.belnozo.TDPKit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import hk.com.belnozo.TDPKit.AegisLog;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose string values are stored AES-encrypted rather than as plain text. The
 * key is random, made on first use for each preferences file and kept in a private file of its
 * own, so nothing secret lives in the code. Keys stay readable; only values are obscured.
 */
public class ObscuredSharedPreferences {
	private static final String TAG = "TDPKit_ObscuredSharedPreferences";
	private static final String KEY_FILE_SUFFIX = "_key";
	private static final int IV_LENGTH = 12;

	private final SharedPreferences mDelegate;
	private final SecretKeySpec mKey;

	private ObscuredSharedPreferences(SharedPreferences delegate, SecretKeySpec key) {
		mDelegate = delegate;
		mKey = key;
	}

	/**
	 * Returns null for a null context.
	 */
	public static ObscuredSharedPreferences getPrefs(Context context, String name, int mode) {
		if (context == null) {
			return null;
		}
		SharedPreferences keyFile = context.getSharedPreferences(name + KEY_FILE_SUFFIX, Context.MODE_PRIVATE);
		String encodedKey = keyFile.getString("key", null);
		if (encodedKey == null) {
			byte[] raw = new byte[16];
			new SecureRandom().nextBytes(raw);
			encodedKey = Base64.encodeToString(raw, Base64.NO_WRAP);
			keyFile.edit().putString("key", encodedKey).commit();
		}
		SecretKeySpec key = new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
		return new ObscuredSharedPreferences(context.getSharedPreferences(name, mode), key);
	}

	/**
	 * A value that cannot be read back (stored by something else, or under another key) gives
	 * defValue.
	 */
	public String getString(String key, String defValue) {
		String stored = mDelegate.getString(key, null);
		if (stored == null) {
			return defValue;
		}
		try {
			byte[] data = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			AegisLog.e(TAG, "cannot read " + key + ": " + e.getMessage());
			return defValue;
		}
	}

	public Editor edit() {
		return new Editor(mDelegate.edit());
	}

	private String encrypt(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] data = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, data, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("cannot obscure value", e);
		}
	}

	public class Editor {
		private final SharedPreferences.Editor mEditor;

		private Editor(SharedPreferences.Editor editor) {
			mEditor = editor;
		}

		public Editor putString(String key, String value) {
			mEditor.putString(key, value == null ? null : encrypt(value));
			return this;
		}

		public boolean commit() {
			return mEditor.commit();
		}
	}
}
