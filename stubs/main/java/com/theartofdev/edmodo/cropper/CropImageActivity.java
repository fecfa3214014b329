/*
 * Stand-in for Android-Image-Cropper's CropImageActivity: shows the picture with a crop window,
 * which starts as the whole picture and is moved by dragging its corners; "Crop" saves the part
 * inside the window as a new JPEG in the cache folder and returns its file: URI. A picture that
 * cannot be read or written returns result code 204 with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class CropImageActivity extends Activity {
    private Bitmap picture;
    /** The crop window, in picture pixels. */
    private final Rect window = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            InputStream in = getContentResolver().openInputStream(source);
            picture = BitmapFactory.decodeStream(in);
            in.close();
            if (picture == null) {
                throw new IllegalArgumentException("not a picture: " + source);
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        // The window starts as the whole picture, whereas the library's default crop window is
        // inset from the picture's edges.
        window.set(0, 0, picture.getWidth(), picture.getHeight());
        // Any value but OFF, ON_TOUCH included, makes onDraw draw the guide lines all the time; in
        // the library ON_TOUCH shows them only while the window is being touched.
        final boolean guidelines = !CropImageView.Guidelines.OFF.name().equals(
                getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        layout.addView(crop);
        layout.addView(new CropView(guidelines), new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(layout);
    }

    private void saveCrop() {
        try {
            Bitmap cropped = Bitmap.createBitmap(picture, window.left, window.top, window.width(), window.height());
            File file = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    /** Draws the picture scaled to the view with the window on top; a touch moves the nearest corner. */
    private class CropView extends View {
        private final Paint paint = new Paint();
        private final boolean guidelines;

        CropView(boolean guidelines) {
            super(CropImageActivity.this);
            this.guidelines = guidelines;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
        }

        private float scale() {
            return Math.min(getWidth() / (float) picture.getWidth(), getHeight() / (float) picture.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.drawBitmap(picture, null, new Rect(0, 0, (int) (picture.getWidth() * s), (int) (picture.getHeight() * s)), null);
            canvas.drawRect(window.left * s, window.top * s, window.right * s, window.bottom * s, paint);
            if (guidelines) {
                for (int i = 1; i < 3; i++) {
                    float x = (window.left + window.width() * i / 3f) * s;
                    float y = (window.top + window.height() * i / 3f) * s;
                    canvas.drawLine(x, window.top * s, x, window.bottom * s, paint);
                    canvas.drawLine(window.left * s, y, window.right * s, y, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            if (s <= 0) {
                return false;
            }
            int x = Math.max(0, Math.min(picture.getWidth(), (int) (event.getX() / s)));
            int y = Math.max(0, Math.min(picture.getHeight(), (int) (event.getY() / s)));
            // A touch moves only the nearest edge on each axis, so the window can't be dragged as
            // a whole, as the library allows by its middle.
            if (Math.abs(x - window.left) < Math.abs(x - window.right)) {
                window.left = Math.min(x, window.right - 1);
            } else {
                window.right = Math.max(x, window.left + 1);
            }
            if (Math.abs(y - window.top) < Math.abs(y - window.bottom)) {
                window.top = Math.min(y, window.bottom - 1);
            } else {
                window.bottom = Math.max(y, window.top + 1);
            }
            invalidate();
            return true;
        }
    }
}
