/*
 * Stand-in for ExoPlayer v1's AudioCapabilities: what the audio output can play. The MediaPlayer
 * that the stand-in plays on picks its own output, so it carries no fields.
 */
package com.google.android.exoplayer.audio;

public class AudioCapabilities {
}
