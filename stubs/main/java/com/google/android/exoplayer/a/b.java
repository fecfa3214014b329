/*
 * Stand-in for ExoPlayer v1's AudioCapabilitiesReceiver (obfuscated name a.b): tells its listener
 * when an HDMI audio output is plugged in or out. a() starts listening, b() stops.
 */
package com.google.android.exoplayer.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class b {
    public interface b_2 {
        void onAudioCapabilitiesChanged(a audioCapabilities);
    }

    private final Context context;
    private final b_2 listener;
    private BroadcastReceiver receiver;

    public b(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public void a() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    listener.onAudioCapabilitiesChanged(new a());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
    }

    public void b() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
