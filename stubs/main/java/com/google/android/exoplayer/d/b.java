/*
 * Stand-in for the SmoothStreaming test DRM callback of ExoPlayer v1's demo (obfuscated name d.b).
 * The stand-in plays on android.media.MediaPlayer, which handles no DRM, so it holds nothing.
 */
package com.google.android.exoplayer.d;

public class b {
}
