/*
 * Speaks text through Android TextToSpeech in UK English or Hong Kong Cantonese. execAction runs a
 * START, STOP, DESTROY or GET-STATE action on the caller's thread and returns its string result
 * under "result". The constructor starts engine setup. Until onInit reports success, START only
 * keeps the latest text and language, and onInit replays that request. Utterance callbacks set
 * state to "start", "stop" or "cancel", clear bStarted when speech ends, and send each state to
 * native code on the GL thread.
 */
package hk.com.belnozo.TDPKit.TextToSpeech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;
import hk.com.belnozo.TDPKit.TDPKitManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CTTS{
    private long   nativePtr;

    /**
     * One of "stop", "start" or "cancel"; GET-STATE returns it as is.
     */
    private String      state;
    /**
     * Holds the request made before setup ends; a later START overwrites an earlier one.
     */
    private String      queueText;
    private String      queueLanguage;

    private TextToSpeech tts;
    /**
     * Always "English" or "Cantonese", because setLanguage maps every other name to English.
     */
    private String currentLanguage = "English";

    /**
     * Parameters for speak; "utteranceId" is set to the spoken text itself.
     */
    HashMap<String, String> utteranceMap;

    private boolean bInited;
    /**
     * True from a successful speak until onDone, onError or stop; while it is set, START returns
     * "error" and initTTS refuses.
     */
    private boolean bStarted;

    final static private String TAG = "TDPKit_CTTS";

    /**
     * Holds the result string of the last action.
     */
    private String execResult = "";



    public CTTS(long nativePtr) {

        this.nativePtr = nativePtr;

        AegisLog.e(TAG,"CTTS created : nativePtr ::" + nativePtr);

        state = "stop";
        queueText = null;
        queueLanguage = null;

        bInited = false;
        bStarted = false;

        tts = null;

        currentLanguage = "English";
        utteranceMap = new HashMap<String, String>();

        // Needs a current activity, since initTTS takes the application context from it.
        initTTS(currentLanguage);

    }


    /**
     * Shuts the engine and resets the flags. After this, START is only queued until initTTS is
     * called again.
     */
    private String destroy(final Map param) {


        if (tts != null) {
            tts.shutdown();
        }
        tts = null;

        bInited = false;
        bStarted = false;

        state = "stop";

        return "success";

    }

    private String getState(final Map param) {

        return state;

    }


    /**
     * GET-STATE returns the state text instead of "success" or "error", so execAction may report
     * e.g. "start" as its result.
     */
    private String execActionInternal(final Map param) {

        String strAction = (String)param.get("action");
        if (strAction == null) return "error";


        if (strAction.equals("START")) {
            return speak(param);
        } else if (strAction.equals("STOP")) {
            return stop(param);
        } else if (strAction.equals("DESTROY")) {
            return destroy(param);
        } else if (strAction.equals("GET-STATE")) {
            return getState(param);
        }

        return "error";

    }


    private native void onTextToSpeechStateChanged(long nativePtr,String msg);


    /**
     * Forwards the state to native code on the GL thread; returns false when it cannot queue.
     */
    private boolean onTextToSpeechStateChanged(final String state) {

        if (state == null) return false;
        if (state.isEmpty()) return false;
        if (TDPKitHelper.getActivity() == null) return false;
        if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() == null) return false;

        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().queueEvent(
                new Runnable() {
                    public void run() {

                        onTextToSpeechStateChanged(nativePtr,state);

                    }
                }
        );

        return true;

    }


    private void print(String msg) {
        AegisLog.d(TAG,msg);
    }

    private String speak(final Map param) {

        String text = (String)param.get("text");
        String language = (String)param.get("language");

        // Before setup ends, this returns "success" without checking text, and the request waits
        // for onInit.
        if (!bInited) {

            queueText = text;
            queueLanguage = language;
            return "success";
        }


        if (bStarted) return "error";
        if (text == null) return "error";
        if (text.isEmpty()) return "error";

        if ((language == null)||(language.isEmpty())) {
            language = "English";
        }

        utteranceMap.put("utteranceId", text);
        setLanguage(language);
        // QUEUE_FLUSH discards anything the engine still has queued.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceMap);

        // Set right away, not in onStart, so a second START sent before speech begins is refused.
        bStarted = true;

        return "success";
    }


    private String stop(final Map param) {

        if (!bInited) return "error";
        if (!bStarted) return "error";

        tts.stop();

        bStarted = false;
        state = "stop";
        onTextToSpeechStateChanged(state);

        return "success";
    }

    public boolean initTTS(String language) {

        // Refuses to restart while an utterance is in progress.
        if (tts != null) {
            if (bStarted) {
                return false;
            }
            tts.shutdown();
        }

        tts = null;

        tts = new TextToSpeech(TDPKitHelper.getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // Any status other than ERROR counts as success.
                if (status != TextToSpeech.ERROR) {

                    setLanguage(currentLanguage);
                    bInited = true;

                    if (queueText != null) {

                        Map param = new HashMap();

                        param.put("text",queueText);
                        param.put("language",queueLanguage);

                        speak(param);

                        queueText = null;
                        queueLanguage = null;

                    }

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onDone(String utteranceId) {
                            AegisLog.d(TAG,"onDone");
                            state = "stop";
                            onTextToSpeechStateChanged(state);
                            bStarted = false;
                        }

                        @Override
                        public void onError(String utteranceId) {
                            AegisLog.d(TAG,"onError");
                            state = "cancel";
                            onTextToSpeechStateChanged(state);
                            bStarted = false;
                        }

                        @Override
                        public void onStart(String utteranceId) {
                            AegisLog.d(TAG, "onStart");
                            state = "start";
                            onTextToSpeechStateChanged(state);
                        }
                    });
                }
            }
        });
        return true;
    }


    public void setLanguage(String language) {
        if (tts != null) {
            // "Cantonese" selects locale yue_HK; any other name, e.g. "French", falls back to
            // Locale.UK.
            if (language.equals("Cantonese")) {
                currentLanguage = "Cantonese";
                tts.setLanguage(new Locale("yue", "HK"));

            } else {
                currentLanguage = "English";
                tts.setLanguage(Locale.UK);

            }
        }
    }


    public Map<String, String> execAction(final Map<String, String> param) {

        Map<String, String> toReturn = new HashMap<String, String>();

        toReturn.put("result","error");


        if (TDPKitHelper.getActivity() == null) {
            return toReturn;
        }

        // The last action's result string is kept in a field.
        execResult = "";

        execResult = execActionInternal(param);

        toReturn.put("result",execResult);
        return toReturn;

    }




}
