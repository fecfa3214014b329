package hk.com.belnozo.TDPKit;

/**
 * Callback for command messages broadcast from the TDPKit side.
 */

public interface TDPPagesListener {

	/**
	 * Called when a command message is received.
	 * 
	 * @param commandMessage
	 *            the received command.
	 * 
	 */
	void onReceive(String commandMessage);
}
