/*
 * App id, key and redirect URI. The constructor sets type to 1.
 */
package hk.com.belnozo.TDPKit.sso;

public class QQConnectSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppKey;
	public String RedirectURI;

	public QQConnectSocialSecret() {
		type = 1;
	}
}
