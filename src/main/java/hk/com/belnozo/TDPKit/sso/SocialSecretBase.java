package hk.com.belnozo.TDPKit.sso;

/**
 * Keys of one social service, handed to TDPKitManager.setSocialApiKey. type selects the slot in
 * CSocialSecretKeeper; each subclass sets its own. With bSaveToPersisentStorage set, the keys are
 * also saved for later launches.
 */
public class SocialSecretBase {
	public int type;
	public boolean bSaveToPersisentStorage = false;
}
