/*
 * Lists the device's external media as grid cells, newest first. The constructor converts the cell
 * and padding sizes to pixels, decodes a placeholder and a play overlay, then runs Populate, which
 * fills mediaList with MediaStore paths filtered by the chosen mode. getView reuses or builds a
 * square ImageView, shows the placeholder wrapped together with a BitmapWorkerTask, and starts
 * that task to fill the cell. cancelPotentialWork and getBitmapWorkerTask read the task back out
 * of a view's drawable, so a recycled view's old load is stopped before a new one starts.
 */
package hk.com.belnozo.TDPKit.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import hk.com.belnozo.TDPKit.R;

import java.util.UUID;

public class ImageAdapter extends BaseAdapter {
    /**
     * Query modes for Populate; any other value falls back to photos only.
     */
    public final static int ALLPHOTO = 1;
    public final static int ALLPHOTOANDVIDEO = 3;
    public final static int ALLVIDEO = 2;

    /**
     * Per-item kinds stored in MediaItem.type; BitmapWorkerTask checks them to choose between
     * decoding a photo and making a video thumbnail.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public final Context mParentContext;
    public final Bitmap PLACEHOLDER_BITMAP;
    public final Bitmap overlayPlayBitmap;
    public final int CELL_SIZE_DP = 112;
    public final int PADDING_SIZE_DP = 8;
    /**
     * Starts empty so getCount is 0 until Populate runs; Populate replaces the whole array.
     */
    private MediaItem[] mediaList = new MediaItem[0];
    private int cellSize;
    private int paddingSize;
    private int nType;

    public ImageAdapter(Context c, int type) {
        mParentContext = c;
        nType = type;

        cellSize = dipsToPixels(CELL_SIZE_DP);
        paddingSize = dipsToPixels(PADDING_SIZE_DP);

        PLACEHOLDER_BITMAP = BitmapFactory.decodeResource(mParentContext.getResources(), R.drawable.tdpkit_unknown);
        overlayPlayBitmap = BitmapFactory.decodeResource(mParentContext.getResources(), R.drawable.tdpkit_playoverlay);

        Populate(nType);
    }

    /**
     * Divides the longer side by the cell's pixel size and rounds. Example: 4000x3000 with
     * cellSize 336 gives round(4000/336) = 12; an image under half a cell on its longer side gives
     * 0.
     */
    private int calculateInSampleSize(int width, int height) {
        // Raw height and width of image

        float longerSide;
        if (width > height) {
            longerSide = width;
        } else {
            longerSide = height;
        }

        return Math.round(longerSide / cellSize);
    }

    /**
     * Returns true when the view needs a new load: either it has no pending task, or its task has
     * another path and is cancelled here. When the pending task holds the very same path string,
     * it returns false so the running load is kept.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.filepath != path) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private int dipsToPixels(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, mParentContext.getResources().getDisplayMetrics());
    }

    /**
     * Only an AsyncDrawable set by getView carries a task; once the task has set its result
     * drawable, this returns null.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void Populate(int type) {
        ContentResolver cr = mParentContext.getContentResolver();

        String[] filecolumn = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE};
        String imageselection_all = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ;
        Uri contenturi = MediaStore.Files.getContentUri("external");
        String selection;
        switch (type) {
            case ALLPHOTO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case ALLVIDEO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case ALLPHOTOANDVIDEO:
                selection = imageselection_all;
                break;
            default:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
        }

        // Sorted by DATE_ADDED descending, so position 0 is the newest item.
        String orderby = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = cr.query(contenturi, filecolumn, selection, null, orderby);
        // Moves to the first row before the loop; each pass reads the current row, then advances.
        cursor.moveToFirst();

        MediaItem[] array = new MediaItem[cursor.getCount()];
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                int fileType =cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                array[i] = new MediaItem();
                // Converts MediaStore's media type into this adapter's TYPE_ constants.
                if (fileType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) array[i].type = TYPE_PHOTO;
                else if (fileType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) array[i].type = TYPE_VIDEO;
                array[i].path = path;
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor.close();

        // The new array is swapped in whole after the cursor is closed.
        mediaList = array;
    }

    @Override
    public int getCount() {
        return mediaList.length;
    }

    @Override
    public Object getItem(int position) {
        return mediaList[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when Populate reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String imagePath = mediaList[position].path;
        int type = mediaList[position].type;
        ImageView imageView = null;
        // New views get a fixed cellSize square with padding and center crop; recycled views keep
        // those settings.
        if (convertView == null) {
            imageView = new ImageView(mParentContext);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cellSize, cellSize);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        } else {
            imageView = (ImageView) convertView;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the photo's bounds into outWidth and outHeight without
        // decoding pixels; inJustDecodeBounds is cleared before the options go to the task, which
        // does the real decode.
        options.inJustDecodeBounds = true;

        BitmapWorkerTask task;
        if (type == TYPE_PHOTO) {
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            if (cancelPotentialWork(imagePath, imageView)) {
                task = new BitmapWorkerTask(imageView, null, type, imagePath, null, options);
                // The placeholder carries the task, so later getView calls on this recycled view
                // can find it and cancel it.
                AsyncDrawable placeholder = new AsyncDrawable(mParentContext.getResources(), PLACEHOLDER_BITMAP, task);
                imageView.setImageDrawable(placeholder);
                task.execute();
            }
        } else if (type == TYPE_VIDEO) {
            if (cancelPotentialWork(imagePath, imageView)) {
                // Each video load gets a fresh random PNG name in the app cache directory; the
                // task writes the thumbnail there, and the path is kept in the item's thumbnail
                // field.
                String cachedir = mParentContext.getCacheDir().toString() + "/";
                String cacheOutput = cachedir + UUID.randomUUID().toString();
                cacheOutput += ".png";
                mediaList[position].thumbnail = cacheOutput;
                // Video tasks get the play overlay to layer over the thumbnail, and no decode
                // options.
                task = new BitmapWorkerTask(imageView, overlayPlayBitmap, type, imagePath, cacheOutput, null);
                AsyncDrawable placeholder = new AsyncDrawable(mParentContext.getResources(), PLACEHOLDER_BITMAP, task);
                imageView.setImageDrawable(placeholder);
                task.execute();
            }
        }

        return imageView;
    }
}
