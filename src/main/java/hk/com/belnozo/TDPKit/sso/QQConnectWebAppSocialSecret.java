/*
 * Holds the QQ Connect web app keys; its constructor sets type 2.
 */
package hk.com.belnozo.TDPKit.sso;

public class QQConnectWebAppSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppKey;
	public String RedirectURI;

	public QQConnectWebAppSocialSecret() {
		type = 2;
	}
}
