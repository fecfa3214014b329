/*
 * Wraps an ExoPlayer demo player in an inflated frame layout so a host can play one address,
 * control it, and get play, pause, resume and stop calls tagged with a caller-chosen handle.
 * setVideoUrl records the address and stream kind, and play then builds the player through
 * preparePlayer. preparePlayer picks a renderer builder by content type, seeks to the saved
 * position and attaches the surface. releasePlayer saves the position and drops the player; a new
 * address, destroy, and audio capability changes all call it, and the last of these rebuilds the
 * player at once. Player state callbacks become listener calls, and surface callbacks attach and
 * detach the video surface.
 */
package hk.com.belnozo.TDPKit;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.SmoothStreamingTestMediaDrmCallback;
import com.google.android.exoplayer.demo.WidevineTestMediaDrmCallback;
import com.google.android.exoplayer.demo.player.DashRendererBuilder;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.google.android.exoplayer.demo.player.SmoothStreamingRendererBuilder;
import com.google.android.exoplayer.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

@TargetApi(16)
public class AegisVideoExoPlayer implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener, DemoPlayer.Listener {

    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String CONTENT_ID_EXTRA = "content_id";
    public static final String PROVIDER_EXTRA = "provider";
    private static final String TAG = "TDPKit_AegisVideoExoPlayer";
    /**
     * One cookie manager for the whole process, shared by every instance; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that sent them.
     */
    private static final CookieManager defaultCookieManager;
    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    public FrameLayout mFrameLayout;
    private DemoPlayer player;
    private MediaController mediaController;
    private View shutterView;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    /**
     * Opaque value handed back with every PlayPauseListener call so the receiver can tell which
     * player spoke.
     */
    private long mHandle;
    private String streamType;
    private Uri contentUri;
    /**
     * 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other (see setVideoUrl); -1 means getRendererBuilder
     * must guess from the address.
     */
    private int contentType;
    private String contentId;
    private String provider;
    private PlayPauseListener mListener;
    /**
     * Saved by releasePlayer and restored by the next preparePlayer; setVideoUrl resets it to 0
     * only for a new address.
     */
    private long playerPosition;
    /**
     * True from player creation until prepare() runs, and again after onError, so the next play()
     * prepares once more.
     */
    private boolean playerNeedsPrepare;
    private EventLogger eventLogger;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    public AegisVideoExoPlayer() {
        AegisLog.d(TAG,"AegisVideoExoPlayer constructor");
        LayoutInflater inflater = (LayoutInflater) TDPKitHelper.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFrameLayout = (FrameLayout) inflater.inflate(R.layout.tdpkit_exoplayer, null);
        final View root = mFrameLayout.findViewById(R.id.root);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down toggles the controls and up reports a click to click listeners and
                // accessibility; returning true consumes every touch, moves included.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    toggleControlsVisibility();
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                return true;
            }
        });
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back, escape and menu return false so the activity still handles them; every
                // other key goes to the controller, which may seek.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    return false;
                }
                return mediaController.dispatchKeyEvent(event);
            }
        });

        shutterView = mFrameLayout.findViewById(R.id.shutter);
        videoFrame = (AspectRatioFrameLayout) mFrameLayout.findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) mFrameLayout.findViewById(R.id.surface_view);
        // Lets surfaceCreated and surfaceDestroyed attach and detach the surface on the current
        // player.
        surfaceView.getHolder().addCallback(this);
        // Draws the surface above the window, so it covers other views in it.
        surfaceView.setZOrderOnTop(true);

        mediaController = new KeyCompatibleMediaController(TDPKitHelper.getActivity());
        mediaController.setAnchorView(root);

        // Reference check, so the shared manager is installed once and not replaced on each
        // construction.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // Unregistered in destroy; while registered, a change of audio output rebuilds the player
        // through onAudioCapabilitiesChanged.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(TDPKitHelper.getActivity(), this);
        audioCapabilitiesReceiver.register();

        playerPosition = 0;

        AegisLog.d(TAG,"AegisVideoExoPlayer constructor inited :"+Util.SDK_INT);
    }

    /**
     * A non-empty extension wins, with a dot added: "m3u8" gives ".m3u8". Otherwise the address's
     * last path segment is used, so ".../live/master.m3u8" gives "master.m3u8".
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(TDPKitHelper.getActivity(), "ExoPlayerDemo");
        // The guess is stored in contentType, so later rebuilds for the same address skip
        // guessing.
        if(contentType==-1) {
            contentType = inferContentType(contentUri, "");
            AegisLog.d(TAG,"getRendererBuilder::Guess::contentUri::" + contentUri);
            AegisLog.d(TAG,"getRendererBuilder::Guess::contentType::" + contentType);
        }else{
            AegisLog.d(TAG,"getRendererBuilder::contentUri::" + contentUri);
            AegisLog.d(TAG,"getRendererBuilder::contentType::" + contentType);
        }
        switch (contentType) {
            case 0:
                // contentId and provider are always empty strings here, since setVideoUrl resets
                // both.
                return new DashRendererBuilder(TDPKitHelper.getActivity(), userAgent, contentUri.toString(), new WidevineTestMediaDrmCallback(contentId, provider));
            case 1:
                return new SmoothStreamingRendererBuilder(TDPKitHelper.getActivity(), userAgent, contentUri.toString(), new SmoothStreamingTestMediaDrmCallback());
            case 2:
                return new HlsRendererBuilder(TDPKitHelper.getActivity(), userAgent, contentUri.toString());
            case 3:
                return new ExtractorRendererBuilder(TDPKitHelper.getActivity(), userAgent, contentUri);
            default:
                // Thrown out through preparePlayer and play() when the guess yields a type outside
                // 0 to 3.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    private void preparePlayer(boolean playWhenReady) {
        // With no address nothing happens, and the listener gets no onPlay.
        if (contentUri == null) {
            return;
        }
        if (player == null) {
            AegisLog.d(TAG,"preparePlayer");
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            // playerPosition is 0 for a new item and otherwise the value releasePlayer saved from
            // the previous player.
            player.seekTo(playerPosition);
            // The seek above runs before prepare(), so playback starts at the saved position.
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        // An existing, prepared player skips this and only gets its surface and play flag set
        // again.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
            updateButtonVisibilities();
        }
        // Set on every call, because the surface may have been created before this player existed.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        // Fired on every call, even when playWhenReady is false.
        if(mListener!=null) mListener.onPlay(mHandle);
    }

    private void releasePlayer() {
        if (player != null) {
            AegisLog.d(TAG,"releasePlayer");
            // Read before release(), because the released player is dropped next; with no player
            // the call does nothing.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    private void updateButtonVisibilities() {

    }

    private void showControls() {
        if(mediaController != null)
        mediaController.show(0);
    }

    private void toggleControlsVisibility() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            showControls();
        }
    }

    // Public
    public void setVideoUrl(String videoUrl,String isLive) {
        // Null addresses are ignored and everything stays as it was. The kind match is exact and
        // case-sensitive: "HLS" gives 2, "DASH" 0, "SmoothStreaming" 1, "Other" 3; null or any
        // other text leaves -1.
        AegisLog.d(TAG,"setVideoUrl:("+videoUrl+")("+isLive+")");
        if(videoUrl==null) return;
        streamType = isLive;
        contentType = -1;
        if(isLive!=null){
            if (isLive.equals("HLS")) {
                contentType = 2;
            } else if (isLive.equals("DASH")) {
                contentType = 0;
            } else if (isLive.equals("SmoothStreaming")) {
                contentType = 1;
            } else if (isLive.equals("Other")) {
                contentType = 3;
            }
        }
        Uri uri = Uri.parse(videoUrl);
        // With the same address the player and position are kept, so a changed stream kind takes
        // effect only after the player is next released.
        if (!uri.equals(contentUri)) {
            // A new item: the old player goes, and the next play() starts the new one from 0.
            releasePlayer();
            playerPosition = 0;
        }
        contentUri = uri;
        contentId = "";
        provider = "";
    }

    public void setPlayPauseListener(PlayPauseListener listener,long handle) {
        mListener = listener;
        mHandle = handle;
    }

    /**
     * Builds and starts a player when none exists, as after setVideoUrl with a new address, and
     * prepares it again after an error.
     */
    public void play() {
        AegisLog.d(TAG,"play");
        // An already prepared player is only brought out of the background; its play flag is left
        // alone, and resume() sets it.
        if(player == null || playerNeedsPrepare){
            preparePlayer(true);
        }else{
            player.setBackgrounded(false);
        }
    }

    public void pause() {
        AegisLog.d(TAG,"pause");
        if(player != null) {
            player.setPlayWhenReady(false);
            // Covers the surface until onVideoSizeChanged hides the shutter again.
            shutterView.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        AegisLog.d(TAG,"resume");
        if(player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void stop() {
        AegisLog.d(TAG,"stop");
        if( (mediaController != null) && mediaController.isShowing() ) mediaController.hide();
        shutterView.setVisibility(View.VISIBLE);
        // The address and saved position survive, so a later play() builds a new player that seeks
        // to where this one stopped; audio changes no longer rebuild it, because the receiver is
        // gone.
        destroy();
    }
    public void destroy(){
        AegisLog.d(TAG,"destroy");
        // Null checks make repeated calls harmless.
        if (audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
            audioCapabilitiesReceiver = null;
        }
        releasePlayer();
    }

    // Activity lifecycle
    public long getPlaybackTime(){
        long value = 0;
        // Returns 0 without a player, even when releasePlayer has saved a position.
        if(player != null) value = player.getCurrentPosition();
        return value;
    }

    public void onResume() {
        AegisLog.d(TAG,"onResume");
        if (player != null) {
            player.setBackgrounded(false);
        }
    }

    public void onPause() {
        AegisLog.d(TAG,"onPause");
        if (player != null) {
            // The shutter is shown even without a player.
            pause();
            player.setBackgrounded(true);
        }
        shutterView.setVisibility(View.VISIBLE);
    }

    // AudioCapabilitiesReceiver.Listener implementation
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        AegisLog.d(TAG,"onAudioCapabilitiesChanged");
        if (player == null) {
            return;
        }
        // Both flags are read before release because they belong to the player being dropped; the
        // saved position lets the new player seek back to the same point.
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        // Set after preparePlayer, since that call creates a new player; preparePlayer also sends
        // onPlay.
        player.setBackgrounded(backgrounded);
    }

    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == DemoPlayer.STATE_ENDED) {
            // A timeout of 0 leaves the controls up at the end of playback.
            showControls();
        }
        String text = "onStateChanged::" + "playWhenReady=" + playWhenReady + ", " + "playbackState=";
        // Buffering maps to onPause, ended to onStop and ready to onResume; idle and preparing
        // send nothing, and onPlay comes only from preparePlayer.
        switch (playbackState) {
            case DemoPlayer.STATE_BUFFERING:
                text += "buffering";
                if(mListener!=null) mListener.onPause(mHandle);
                break;
            case DemoPlayer.STATE_ENDED:
                text += "ended";
                if(mListener!=null) mListener.onStop(mHandle);
                break;
            case DemoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case DemoPlayer.STATE_PREPARING:
                text += "preparing";
                break;
            case DemoPlayer.STATE_READY:
                text += "ready";
                if(mListener!=null) mListener.onResume(mHandle);
                break;
            default:
                text += "unknown";
                break;
        }
        AegisLog.d(TAG,text);
        updateButtonVisibilities();
    }

    @Override
    public void onError(Exception e) {
        AegisLog.d(TAG,"onError");
        e.printStackTrace();
        // The next play() prepares again; retrying here would repeat a lasting error forever.
        playerNeedsPrepare = true;
        updateButtonVisibilities();
        // The player is kept, so the controls stay bound to it.
        showControls();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // The first size report uncovers the surface.
        shutterView.setVisibility(View.GONE);
        // Width is scaled by the pixel ratio: 1920x1080 at ratio 1.0 gives about 1.78. Zero height
        // uses 1 instead of an infinite or undefined ratio.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the surface while it goes away; a later surfaceCreated or preparePlayer
            // attaches the new one.
            player.blockingClearSurface();
        }
    }
    /**
     * Keeps its own reference to the player control so dispatchKeyEvent can query it and seek.
     */
    private static final class KeyCompatibleMediaController extends MediaController {

        private MediaController.MediaPlayerControl playerControl;

        public KeyCompatibleMediaController(Context context) {
            super(context);
        }

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl playerControl) {
            super.setMediaPlayer(playerControl);
            this.playerControl = playerControl;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Only key down seeks, by 5000 ms: at 12000 it seeks to 17000. Key up is still
            // consumed so the base class never sees half of the pair.
            if (playerControl.canSeekForward() && (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int pos = playerControl.getCurrentPosition() + 5000;
                    playerControl.seekTo(pos);
                    show();
                }
                return true;
            } else if (playerControl.canSeekBackward() && (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Near the start this can go negative, for example 3000 gives -2000.
                    int pos = playerControl.getCurrentPosition() - 5000;
                    playerControl.seekTo(pos);
                    show();
                }
                return true;
            }
            // Keys that match no case, or that cannot seek in their direction, get the standard
            // handling.
            return super.dispatchKeyEvent(event);
        }

    }
    /**
     * Receives onPlay from preparePlayer, onPause on buffering, onResume on ready and onStop on
     * ended.
     */
    interface PlayPauseListener{
        void onPause(long handle);
        void onStop(long handle);
        void onResume(long handle);
        void onPlay(long handle);
    }
}
