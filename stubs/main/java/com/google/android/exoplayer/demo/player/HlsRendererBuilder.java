/*
 * Stand-in for ExoPlayer v1 demo's HlsRendererBuilder; MediaPlayer reads the stream format
 * itself, so it builds as ExtractorRendererBuilder does.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

public class HlsRendererBuilder extends ExtractorRendererBuilder {
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
