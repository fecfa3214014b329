/*
 * WeChat app keys; the constructor sets type 0, their CSocialSecretKeeper slot.
 */
package hk.com.belnozo.TDPKit.sso;

public class WeChatSocialSecret extends SocialSecretBase {
	public String AppId;
	public String AppSecret;
	public String AppDesc;

	public WeChatSocialSecret() {
		type = 0;
	}
}
