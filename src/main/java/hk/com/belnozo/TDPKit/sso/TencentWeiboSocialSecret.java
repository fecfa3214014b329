/*
 * Tencent Weibo app keys; the constructor sets type 3, their CSocialSecretKeeper slot.
 */
package hk.com.belnozo.TDPKit.sso;

public class TencentWeiboSocialSecret extends SocialSecretBase {
	public String AppKey;
	public String AppSecret;
	public String RedirectURI;

	public TencentWeiboSocialSecret() {
		type = 3;
	}
}
