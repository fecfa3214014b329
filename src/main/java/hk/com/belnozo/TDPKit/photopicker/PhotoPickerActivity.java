package hk.com.belnozo.TDPKit.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import hk.com.belnozo.TDPKit.R;

/**
 * Grid of the device's photos and/or videos, newest first, chosen by the extra "type" ("photo",
 * "video" or "photoAndVideo"). A tap returns RESULT_OK with the extra "result": the picked
 * photo's path, or "v,<thumbnail>,<path>" for a video. Back returns RESULT_CANCELED.
 */
public class PhotoPickerActivity extends Activity {
    private static final String TAG = "TDPKit_PhotoPickerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tdpkit_gridview);

        String type = getIntent().getStringExtra("type");
        int mediaType = ImageAdapter.ALLPHOTO;
        if ("video".equals(type)) {
            mediaType = ImageAdapter.ALLVIDEO;
        } else if ("photoAndVideo".equals(type)) {
            mediaType = ImageAdapter.ALLPHOTOANDVIDEO;
        }

        final ImageAdapter adapter = new ImageAdapter(this, mediaType);
        GridView gridView = (GridView) findViewById(R.id.tdpkit_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaItem item = (MediaItem) adapter.getItem(position);
                String result = item.path;
                if (item.type == ImageAdapter.TYPE_VIDEO) {
                    result = "v," + item.thumbnail + "," + item.path;
                }
                Intent data = new Intent();
                data.putExtra("result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
