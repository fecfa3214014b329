/*
 * Event carrying a name, a result, and an error code and message.
 */
package hk.com.belnozo.TDPKit;

class AegisWeChatEvent extends AegisAbstractEvent {
    public String eventName;
    public String result;
    public String errCode;
    public String errMsg;
}
