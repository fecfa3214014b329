package hk.com.belnozo.TDPKit;

/**
 * Base of the events posted to native code; the engine reads type to tell them apart.
 */
class AegisAbstractEvent {
    public int type;
}
