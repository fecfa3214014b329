/*
 * Stand-in for ExoPlayer v1 demo's DemoPlayer, with the members AegisVideoExoPlayer calls. The
 * playback itself is handed on to android.media.MediaPlayer; the listeners get ExoPlayer's
 * states: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {
    /** Player events: state changes, errors and the video size. */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Listener for playback information (the stand-in has none to give). */
    public interface InfoListener {
    }

    /** Listener for internal errors (the stand-in reports every error through Listener). */
    public interface InternalErrorListener {
    }

    /** Builds what plays a stream: here, it hands the player its source. */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private final RendererBuilder rendererBuilder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private boolean backgrounded;
    private boolean prepared;
    private int state = STATE_IDLE;
    private long pendingSeekMs;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores its listener, as setInternalErrorListener below also does; DemoPlayer keeps both and
     * sends them playback information and internal errors.
     */
    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    /** Seeks to positionMs, or remembers it until the media is prepared. */
    public void seekTo(long positionMs) {
        pendingSeekMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** A backgrounded player keeps playing its sound but draws no video. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(backgrounded ? null : surface);
        }
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return new MediaController.MediaPlayerControl() {
            public void start() {
                setPlayWhenReady(true);
            }

            public void pause() {
                setPlayWhenReady(false);
            }

            public int getDuration() {
                return prepared ? mediaPlayer.getDuration() : 0;
            }

            public int getCurrentPosition() {
                return (int) DemoPlayer.this.getCurrentPosition();
            }

            public void seekTo(int pos) {
                DemoPlayer.this.seekTo(pos);
            }

            public boolean isPlaying() {
                return prepared && mediaPlayer.isPlaying();
            }

            // Always 0 in this stub, while ExoPlayer's player control gives the buffered
            // percentage.
            public int getBufferPercentage() {
                return 0;
            }

            public boolean canPause() {
                return true;
            }

            public boolean canSeekBackward() {
                return true;
            }

            public boolean canSeekForward() {
                return true;
            }

            public int getAudioSessionId() {
                return mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId();
            }
        };
    }

    /** Called by the renderer builder with the stream to play. */
    void setSource(Context context, Uri uri, String userAgent) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        try {
            mediaPlayer.setDataSource(context, uri, headers);
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            report(ex);
        }
    }

    /** Prepares the stream; the listeners hear "preparing", then "ready" or an error. */
    public void prepare() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(backgrounded ? null : surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs > 0) {
                    mp.seekTo((int) pendingSeekMs);
                }
                setState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                }
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                report(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (Listener listener : listeners) {
                    // Rotation 0 and pixel ratio 1 are fixed in this stub; DemoPlayer passes on
                    // what the video renderer reports.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        setState(STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null && !backgrounded) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Reports READY even when the state was buffering or ended, unlike DemoPlayer, which
        // reports the player's current state.
        setState(STATE_READY);
    }

    /** Detaches the surface before it goes away. */
    public void blockingClearSurface() {
        // Does not block in this stub; DemoPlayer's version waits until the video renderer has let
        // go of the surface.
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    /** The position in milliseconds; 0 before the media is prepared. */
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    /** Errors reach the listeners later, on the main thread, as ExoPlayer's do. */
    private void report(final Exception ex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onError(ex);
                }
            }
        });
    }
}
