/*
 * Stat sender that ignores its code and params and always returns a new map holding result =
 * error.
 */
package hk.com.belnozo.TDPKit.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度定制统计
 * 
 */
public class CBaiduAppStat {
	
	public CBaiduAppStat() {
	}
	
	public Map<String, String> sendStat(String code, Map<String, String> params){
		Map<String, String> ret = new HashMap<String, String>();
		 
		ret.put("result", "error");
		
		return ret;
	}
}
