/*
 * Sina Weibo app keys; the constructor sets type 4, their keeper slot.
 */
package hk.com.belnozo.TDPKit.sso;

public class SinaWeiboSocialSecret extends SocialSecretBase {
	public String AppKey;
	public String AppSecret;
	public String RedirectURI;

	public SinaWeiboSocialSecret() {
		type = 4;
	}
}
