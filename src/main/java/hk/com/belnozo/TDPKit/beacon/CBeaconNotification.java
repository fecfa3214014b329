package hk.com.belnozo.TDPKit.beacon;

/**
 * What to show when a Monitor region is entered or left.
 */
public class CBeaconNotification {
	public boolean Enable;
	public String Title;
	public String Content;
	public String Frequency;
	public String CdXmlUrl;
}
