/*
 * Stand-in for the Widevine test DRM callback of ExoPlayer v1's demo (obfuscated name d.c): keeps
 * the content id and provider a DASH stream names.
 */
package com.google.android.exoplayer.d;

public class c {
    public final String contentId;
    public final String provider;

    public c(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }
}
