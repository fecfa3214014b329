/*
 * Stand-in for ExoPlayer v1 demo's SmoothStreamingRendererBuilder; MediaPlayer reads the stream
 * format itself, so it builds as ExtractorRendererBuilder does.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.demo.SmoothStreamingTestMediaDrmCallback;

public class SmoothStreamingRendererBuilder extends ExtractorRendererBuilder {
    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, SmoothStreamingTestMediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
