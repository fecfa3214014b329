/*
 * Client ids for a sandbox and a production environment, plus merchant details. The constructor
 * sets type to 7.
 */
package hk.com.belnozo.TDPKit.sso;

public class PaypalSecret extends SocialSecretBase {
	public String Environment;
	public String SandBox_ClientId;
	public String Production_ClientId;
	public String MerchantName;
	public String MerchantPrivacyPolicyUri;
	public String MerchantUserAgreementUri;

	public PaypalSecret() {
		type = 7;
	}
}
