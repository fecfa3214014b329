/*
 * Lazily created singleton whose two lookup methods ignore their map argument and return false.
 */
package hk.com.belnozo.TDPKit.map;

import java.util.Map;

public class CMapSearch {
	private static CMapSearch _instance = null;
	private static final String TAG = "TDPKit_CMapSearch";
	
	public static synchronized CMapSearch getInstance() {
		if (_instance == null) {
			_instance = new CMapSearch();
		}
		return _instance;
	}

	public boolean searchPOI(Map<String,String> oMap){
		
		return false;
	}
	
	public boolean getNameForLoc(Map<String,String> oMap){
		
		return false;
	}
	
}
