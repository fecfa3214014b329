package hk.com.belnozo.TDPKit;

/**
 * Game pad button event, holding an Android key code and its press state.
 */
class AegisGamePadKeyEvent extends AegisAbstractEvent {
    public int down; // 0 or 1 for up and down
    public int keyCode; // keyCode from android
}
