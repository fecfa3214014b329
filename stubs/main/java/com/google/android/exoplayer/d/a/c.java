/*
 * Stand-in for an ExoPlayer v1 demo renderer builder (obfuscated name d.a.c), for plain media
 * files. The stand-in plays on android.media.MediaPlayer, which reads the stream itself, so
 * building means handing the player its source.
 */
package com.google.android.exoplayer.d.a;

import android.content.Context;
import android.net.Uri;

public class c implements b.f {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public c(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(b player) {
        player.setSource(context, uri, userAgent);
    }
}
