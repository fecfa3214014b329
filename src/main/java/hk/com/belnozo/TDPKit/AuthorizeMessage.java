package hk.com.belnozo.TDPKit;

/**
 * Result of an authorize browser, read by the engine field by field.
 */
public class AuthorizeMessage {
    public String type;
    public String message;
    public String result;
    public int servicetype;
}
