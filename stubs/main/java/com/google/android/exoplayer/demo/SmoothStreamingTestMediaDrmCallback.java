/*
 * Stand-in for ExoPlayer v1 demo's SmoothStreamingTestMediaDrmCallback. The stand-in plays on
 * android.media.MediaPlayer, which handles no DRM, so it holds nothing.
 */
package com.google.android.exoplayer.demo;

public class SmoothStreamingTestMediaDrmCallback {
}
