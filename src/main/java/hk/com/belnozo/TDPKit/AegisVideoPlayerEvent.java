/*
 * Holds one video player event: a name, its data and the player handle.
 */
package hk.com.belnozo.TDPKit;

class AegisVideoPlayerEvent extends AegisAbstractEvent {
    public String  eventName;
    public String  eventData;
    public long    handle;
}
