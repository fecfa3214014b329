/*
 * An event for native code, which tells events apart by the inherited type.
 */
package hk.com.belnozo.TDPKit;

class AegisBackEvent extends AegisAbstractEvent {
    public String eventName;
}
