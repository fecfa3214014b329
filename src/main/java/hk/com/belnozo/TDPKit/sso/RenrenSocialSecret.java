/*
 * Renren app keys; the constructor sets type 5, their CSocialSecretKeeper slot.
 */
package hk.com.belnozo.TDPKit.sso;

public class RenrenSocialSecret extends SocialSecretBase {
	public String AppId;
	public String ApiKey;
	public String SecretKey;
	public String RedirectURI;

	public RenrenSocialSecret() {
		type = 5;
	}
}
