/*
 * Stand-in for ExoPlayer v1 demo's WidevineTestMediaDrmCallback: keeps the content id and
 * provider a DASH stream names.
 */
package com.google.android.exoplayer.demo;

public class WidevineTestMediaDrmCallback {
    public final String contentId;
    public final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }
}
