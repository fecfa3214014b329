/*
 * An event for native code, carrying a name and a long handle.
 */
package hk.com.belnozo.TDPKit;

class AegisBrowserEvent extends AegisAbstractEvent {
    public String eventName;
    public long handle;
}
