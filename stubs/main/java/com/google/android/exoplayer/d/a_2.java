/*
 * Stand-in for ExoPlayer v1 demo's EventLogger (obfuscated name d.a_2): logs the player's states
 * and errors with the time since a() started the session; b() ends it.
 */
package com.google.android.exoplayer.d;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.d.a.b;

public class a_2 implements b.e, b.c, b.d {
    private static final String TAG = "EventLogger";
    private long sessionStartMs;

    public void a() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start");
    }

    public void b() {
        Log.d(TAG, "end [" + elapsed() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + elapsed() + ", " + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + elapsed() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    private String elapsed() {
        return String.valueOf((SystemClock.elapsedRealtime() - sessionStartMs) / 1000f);
    }
}
