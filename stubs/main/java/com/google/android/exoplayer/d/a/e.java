/*
 * Stand-in for an ExoPlayer v1 demo renderer builder (obfuscated name d.a.e), for SmoothStreaming
 * streams; MediaPlayer reads the stream format itself, so it builds as d.a.c does.
 */
package com.google.android.exoplayer.d.a;

import android.content.Context;
import android.net.Uri;

public class e extends c {
    public e(Context context, String userAgent, String url, com.google.android.exoplayer.d.b drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
