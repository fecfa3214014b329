/*
 * A VideoView that ignores the size its layout offers and always reports a size set by the host,
 * switching between that size and the display's full pixel size. It reports start, pause, resume,
 * stop and completion to a listener tagged with a handle, and each seek sends a delayed play
 * report.
 */
package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class AegisVideoView extends VideoView {

    private static final String TAG = "TDPKit_AegisVideoView";
    /**
     * Both stay 0 until setOrgDimension is called, so until then the view measures 0x0.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int orgWidth = 0;
    private int orgHeight = 0;
    private PlayPauseListener mListener;
    private long mHandle;
    /**
     * Bound to the looper of the thread that constructs the view, where the delayed task runs.
     */
    private Handler mOnPlayHandler = new Handler();
    private Runnable fireOnPlayTask = new Runnable() {
        public void run() {
            if(mListener!=null) mListener.onPlay(mHandle);
        }
    };
    public AegisVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AegisVideoView(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
    }
    public AegisVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void fireOnPlayTrigger() {
        // seekTo cancels any pending task first, so quick seeks produce one onPlay 500 ms after
        // the last one; stopPlayback cancels it as well.
        mOnPlayHandler.postDelayed(fireOnPlayTask, 500);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first, then its result is replaced by the stored size.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void pause() {
        super.pause();
        if(mListener!=null) mListener.onPause(mHandle);
    }

    @Override
    public void resume() {
        super.resume();
        if(mListener!=null) mListener.onResume(mHandle);
    }

    public void seekTo(int msec) {
        mOnPlayHandler.removeCallbacks(fireOnPlayTask);
        super.seekTo(msec);
        fireOnPlayTrigger();
    }

    /**
     * Sets both the current size and the size that toggleFullScreen(0) restores.
     */
    public void setOrgDimension(int width,int height){
        measuredHeight = height;
        measuredWidth = width;
        orgHeight = height;
        orgWidth = width;
    }

    public void setPlayPauseListener(PlayPauseListener listener,long handle) {
        mListener = listener;
        mHandle = handle;
        // Completion reports "Finish", and stopPlayback reports "Stop".
        this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mListener!=null) mListener.onStop(mHandle,"Finish");
            }
        });
    }
    @Override
    public void start() {
        super.start();
        if(mListener!=null) mListener.onPlay(mHandle);
    }
    @Override
    public void stopPlayback() {
        mOnPlayHandler.removeCallbacks(fireOnPlayTask);
        super.stopPlayback();
        if(mListener!=null) mListener.onStop(mHandle,"Stop");
    }
    public void toggleFullScreen(int value) {
        // Any non-zero value means full display size in pixels, and 0 restores the original size.
        if (value != 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            TDPKitHelper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            measuredHeight = metrics.heightPixels;
            measuredWidth = metrics.widthPixels;
        } else {
            measuredHeight = orgHeight;
            measuredWidth = orgWidth;
        }

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT arguments are overwritten here with exact pixels; setLayoutParams then
        // relayouts, and onMeasure reports the new stored size.
        params.width = measuredWidth;
        params.height = measuredHeight;

        this.setLayoutParams(params);
    }
    interface PlayPauseListener{
        void onPause(long handle);
        void onStop(long handle,String reason);
        void onResume(long handle);
        void onPlay(long handle);
    }
}
