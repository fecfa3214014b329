/*
 * Stand-in for ExoPlayer v1 demo's DashRendererBuilder; MediaPlayer reads the stream format
 * itself, so it builds as ExtractorRendererBuilder does.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.demo.WidevineTestMediaDrmCallback;

public class DashRendererBuilder extends ExtractorRendererBuilder {
    public DashRendererBuilder(Context context, String userAgent, String url, WidevineTestMediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
