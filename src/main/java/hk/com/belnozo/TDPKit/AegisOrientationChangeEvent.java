/*
 * An event for native code, giving the orientation as a string.
 */
package hk.com.belnozo.TDPKit;

class AegisOrientationChangeEvent extends AegisAbstractEvent {
    public String eventName;
    public String orientation;
}
