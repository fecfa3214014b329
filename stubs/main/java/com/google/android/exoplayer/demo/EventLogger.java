/*
 * Stand-in for ExoPlayer v1 demo's EventLogger: logs the player's states and errors with the
 * time since the session started.
 */
package com.google.android.exoplayer.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";
    private long sessionStartMs;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start");
    }

    public void endSession() {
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
        // Gives the seconds as an unrounded float string, where the demo's EventLogger formats
        // them to two decimal places.
        return String.valueOf((SystemClock.elapsedRealtime() - sessionStartMs) / 1000f);
    }
}
