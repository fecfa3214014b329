package hk.com.belnozo.TDPKit.photopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Loads one grid cell off the UI thread: TYPE_PHOTO decodes a photo, TYPE_VIDEO makes a video
 * thumbnail. Any other type yields null and leaves the placeholder.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {
    public String filepath;
    public String outputpath;
    private final WeakReference<ImageView> imageViewReference;
    private BitmapFactory.Options options;
    private int type;
    private Bitmap overlayplay;

    public BitmapWorkerTask(ImageView imageView, Bitmap overlayplay, int type, String path, String savepath, BitmapFactory.Options option) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        filepath = path;
        this.options = option;
        this.type = type;
        this.outputpath = savepath;
        this.overlayplay = overlayplay;
    }

    // Decode image in background.
    @Override
    protected Drawable doInBackground(Integer... params) {
        // TYPE_PHOTO relies on the caller's options already holding inSampleSize and
        // inJustDecodeBounds=false. TYPE_VIDEO ignores options.
        if (this.type == ImageAdapter.TYPE_PHOTO) {
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            return new BitmapDrawable(bitmap);
        } else if (this.type == ImageAdapter.TYPE_VIDEO) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MINI_KIND);

            // TYPE_VIDEO needs a non-null outputpath; an empty one skips writing the thumbnail file.
            if (this.outputpath.length() > 0  && bitmap != null) {
                try {
                    FileOutputStream out = new FileOutputStream(this.outputpath);
                    // PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (overlayplay != null) {
                // Layer order matters: the thumbnail is drawn first and the play overlay on top.
                Drawable[] layers = new Drawable[2];
                layers[0] = new BitmapDrawable(bitmap);
                layers[1] = new BitmapDrawable(overlayplay);
                return new LayerDrawable(layers);
            } else {
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Drawable drawable) {
        // A cancelled task's result is dropped so it cannot overwrite a recycled view now showing
        // another file.
        if (isCancelled()) {
            drawable = null;
        }

        if (imageViewReference != null && drawable != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
