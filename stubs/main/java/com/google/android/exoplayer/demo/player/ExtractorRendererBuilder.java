/*
 * Stand-in for ExoPlayer v1 demo's ExtractorRendererBuilder, for plain media files. The
 * stand-in plays on android.media.MediaPlayer, which reads the stream itself, so building means
 * handing the player its source.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.setSource(context, uri, userAgent);
    }
}
