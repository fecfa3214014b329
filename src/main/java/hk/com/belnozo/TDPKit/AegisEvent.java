package hk.com.belnozo.TDPKit;

/**
 * Touch event read by the engine field by field.
 */
public class AegisEvent {
    public int type;
    public int gestureType;
    public int touchPtX;
    public int touchPtY;
    public int touchId;
    public int touchStatus;
    public long timestamp;
}
