/*
 * Holds the two axis values of a game pad axis event.
 */
package hk.com.belnozo.TDPKit;

class AegisGamePadAxisEvent extends AegisAbstractEvent {
    public float x;
    public float y;
}
