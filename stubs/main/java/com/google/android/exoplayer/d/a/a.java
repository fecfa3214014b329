/*
 * Stand-in for an ExoPlayer v1 demo renderer builder (obfuscated name d.a.a), for DASH
 * streams; MediaPlayer reads the stream format itself, so it builds as d.a.c does.
 */
package com.google.android.exoplayer.d.a;

import android.content.Context;
import android.net.Uri;

public class a extends c {
    public a(Context context, String userAgent, String url, com.google.android.exoplayer.d.c drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
