/*
 * Stand-in for an ExoPlayer v1 demo renderer builder (obfuscated name d.a.d), for HLS
 * streams; MediaPlayer reads the stream format itself, so it builds as d.a.c does.
 */
package com.google.android.exoplayer.d.a;

import android.content.Context;
import android.net.Uri;

public class d extends c {
    public d(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
