package hk.com.belnozo.TDPKit;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * The voice record popup (layout tdpkit_recorder) over the TDPKit view. The record button starts
 * recording and, pressed again, stops it. Done closes the popup and hands the recorded file to
 * the engine (an empty path when nothing was recorded); Cancel closes it, drops the file and tells
 * the engine.
 */
public class AegisAudioRecorder implements View.OnClickListener {
    private static final String TAG = "TDPKit_AegisAudioRecorder";
    /** The record button is dark red when idle and bright red while recording. */
    private static final int COLOR_IDLE = 0xFFC62828;
    private static final int COLOR_RECORDING = 0xFFFF1744;

    private RelativeLayout mPopupLayout = null;
    private MediaRecorder mRecorder = null;
    private String mFilePath = null;

    public void openVoiceRecordPopup() {
        if (mPopupLayout == null) {
            LayoutInflater inflater = (LayoutInflater) TDPKitHelper.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPopupLayout = (RelativeLayout) inflater.inflate(R.layout.tdpkit_recorder, null);
            mPopupLayout.findViewById(R.id.tdpkit_recordbutton).setOnClickListener(this);
            mPopupLayout.findViewById(R.id.tdpkit_cancelRecordButton).setOnClickListener(this);
            mPopupLayout.findViewById(R.id.tdpkit_doneRecordButton).setOnClickListener(this);
            mPopupLayout.findViewById(R.id.tdpkit_record_background_image).setOnClickListener(this);
        }
        if (mPopupLayout.getParent() == null) {
            discardRecording();
            mFilePath = null;
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(mPopupLayout);
        }
    }

    /**
     * Closes the popup without telling the engine; a recording in progress is dropped.
     */
    public void closeVoiceRecordPopup() {
        discardRecording();
        removePopup();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tdpkit_recordbutton) {
            if (mRecorder == null) {
                startRecording(v);
            } else {
                stopRecording();
                v.setBackgroundColor(COLOR_IDLE);
            }
        } else if (id == R.id.tdpkit_doneRecordButton) {
            if (mRecorder != null) {
                stopRecording();
            }
            removePopup();
            TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardVoiceRecordPopupOnOk(mFilePath == null ? "" : mFilePath);
        } else if (id == R.id.tdpkit_cancelRecordButton) {
            closeVoiceRecordPopup();
            TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardVoiceRecordPopupOnCancel();
        }
    }

    private void startRecording(View recordButton) {
        discardRecording();
        mFilePath = CAudioRecorder.newAudioFilePath("m4a");
        try {
            mRecorder = CAudioRecorder.startRecorder(mFilePath, "m4a");
            recordButton.setBackgroundColor(COLOR_RECORDING);
        } catch (Exception e) {
            AegisLog.e(TAG, "cannot record : " + e.getMessage());
            mRecorder = null;
            mFilePath = null;
        }
    }

    /** Stops the recording; a file that could not be finished is dropped. */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            AegisLog.e(TAG, "stop : " + e.getMessage());
            new File(mFilePath).delete();
            mFilePath = null;
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void discardRecording() {
        if (mRecorder != null) {
            stopRecording();
        }
        if (mFilePath != null) {
            new File(mFilePath).delete();
            mFilePath = null;
        }
    }

    private void removePopup() {
        if (mPopupLayout != null && mPopupLayout.getParent() != null) {
            ((ViewGroup) mPopupLayout.getParent()).removeView(mPopupLayout);
        }
    }
}
