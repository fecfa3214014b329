/*
 * Loads beacon group definitions from an XML document and XPath expressions stored in Android
 * shared preferences, then answers lookups that map monitoring and ranging regions to groups,
 * beacons, notifications and metadata. loadMonitoringSettings must run first: it clears and
 * refills the group list that the region lookups scan, and it sets bMonitoringSettingsLoaded so
 * later calls keep that list until the helper reports neither monitoring nor ranging.
 * loadRangingSettings separately reads a trigger interval and a sort order, with defaults when
 * they are unset. getInstance hands out one shared object built from the first context it
 * receives.
 */
package hk.com.belnozo.TDPKit.beacon;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.belnozo.TDPKit.AegisLog;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CBeaconGroups
{
	private static String TAG = "TDPKit_CBeaconGroups";
	
	private static final String configFileName = "SystemCDMPref";
	
	/**
	 * Preference keys read by loadMonitoringSettings are this prefix followed by a path name, e.g.
	 * the group path is stored under "SetBeaconInfoXml_groupXPath".
	 */
	private static String setBeaconInfoXmlKeyPrefix = "SetBeaconInfoXml_";
	private static String[] setBeaconInfoXmlKeyList = {"xml", "groupXPath", "typeSubXPath", "beaconSubXPath", "beaconUuidSubXPath", "beaconMajorSubXPath", "beaconMinorSubXPath", "beaconMaxRangeSubXPath", "beaconMeanDistanceSubXPath", "metadataSubXPath", "notifyEnterSubXPath", "notifyEnterTitleSubXPath", "notifyEnterContentSubXPath", "notifyEnterFreqSubXPath", "notifyEnterCdXmlUrlSubXPath", "notifyExitSubXPath", "notifyExitTitleSubXPath", "notifyExitContentSubXPath", "notifyExitFreqSubXPath", "notifyExitCdXmlUrlSubXPath"};
	/**
	 * Ranging keys are built the same way, e.g. "EnableBeaconRanging_sortRanging".
	 */
	private static String enableBeaconRangingKeyPrefix = "EnableBeaconRanging_";
	private static String[] enableBeaconRangingKeyList = {"rangingTriggerInterval", "sortRanging"};
	
	/**
	 * Set by loadRangingSettings; while true, that method returns false without rereading
	 * preferences.
	 */
	public boolean bRangingSettingsLoaded = false;
	/**
	 * True only after a parse that finished without an exception; loadMonitoringSettings clears it
	 * when the helper reports no monitoring and no ranging.
	 */
	public boolean bMonitoringSettingsLoaded = false;
	
	/**
	 * Defaults kept whenever the stored preference is missing or empty.
	 */
	public String strRangingTriggerInterval = "0";
	public String strSortRanging = "near2far";
	
	private static CBeaconGroups _instance = null;
	private SharedPreferences sharePref;
	/**
	 * Filled in document order by loadMonitoringSettings, and emptied at the start of each reload
	 * and on any parse exception.
	 */
	private List<CBeaconGroup> groups;
	
	/**
	 * The constructor is public, so instances other than the shared one from getInstance can
	 * exist, each with its own group list.
	 */
	public CBeaconGroups(Context context)
	{
		sharePref = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
		groups = new ArrayList<CBeaconGroup>();
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance; the context given on
	 * later calls is ignored.
	 */
	public static synchronized CBeaconGroups getInstance(Context context) {

		if (_instance == null) {
			_instance = new CBeaconGroups(context);
		}

		return _instance;
	}
	
	/**
	 * Returns null when the key is absent, so callers can tell "not set" (null) apart from a
	 * stored empty string.
	 */
	private String getString(String key) {
		if (sharePref == null) {
			return null;
		}

		if (sharePref.contains(key) == true) {
			return sharePref.getString(key, "");
		}

		return null;
	}
	
	/**
	 * Serializes the node without an XML declaration; if the transform throws, the trace is
	 * printed and whatever was written so far, possibly an empty string, is returned.
	 */
	private String nodeToString(Node node) {
		StringWriter sw = new StringWriter();
		
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(sw));
		} catch (Exception te) {
			
			te.printStackTrace();
		}
		
		return sw.toString();
	}
	
	/**
	 * Returns null for a null or non-Range region, otherwise a possibly empty list of Range groups
	 * whose first beacon has the region's uuid (null matches null).
	 */
	public ArrayList<CBeaconGroup> findAllGroupsForRangeRegion(CBeaconRegion region)
	{
		CBeaconGroup group;
		
		if(region == null) {
			return null;
		}
		
		if(region.Type.equals("Range")==false) {
			return null;
		}
		
		ArrayList<CBeaconGroup> retGroups = new ArrayList<CBeaconGroup>();
		for (int i=0;i<this.groups.size();i++) {
			group = this.groups.get(i);

			if(group.Type.equals(region.Type) == false) {
				continue;
			}
			
			// Only the first beacon of each group is compared, since a Range group is matched by
			// uuid alone.
			if(group.Beacons != null && group.Beacons.size() > 0 && region.isSameUUID(group.Beacons.get(0))) {
				retGroups.add(group);
			}
		}

		return retGroups;
	}
	
	/**
	 * Returns the first beacon in the Range group whose uuid, major and minor all equal the
	 * arguments. Since null arguments are rejected, a beacon stored with a null major or minor
	 * never matches here: isSame(null, "1") is false.
	 */
	public CBeacon findBeaconInRangeGroupByUUIDMajorMinor(CBeaconGroup group, String uuid, String major, String minor) {
		if (group == null) {
			return null;
		}

		if (uuid == null || major == null || minor == null) {
			return null;
		}

		if (group.Type.equals("Range") == false) {
			return null;
		}

		if (group.Beacons == null) {
			return null;
		}

		if (group.Beacons.size() <= 0) {
			return null;
		}

		for (int i = 0; i < group.Beacons.size(); i++) {
			CBeacon beacon = group.Beacons.get(i);

			if (beacon.isSameUUIDMajorMinor(uuid, major, minor) == true) {
				return beacon;
			}
		}

		return null;
	}
	
	/**
	 * Returns the first Monitor group, in list order, holding a beacon whose uuid, major and minor
	 * equal the region's, with null matching null; if two groups share such a beacon, the earlier
	 * group wins.
	 */
	public CBeaconGroup findGroupForMonitorRegion(CBeaconRegion region)
	{
		CBeaconGroup group;
		
		if(region == null) {
			return null;
		}
		
		if(region.Type.equals("Monitor")==false) {
			return null;
		}
		
		for (int i=0;i<this.groups.size();i++) {
			group = this.groups.get(i);

			if(group.Type.equals(region.Type)==false) {
				continue;
			}
			
			for(int j=0; j<group.Beacons.size(); j++) {
				if(region.isSameUUIDMajorMinor(group.Beacons.get(j))==true) {
					return group;
				}
			}

		}

		return null;
	}
	
	/**
	 * notifyType must be exactly "Enter" or "Exit". The result is also null when the group was
	 * parsed without a notify path for that direction.
	 */
	public CBeaconNotification findMonitorRegionNotificationInfo(CBeaconRegion region, String notifyType)
	{	
		if(region==null) {
			return null;
		}
		
		if(notifyType==null) {
			return null;
		}
		
		if(region.Type.equals("Monitor")==false) {
			return null;
		}
		
		if(notifyType.equals("Enter")==false&&notifyType.equals("Exit")==false) {
			return null;
		}
		
		// The notification comes from the same first matching group that findGroupForMonitorRegion
		// picks.
		CBeaconGroup group = findGroupForMonitorRegion(region);
		if(group != null) {
			if(notifyType.equals("Enter")) {
				return group.EnterNotification;
			}
			else if(notifyType.equals("Exit")) {
				return group.ExitNotification;
			}
		}

		return null;
	}
	
	/**
	 * Returns null unless type is "Monitor" or "Range". Monitor yields one region per distinct
	 * uuid, major and minor across all Monitor groups; Range yields one region per distinct uuid
	 * of each group's first beacon, with major and minor left null. Regions follow group order.
	 */
	public ArrayList<CBeaconRegion> getAllRegionsByType(String type) {
		if (type == null) {
			return null;
		}

		if (type.equals("Monitor") == false && type.equals("Range") == false) {
			return null;
		}
		
		ArrayList<CBeaconRegion> regionsList = new ArrayList<CBeaconRegion>();

		for (int k = 0; k < this.groups.size(); k++) {
			CBeaconGroup group = this.groups.get(k);
			
			if (group.Type.equals(type) == false) {
				continue;
			}

			if (group.Type.equals("Monitor") == true) {
				CBeacon beacon;

				for (int i = 0; i < group.Beacons.size(); i++) {
					beacon = group.Beacons.get(i);

					// bAlreadyListed is set when an equal region is already listed, and then this one is
					// skipped.
					boolean bAlreadyListed = false;
					// A beacon with no major or minor gives a region with a null field, which
					// isEqualTo treats as equal only to another null.
					CBeaconRegion region = new CBeaconRegion();
					region.Type = "Monitor";
					region.uuid = beacon.uuid;
					region.major = beacon.major;
					region.minor = beacon.minor;

					for (int j = 0; j < regionsList.size(); j++) {
						CBeaconRegion retRegion = regionsList.get(j);
						if (region.isEqualTo(retRegion) == true) {
							bAlreadyListed = true;
							break;
						}
					}

					if (bAlreadyListed == false) {
						regionsList.add(region);
					}
				}
			}
			else { //group.Type.equals("Range")
				CBeacon beacon;
				
				if(group.Beacons == null) {
					continue;
				}
				
				if(group.Beacons.size() <= 0) {
					continue;
				}
				
				beacon = group.Beacons.get(0); //must >= 1 beacons in one Range group

				if (beacon.uuid == null) {
					continue;
				}

				boolean bAlreadyListed = false;
				CBeaconRegion region = new CBeaconRegion();
				region.Type = "Range";
				region.uuid = beacon.uuid;

				for (int j = 0; j < regionsList.size(); j++) {
					CBeaconRegion retRegion = regionsList.get(j);
					if (region.uuid.equals(retRegion.uuid) == true) { //for Range, as long as uuid are the same, region should be the same
						bAlreadyListed = true;
						break;
					}
				}

				if (bAlreadyListed == false) {
					regionsList.add(region);
				}
			}
		}
		
		return regionsList;
	}
	
	/**
	 * Only Monitor regions can match, because findGroupForMonitorRegion returns null for any other
	 * type; the result is also null when the matched group had no metadata.
	 */
	public String getRegionMetadata(CBeaconRegion region) {
		if (region == null) {
			return null;
		}

		CBeaconGroup group = findGroupForMonitorRegion(region);
		if (group != null) {
			return group.Metadata;
		}
		return null;
	}
	
	/**
	 * Returns true only after a parse completes. It returns false when settings are already loaded
	 * (the list is kept), when a required preference is missing or empty, or when parsing throws.
	 * The list is cleared before the required keys are checked, so a false return from those
	 * checks leaves it empty.
	 */
	public boolean loadMonitoringSettings()
	{
		AegisLog.d(TAG, "loadMonitoringSettings");
		
		// When the helper reports neither monitoring nor ranging, the loaded flag is cleared so
		// the settings are read and parsed again.
		if(CBeaconHelper.getInstance().isMonitoring()==false && CBeaconHelper.getInstance().isRanging()==false) {
			bMonitoringSettingsLoaded = false;
		}
		
		if(bMonitoringSettingsLoaded) {
			return false;
		}
		
		this.groups.clear();
		
		String strXml = getString(setBeaconInfoXmlKeyPrefix + "xml");
		
		if(strXml == null) {
			return false;
		}
		
		if(strXml.isEmpty()) {
			return false;
		}
		
		/* Parse groups */
		String strGroupXPath = getString(setBeaconInfoXmlKeyPrefix + "groupXPath");
		
		if(strGroupXPath == null) {
			return false;
		}
		
		if(strGroupXPath.isEmpty()) {
			return false;
		}
		
		// group type, schema rule group.type must exist
		String strTypeXPath = getString(setBeaconInfoXmlKeyPrefix + "typeSubXPath");
		
		if(strTypeXPath == null) {
			return false;
		}
		
		if(strTypeXPath.isEmpty()) {
			return false;
		}
		
		// group's beacons
		String strBeaconXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconSubXPath");
		if(strBeaconXPath == null) {
			return false;
		}
		
		if(strBeaconXPath.isEmpty()) {
			return false;
		}
		
		// group's beacon's uuid, schema rule beacon.uuid must exist
		String strBeaconUuidXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconUuidSubXPath");
		
		if(strBeaconUuidXPath == null) {
			return false;
		}
		
		if(strBeaconUuidXPath.isEmpty()) {
			return false;
		}
		
		// group's beacon's major
		String strBeaconMajorXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMajorSubXPath");
		// group's beacon's minor
		String strBeaconMinorXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMinorSubXPath");
		// group's beacon's maxRange
		String strBeaconMaxRangeXPath = getString(setBeaconInfoXmlKeyPrefix + "beaconMaxRangeSubXPath");
		
		// The major and minor paths above may be unset, which gives beacons null major and minor;
		// the max-range path, like the group, type, beacon and uuid paths, is required.
		if(strBeaconMaxRangeXPath == null) {
			return false;
		}
		
		if(strBeaconMaxRangeXPath.isEmpty()) {
			return false;
		}
		
		// group's metadata
		String strMetadataXPath = getString(setBeaconInfoXmlKeyPrefix + "metadataSubXPath");
		
		// group's notify enter
		String strNotifyEnterXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterSubXPath");
		// group's notify enter notificationTitle
		String strNotifyEnterTitleXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterTitleSubXPath");
		// group's notify enter notificationContent
		String strNotifyEnterContentXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterContentSubXPath");
		// group's notify enter notificationFrequency
		String strNotifyEnterFreqXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterFreqSubXPath");
		// group's notify enter notificationCDXML
		String strNotifyEnterCdXmlUrlXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyEnterCdXmlUrlSubXPath");
		
		// group's notify exit
		String strNotifyExitXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitSubXPath");
		// group's notify exit notificationTitle
		String strNotifyExitTitleXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitTitleSubXPath");
		// group's notify exit notificationContent
		String strNotifyExitContentXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitContentSubXPath");
		// group's notify exit notificationFrequency
		String strNotifyExitFreqXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitFreqSubXPath");
		// group's notify exit notificationCDXML
		String strNotifyExitCdXmlUrlXPath = getString(setBeaconInfoXmlKeyPrefix + "notifyExitCdXmlUrlSubXPath");
		
		//Parse XML
		try {
			// The document is parsed from the stored string by the first evaluate call below.
			InputSource xmlSource = new InputSource(new StringReader(strXml));

			// The group path is evaluated against the whole document. The type, beacon, notify and
			// metadata paths are then evaluated relative to each group element, and the uuid,
			// major, minor and max-range paths relative to each beacon element.
			XPath xpath = XPathFactory.newInstance().newXPath();
			// use the XPathConstants.NODESET to declare the returned value as
			// nodeset
			NodeList groupNodes = (NodeList)xpath.evaluate(strGroupXPath, xmlSource, XPathConstants.NODESET);

			// parse groups info
			if (groupNodes != null && groupNodes.getLength() > 0) {

				for (int i = 0; i < groupNodes.getLength(); i++) {
					CBeaconGroup bg = new CBeaconGroup();
					// The group path must select elements; any other node kind fails the cast, and
					// the catch below then discards every group.
					Element nodeGroup = (Element)groupNodes.item(i);

					// parse group type
					bg.Type = xpath.evaluate(strTypeXPath, nodeGroup);

					// parse beacons
					NodeList beaconNodes = (NodeList)xpath.evaluate(strBeaconXPath, nodeGroup, XPathConstants.NODESET);

					if (beaconNodes != null && beaconNodes.getLength() > 0) {

						for (int j = 0; j < beaconNodes.getLength(); j++) {
							String uuid, major, minor, maxRange;

							Element nodeBeacon = (Element)beaconNodes.item(j);

							CBeacon beacon = new CBeacon();

							// String evaluation returns empty text, not null, when the path
							// matches nothing, so uuid and maxRange are never null here.
							uuid = xpath.evaluate(strBeaconUuidXPath, nodeBeacon);

							if (strBeaconMajorXPath != null) {
								major = xpath.evaluate(strBeaconMajorXPath, nodeBeacon);
							} else {
								major = null;
							}

							if (strBeaconMinorXPath != null) {
								minor = xpath.evaluate(strBeaconMinorXPath, nodeBeacon);
							} else {
								minor = null;
							}

							maxRange = xpath.evaluate(strBeaconMaxRangeXPath, nodeBeacon);

							beacon.uuid = uuid;

							// Empty major or minor text is stored as null, so <major></major>
							// gives a beacon that matches regions with a null major.
							if (major != null) {
								if (major.isEmpty() == false) {
									beacon.major = major;
								}
							}

							if (minor != null) {
								if (minor.isEmpty() == false) {
									beacon.minor = minor;
								}
							}

							beacon.maxRange = maxRange;

							bg.Beacons.add(beacon);
						}
					}

					// A group whose type path matches nothing has type "", so it is still added
					// but matches no lookup and gets no notifications.
					if (bg.Type.equals("Monitor") == true) {
						if (strNotifyEnterXPath != null) {
							CBeaconNotification enterNotification;
							String notifyEnterEnable, notifyEnterTitle, notifyEnterContent, notifyEnterFreq, notifyEnterCdxmlUrl;

							// Once the notify path is stored, its title, content, frequency and
							// URL paths must be stored too; XPath.evaluate throws on a null
							// expression, and the catch below then drops all groups.
							notifyEnterEnable = xpath.evaluate(strNotifyEnterXPath, nodeGroup);
							notifyEnterTitle = xpath.evaluate(strNotifyEnterTitleXPath, nodeGroup);
							notifyEnterContent = xpath.evaluate(strNotifyEnterContentXPath, nodeGroup);
							notifyEnterFreq = xpath.evaluate(strNotifyEnterFreqXPath, nodeGroup);
							notifyEnterCdxmlUrl = xpath.evaluate(strNotifyEnterCdXmlUrlXPath, nodeGroup);

							enterNotification = new CBeaconNotification();

							// Only the exact text "Yes" enables the notification; "yes" or an
							// empty result leave it disabled.
							if (notifyEnterEnable.equals("Yes") == true) {
								enterNotification.Enable = true;
							} else {
								enterNotification.Enable = false;
							}

							enterNotification.Title = notifyEnterTitle;
							enterNotification.Content = notifyEnterContent;
							enterNotification.Frequency = notifyEnterFreq;
							enterNotification.CdXmlUrl = notifyEnterCdxmlUrl;

							bg.EnterNotification = enterNotification;
						}
					}
					// The exit notification follows the same rules as the enter one, using the
					// exit paths.
					if (bg.Type.equals("Monitor") == true) {
						if (strNotifyExitXPath != null) {
							CBeaconNotification exitNotification;
							String notifyExitEnable, notifyExitTitle, notifyExitContent, notifyExitFreq, notifyExitCdxmlUrl;

							notifyExitEnable = xpath.evaluate(strNotifyExitXPath, nodeGroup);
							notifyExitTitle = xpath.evaluate(strNotifyExitTitleXPath, nodeGroup);
							notifyExitContent = xpath.evaluate(strNotifyExitContentXPath, nodeGroup);
							notifyExitFreq = xpath.evaluate(strNotifyExitFreqXPath, nodeGroup);
							notifyExitCdxmlUrl = xpath.evaluate(strNotifyExitCdXmlUrlXPath, nodeGroup);

							exitNotification = new CBeaconNotification();

							if (notifyExitEnable.equals("Yes") == true) {
								exitNotification.Enable = true;
							} else {
								exitNotification.Enable = false;
							}

							exitNotification.Title = notifyExitTitle;
							exitNotification.Content = notifyExitContent;
							exitNotification.Frequency = notifyExitFreq;
							exitNotification.CdXmlUrl = notifyExitCdxmlUrl;

							bg.ExitNotification = exitNotification;
						}
					}
					
					if(strMetadataXPath != null) {
						Node nodeMetaData;
						String strMetadataXml;
						
						// Metadata is taken as the first matching node and kept as serialized XML,
						// not as text.
						nodeMetaData = (Node)xpath.evaluate(strMetadataXPath, nodeGroup, XPathConstants.NODE);
						
						if(nodeMetaData != null) {
							strMetadataXml = nodeToString(nodeMetaData);
							
							// keep only the inner content of the metadata element
							int contentStart = strMetadataXml.indexOf(">");
							// The inner content lies between the first '>' and the last '<': for
							// "<metadata><a>1</a></metadata>" these are at indexes 9 and 18,
							// giving "<a>1</a>".
							int contentEnd = strMetadataXml.lastIndexOf("<");
							
							// An empty element written as "<metadata/>" has no inner content.
							if(contentStart != -1 && contentEnd > contentStart) {
								bg.Metadata = strMetadataXml.substring(contentStart + 1, contentEnd);
								bg.Metadata = bg.Metadata.trim();
							}
						}
					}

					// Groups are added even when no beacon matched, so Beacons can be empty.
					this.groups.add(bg);
				}
			}
		} catch (Exception e) {
			// Any failure drops every group parsed so far and leaves the loaded flag false, so the
			// next call parses again.
			AegisLog.d(TAG, "parse groups info exception");
			e.printStackTrace();
			this.groups.clear();
			return false;
		}
		
		// The flag is set even when the group path matched nothing, leaving the list empty.
		bMonitoringSettingsLoaded = true;
		
		return true;
	}
	
	/**
	 * Nothing in this class clears bRangingSettingsLoaded, so after the first call these values
	 * are not reread.
	 */
	public boolean loadRangingSettings()
	{
		AegisLog.d(TAG, "loadRangingSettings");
		if(bRangingSettingsLoaded==true) {
			return false;
		}
		
		// ranging's ranging trigger interval
		strRangingTriggerInterval = getString(enableBeaconRangingKeyPrefix + "rangingTriggerInterval");
		
		if(strRangingTriggerInterval==null||strRangingTriggerInterval.isEmpty()) {
			// The values are not validated: any non-empty stored string, e.g. "abc", is kept as it
			// is.
			strRangingTriggerInterval = "0"; //Set default interval
		}
		
		strSortRanging = getString(enableBeaconRangingKeyPrefix + "sortRanging");
		
		if(strSortRanging == null || strSortRanging.isEmpty())
		{
			strSortRanging = "near2far";
		}
		
		bRangingSettingsLoaded = true;
		
		return true;
	}
}
