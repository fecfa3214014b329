/*
 * Twitter consumer keys; the constructor sets type 8, their keeper slot.
 */
package hk.com.belnozo.TDPKit.sso;

public class TwitterSocialSecret extends SocialSecretBase {
	public String ConsumerKey;
	public String ConsumerSecret;

	public TwitterSocialSecret() {
		type = 8;
	}
}
