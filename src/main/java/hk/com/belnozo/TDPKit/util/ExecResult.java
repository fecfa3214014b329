package hk.com.belnozo.TDPKit.util;

/**
 * Outcome of an action: result is true on success, desc says why it failed (or "success").
 */
public class ExecResult {
	public boolean result = false;
	public String desc = "error";

	public void reset() {
		result = false;
		desc = "error";
	}
}
