package hk.com.belnozo.TDPKit.photopicker;

/**
 * One entry of the picker grid: type is ImageAdapter.TYPE_PHOTO or TYPE_VIDEO, thumbnail is set
 * for videos once their cell is shown.
 */
public class MediaItem {
    public int type;
    public String path;
    public String thumbnail;
}
