/*
 * Plays short sound effects through an Android SoundPool. Callers send a string map whose "action"
 * is load, unload, play, stop or destroy to execAction, which runs the dispatch on the UI thread
 * and turns its boolean into "success" or "error". mSoundEffectMap links each caller soundId to a
 * pool sample id, and mPlayingSoundMap links it to the last stream started for it. The first load
 * creates the pool, and every other action returns false until then. fireOnPlayFinished hands a
 * soundId to native code on the GL thread.
 */
package hk.com.belnozo.TDPKit.SoundEffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnable;
import hk.com.belnozo.TDPKit.BlockingOnUIRunnableListener;
import hk.com.belnozo.TDPKit.TDPKitHelper;
import hk.com.belnozo.TDPKit.TDPKitManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSoundEffectPlayback {
    final static private String TAG = "TDPKit_CSoundEffectPlayback";
    /**
     * Opaque handle given back to the native onPlayFinished callback; Java only stores and
     * forwards it.
     */
    private long   nativePtr;

    private SoundPool soundPool;

    /**
     * Caller soundId to the sample id returned by SoundPool.load; each key maps to at most one
     * loaded sample.
     */
    private Map<String,Integer> mSoundEffectMap;
    /**
     * Caller soundId to the stream id of its latest play; play stops any earlier stream first, so
     * at most one stream is tracked per soundId.
     */
    private Map<String,Integer> mPlayingSoundMap;

    /**
     * Set by the first load and never cleared, so after destroy load skips setup and returns false
     * because soundPool is null.
     */
    private boolean bInited;


    /**
     * volume is actVolume / maxVolume, taken once on the first load; e.g. 7 of 15 gives about 0.47
     * for both channels, and later changes to device volume are not read again.
     */
    float actVolume, maxVolume, volume;
    private AudioManager audioManager;


    /**
     * Stores the handle and creates empty maps; no pool or audio service is touched until the
     * first load.
     */
    public CSoundEffectPlayback(long nativePtr) {
        AegisLog.d(TAG, "CSoundEffectPlayback created : nativePtr ::" + nativePtr);
        this.nativePtr = nativePtr;

        mSoundEffectMap = new HashMap<String,Integer>();
        mPlayingSoundMap = new HashMap<String,Integer>();

        bInited = false;

    }


    /**
     * Stops every recorded stream, unloads every sample and releases the pool. Returns true even
     * when no pool was ever created.
     */
    private boolean destroy(final Map param) {

        AegisLog.d(TAG,"CSoundEffectPlayback::destroy");

        if (soundPool == null) return true;

        // Streams are stopped before their samples are unloaded, and stored ids are skipped when
        // null.
        Iterator<Map.Entry<String,Integer>> streamIter = mPlayingSoundMap.entrySet().iterator();
        while (streamIter.hasNext()) {
            Integer streamId = streamIter.next().getValue();
            if (streamId != null) {
                soundPool.stop(streamId);
            }
        }

        Iterator<Map.Entry<String,Integer>> sampleIter = mSoundEffectMap.entrySet().iterator();
        while (sampleIter.hasNext()) {
            Integer soundId = sampleIter.next().getValue();
            if (soundId != null) {
                soundPool.unload(soundId);
            }
        }
        // Stored ids refer to the released pool and mean nothing once it is gone, so both maps are
        // emptied.
        mPlayingSoundMap.clear();
        mSoundEffectMap.clear();
        soundPool.release();
        soundPool = null;

        return true;

    }



    /**
     * Logs every entry of the action map for tracing, casting each key and value to String.
     */
    private void dump(final Map param) {

        Iterator iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            AegisLog.d(TAG, "---> key-value : " + (String)key + "==>" + (String)val);
        }

    }


    /**
     * Routes to a handler by action name. A missing, null, empty or unknown action returns false,
     * and names must match exactly in lower case.
     */
    private boolean execActionInternal(final Map param) {

        dump(param);

        String strAction = null;
        if (param.containsKey("action")) {
            strAction = (String)param.get("action");
        }
        if (strAction == null) return false;
        if (strAction.isEmpty()) return false;

        if (strAction.equals("load")) {
            return load(param);
        } else if (strAction.equals("unload")) {
            return unload(param);
        } else if (strAction.equals("play")) {
            return play(param);
        } else if (strAction.equals("stop")) {
            return stop(param);
        } else if (strAction.equals("destroy")) {
            return destroy(param);
        }


        return false;

    }

    private native void onPlayFinished(long nativePtr,String msg);



    /**
     * @param soundId String, id of playback sound
     * @return Not to be used
     */
    private boolean fireOnPlayFinished(final String soundId) {

        AegisLog.d(TAG,"fireOnPlayFinished:: called : " + soundId);

        if (soundId == null) return false;
        if (soundId.isEmpty()) return false;
        if (TDPKitHelper.getActivity() == null) return false;
        if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() == null) return false;

        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().queueEvent(
                new Runnable() {
                    public void run() {

                        onPlayFinished(nativePtr,soundId);

                    }
                }
        );

        return true;

    }



    /**
     *
     * @param param  param.get("soundId") String soundId, sound unique ID
     *               param.get("soundPath") String soundPath, sound file path (local path, not URL)
     *
     * @return Whether the loading is successful.
     */
    private boolean load(final Map param) {

        AegisLog.d(TAG, "CSoundEffectPlayback load");

        // Lazy setup on the first load only: read the music stream volume, bind the volume keys
        // and create the pool.
        if (!bInited) {
            audioManager =  (AudioManager) TDPKitHelper.getActivity().getSystemService(Context.AUDIO_SERVICE);

            actVolume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actVolume / maxVolume;

            // Hardware volume keys then adjust the music stream, which is also the stream the pool
            // plays on.
            TDPKitHelper.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC); //STREAM_MUSIC

            // At most 10 streams at once, on the music stream, with sample-rate quality 0.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            // SoundPool loads samples asynchronously. The listener only logs, so nothing here
            // makes play wait for a load to finish.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    AegisLog.d(TAG,"onLoadComplete::sampleId::" + sampleId + "::status::" + status);
                }

            });

            bInited = true;
        }

        if (soundPool == null) return false;

        String soundId = null;
        if (param.containsKey("soundId")) {
            soundId = (String)param.get("soundId");
        }

        String soundPath = null;
        if (param.containsKey("soundPath")) {
            soundPath = (String)param.get("soundPath");
        }

        if (soundId == null) return false;
        if (soundPath == null) return false;
        if (soundId.isEmpty()) return false;
        if (soundPath.isEmpty()) return false;


        // Priority 1. The returned id is stored even though decoding may still be running.
        int sampleId = soundPool.load(soundPath,1);

        AegisLog.d(TAG, "CSoundEffectPlayback load soundId : (" + soundId + ") (" + soundPath + ")(" + sampleId + ")");

        // A sample id of 0 marks a failed load. Loading an existing soundId again replaces its map
        // entry and unloads the earlier sample.
        if (sampleId == 0) return false;
        Integer earlier = mSoundEffectMap.put( soundId, sampleId);
        if (earlier != null) soundPool.unload(earlier);

        return true;

    }

    private boolean unload(final Map param) {

        // Fails before the first load or after destroy. Any tracked stream for the id is stopped
        // before its sample is unloaded.
        if (!bInited) return false;

        if (soundPool == null) return false;

        AegisLog.d(TAG,"CSoundEffectPlayback unload");

        String soundId = null;
        if (param.containsKey("soundId")) {
            soundId = (String)param.get("soundId");
        }

        if (soundId == null) return false;
        if (soundId.isEmpty()) return false;


        Integer soundEffectObj = mSoundEffectMap.get(soundId);
        // An unknown soundId returns false without changing either map.
        if (soundEffectObj == null) return false;
        else {
            int soundEffect = soundEffectObj.intValue();

            AegisLog.d(TAG,"found unload : " + soundEffect);

            Integer streamIdObj = mPlayingSoundMap.get(soundId);

            if (streamIdObj != null) {
                int streamId = streamIdObj.intValue();
                soundPool.stop(streamId);
                mPlayingSoundMap.remove(soundId);
            }

            soundPool.unload(soundEffect);
            mSoundEffectMap.remove(soundId);

        }

        return true;

    }

    private boolean play(final Map param) {

        if (!bInited) return false;

        if (soundPool == null) return false;

        AegisLog.d(TAG,"CSoundEffectPlayback play");

        String soundId = null;
        if (param.containsKey("soundId")) {
            soundId = (String)param.get("soundId");
        }

        if (soundId == null) return false;
        if (soundId.isEmpty()) return false;

        int streamId = 0;

        // Defaults to "0". Only "-1" loops forever; any other value, e.g. "3", plays once.
        String strRepeat = "0";

        if (param.containsKey("repeat")) {
            strRepeat = (String)param.get("repeat");
        }
        AegisLog.d(TAG,"strRepeat :" + strRepeat);

        Integer soundEffectObj = mSoundEffectMap.get(soundId);
        if (soundEffectObj == null) return false;
        else {
            int soundEffect = soundEffectObj.intValue();

            AegisLog.d(TAG,"found play : " + soundEffect);

            Integer streamIdObj = mPlayingSoundMap.get(soundId);

            // Playing an id that already has a tracked stream stops that stream first, so a second
            // play restarts the sound.
            if (streamIdObj != null) {
                streamId = streamIdObj.intValue();
                soundPool.stop(streamId);
                mPlayingSoundMap.remove(soundId);
            }

            if (strRepeat.equals("-1")) { //repeat forever
                AegisLog.d(TAG,"forever repeat");
                // Arguments are left and right volume, priority 1, loop -1 (endless) and rate 1.0.
                streamId = soundPool.play(soundEffect,volume,volume,1,-1,1.0f);
            } else {
                AegisLog.d(TAG,"play once");
                streamId = soundPool.play(soundEffect,volume,volume,1,0,1.0f);
            }

            // Stream id 0 means the pool did not start playback. It is not recorded, but the
            // method still returns true.
            if (streamId != 0) {
                mPlayingSoundMap.put( soundId, streamId);
            }

        }



        return true;

    }

    /**
     * Returns true for any loaded soundId, even when no stream is tracked for it. Only an unknown
     * id or an uninitialised pool gives false.
     */
    private boolean stop(final Map param) {

        if (!bInited) return false;

        if (soundPool == null) return false;

        AegisLog.d(TAG,"CSoundEffectPlayback stop");

        String soundId = null;
        if (param.containsKey("soundId")) {
            soundId = (String)param.get("soundId");
        }

        if (soundId == null) return false;
        if (soundId.isEmpty()) return false;

        int streamId = 0;

        Integer soundEffectObj = mSoundEffectMap.get(soundId);
        if (soundEffectObj == null) return false;
        else {
            int soundEffect = soundEffectObj.intValue();

            AegisLog.d(TAG,"found stop : " + soundEffect);

            Integer streamIdObj = mPlayingSoundMap.get(soundId);

            if (streamIdObj != null) {
                streamId = streamIdObj.intValue();
                AegisLog.d(TAG,"found stop streamId: " + streamId);
                soundPool.stop(streamId);
                mPlayingSoundMap.remove(soundId);
            }
        }


        return true;

    }



    /**
     * Public entry point; the result is "success" or "error". The action itself runs on the UI
     * thread, and the caller waits for its outcome. With no activity, the result stays "error".
     */
    public Map<String, String> execAction(final Map<String, String> param) {

        AegisLog.d(TAG,"Java::CSoundEffectPlayback::execAction");

        Map<String, String> toReturn = new HashMap<String, String>();

        toReturn.put("result","error");


        if (TDPKitHelper.getActivity() == null) {
            return toReturn;
        }

        // One-element array, because the anonymous listener cannot assign a captured local. It is
        // written on the UI thread and read here after the wait ends.
        final boolean[] bExecResult = new boolean[1];

        new BlockingOnUIRunnable(TDPKitHelper.getActivity(), new BlockingOnUIRunnableListener() {
            @Override
            public void onRunOnUIThread() {
                bExecResult[0] = execActionInternal(param);
            }
        }).startOnUiAndWait();

        if (bExecResult[0]) {
            toReturn.put("result","success");
        }

        return toReturn;
    }

}
