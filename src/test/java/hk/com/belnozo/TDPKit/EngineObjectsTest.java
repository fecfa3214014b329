/*
 * Tests the objects the engine builds for itself: photo saving, sound effects, text-to-speech, the
 * media and camera frame controller, the coordinate report sender and the beacon settings reader.
 * Most tests call boot() from the test base, drive an object with execAction maps made by params,
 * and check two things. The first is the immediate "result" answer. The second is the calls sent
 * back to the engine, read with awaitIdling, call and calls, whose arg(i) gives the i-th argument.
 * The beacon tests skip boot and write the shared preferences the reader loads.
 */
package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;

import com.sun.net.httpserver.HttpServer;

import hk.com.belnozo.TDPKit.AVPlayerFrameController.AVPlayerFrameController;
import hk.com.belnozo.TDPKit.SoundEffect.CSoundEffectPlayback;
import hk.com.belnozo.TDPKit.TextToSpeech.CTTS;
import hk.com.belnozo.TDPKit.beacon.CBeaconGroup;
import hk.com.belnozo.TDPKit.beacon.CBeaconGroups;
import hk.com.belnozo.TDPKit.beacon.CBeaconNotification;
import hk.com.belnozo.TDPKit.beacon.CBeaconRegion;
import hk.com.belnozo.TDPKit.map.CReportServer;
import hk.com.belnozo.TDPKit.util.SaveToPhotoAlbum;
import hk.com.belnozo.engine.EngineCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The classes the engine constructs itself (shared/JOBS.md N1-N6). */
public class EngineObjectsTest extends TDPKitTestBase {

    /**
     * Native graphics mode makes Bitmap.compress write real PNG bytes, so the action has an actual
     * image file to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savePhotoAnswersTheEngineByRandomKey() throws Exception {
        boot();
        File photo = new File(activity.getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 4x4 ARGB bitmap at quality 100 is enough to give a small, valid PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The constructor's 77 is the id that comes back first in the engine callback, as the long
        // 77L.
        SaveToPhotoAlbum album = new SaveToPhotoAlbum(77);
        assertEquals("success", album.execAction(params("action", "SavePhoto", "file", photo.getPath(), "randomKey", "k1")).get("result"));
        // The immediate "success" is only the first answer; the outcome also reaches the engine
        // later as SaveToPhotoAlbum.onResult, so the test waits for that call.
        EngineCalls.Call result = awaitIdling("SaveToPhotoAlbum.onResult");
        // The callback carries the object id, the caller's randomKey and the outcome, in that
        // order: (77L, "k1", "success").
        assertEquals(java.util.Arrays.asList((Object) 77L, "k1", "success"), result.args);

        // Leaving out randomKey makes SavePhoto answer error, and an unknown action name does the
        // same.
        assertEquals("error", album.execAction(params("action", "SavePhoto", "file", photo.getPath())).get("result"));
        assertEquals("error", album.execAction(params("action", "Unknown")).get("result"));
    }

    @Test
    public void soundEffectsLoadPlayStopAndUnload() throws Exception {
        boot();
        final CSoundEffectPlayback sounds = new CSoundEffectPlayback(5);
        final List<String> results = new ArrayList<>();
        // The first three actions run through fromEngine, as the engine would make them. Their
        // answers are collected in order and compared afterwards.
        fromEngine(new Runnable() {
            public void run() {
                results.add(sounds.execAction(params("action", "load", "soundId", "beep", "soundPath", "/sdcard/beep.ogg")).get("result"));
                results.add(sounds.execAction(params("action", "play", "soundId", "beep", "repeat", "-1")).get("result"));
                results.add(sounds.execAction(params("action", "play", "soundId", "none")).get("result"));
            }
        });
        assertEquals(java.util.Arrays.asList("success", "success", "error"), results);
        // The private soundPool field is read by reflection so the Robolectric shadow can show
        // which paths were played.
        android.media.SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        assertTrue(shadowOf(pool).wasPathPlayed("/sdcard/beep.ogg"));
        assertEquals(-1, shadowOf(pool).getPathPlaybacks("/sdcard/beep.ogg").get(0).loop);

        // On the UI thread the answer is the action's own outcome.
        assertEquals("success", sounds.execAction(params("action", "stop", "soundId", "beep")).get("result"));
        assertEquals("success", sounds.execAction(params("action", "unload", "soundId", "beep")).get("result"));
        // After unload, "beep" is no longer known, so play answers error just as it did for the
        // never-loaded "none".
        assertEquals("error", sounds.execAction(params("action", "play", "soundId", "beep")).get("result"));
        assertEquals("success", sounds.execAction(params("action", "destroy")).get("result"));
    }

    @Test
    public void textToSpeechSpeaksAndReportsItsStates() throws Exception {
        boot();
        // START is sent before the TextToSpeech shadow has had onInit, so the request is held
        // until initialisation succeeds.
        CTTS tts = new CTTS(9);
        // A request before the engine is ready waits for it.
        assertEquals("success", tts.execAction(params("action", "START", "text", "hello", "language", "Cantonese")).get("result"));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Firing onInit with SUCCESS releases the held request. "hello" is then spoken, and
        // "Cantonese" has become a locale whose language is "yue".
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", engine.getLastSpokenText());
        assertEquals("yue", engine.getCurrentLanguage().getLanguage());
        // This START answers error. The later START for "bye", made after "hello" is done, answers
        // success.
        assertEquals("error", tts.execAction(params("action", "START", "text", "again")).get("result"));

        engine.getUtteranceProgressListener().onStart("hello");
        assertEquals("start", tts.execAction(params("action", "GET-STATE")).get("result"));
        engine.getUtteranceProgressListener().onDone("hello");
        // Each state change is sent to the engine with the state string as argument 1. onStart
        // gave "start" and onDone gave "stop", so two calls have been recorded.
        assertEquals("start", call("CTTS.onTextToSpeechStateChanged").arg(1));
        assertEquals(2, calls("CTTS.onTextToSpeechStateChanged").size());
        assertEquals("stop", calls("CTTS.onTextToSpeechStateChanged").get(1).arg(1));
        // STOP while speaking ends the utterance, and the engine hears "stop".
        assertEquals("success", tts.execAction(params("action", "START", "text", "bye")).get("result"));
        engine.getUtteranceProgressListener().onStart("bye");
        assertEquals("success", tts.execAction(params("action", "STOP")).get("result"));
        assertEquals("stop", tts.execAction(params("action", "GET-STATE")).get("result"));
        // The calls so far are start and stop for "hello", then start for "bye", so the STOP's
        // "stop" is at index 3.
        assertEquals("stop", calls("CTTS.onTextToSpeechStateChanged").get(3).arg(1));
        // With nothing speaking, a second STOP answers error.
        assertEquals("error", tts.execAction(params("action", "STOP")).get("result"));
        assertEquals("success", tts.execAction(params("action", "DESTROY")).get("result"));
    }

    /** A frame controller with its texture, made as the engine makes it: on its GL thread. */
    private AVPlayerFrameController frameController() throws Exception {
        // The controller is made on the GL view's thread. The AtomicReference hands it back, and
        // this thread polls every 5 ms until it is set.
        final AtomicReference<AVPlayerFrameController> made = new AtomicReference<>();
        glView().queueEvent(() -> made.set(new AVPlayerFrameController(11)));
        while (made.get() == null) {
            Thread.sleep(5);
        }
        // Texture name "5" is set before returning, so each test starts with the controller
        // already holding a client texture.
        assertEquals("success", made.get().execAction(params("action", "SetClientTextureToPlayer", "textureName", "5")).get("result"));
        return made.get();
    }

    @Test
    public void frameControllerPlaysAMediaUrlAndAnswersTheEngine() throws Exception {
        boot();
        // Every media source is reported with a 10000 ms duration and no preparation delay, so
        // preparing finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AVPlayerFrameController controller = frameController();
        assertEquals(controller, TDPKitHelper.GetAVPlayerFrameController());
        assertEquals("success", controller.execAction(params("action", "SetupPlaybackUrl", "url", "http://media.local/v.mp4", "mode", "0")).get("result"));
        assertEquals("success", controller.execAction(params("action", "PlayerStopAtFirstFrame", "value", "yes")).get("result"));
        // The first callback's argument 1 is a map whose "status" is "ready".
        Map<?, ?> ready = (Map<?, ?>) awaitIdling("AVPlayerFrameController.onAVPlayerCallback").arg(1);
        assertEquals("ready", ready.get("status"));

        // A call to onFrameAvailable(null) stands for the first decoded frame. Because
        // PlayerStopAtFirstFrame is "yes", the second callback reports "pauseAt1stFrame".
        controller.onFrameAvailable(null);
        Map<?, ?> paused = (Map<?, ?>) calls("AVPlayerFrameController.onAVPlayerCallback").get(1).arg(1);
        assertEquals("pauseAt1stFrame", paused.get("status"));
        assertEquals("success", controller.execAction(params("action", "ResumePlayer")).get("result"));
        assertEquals("success", controller.execAction(params("action", "PausePlayer")).get("result"));
        assertEquals("0", controller.execActionHasResult(params("action", "GetOrientation")).get("orientation"));
        assertEquals("error", controller.execAction(params("action", "UseCVMode")).get("result"));
        assertEquals("success", controller.execAction(params("action", "Stop")).get("result"));
        assertNull(TDPKitHelper.GetAVPlayerFrameController());
    }

    @Test
    public void frameControllerCameraAnalysesFramesAgainAfterAPause() throws Exception {
        // A back-facing camera is registered as id 0 before boot so that the "camera" URL has a
        // device to open.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        boot();
        List<Runnable> analyses = new ArrayList<>();
        // The AsyncTask executor is replaced with a list, so each frame analysis is queued instead
        // of run. The test can then count the analyses and run one by hand.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(analyses::add);
        AVPlayerFrameController controller = frameController();
        assertEquals("success", controller.execAction(params("action", "SetupPlaybackUrl", "url", "camera", "mode", "0")).get("result"));
        assertEquals("success", controller.execAction(params("action", "UseCVMode")).get("result"));
        // The private mCamera field gives the camera shadow, which can feed one 16-byte preview
        // frame in.
        android.hardware.Camera camera = ReflectionHelpers.getField(controller, "mCamera");
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        assertEquals(1, analyses.size());

        // The pause releases the camera before that analysis ran; the resumed camera's frames are
        // analysed again.
        controller.onPause();
        controller.onResume();
        // The field is read again after onResume instead of reusing the earlier camera, because
        // the pause released that one.
        camera = ReflectionHelpers.getField(controller, "mCamera");
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        assertEquals(2, analyses.size());
        analyses.get(1).run();
        // Running the queued analysis reports AnalyzeFrame to the engine with the controller id 11
        // as a long.
        assertEquals(11L, call("AVPlayerFrameController.AnalyzeFrame").arg(0));
    }

    @Test
    public void reportServerFillsCoordinatesAndSendsGetAndPost() throws Exception {
        boot();
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free local port. The handler records "METHOD URI body" and
        // answers 204 with no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(body, "UTF-8"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The %latitude and %longitude placeholders in the URL are filled from the last two
            // sendReport arguments.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/r?lat=%latitude&lon=%longitude";
            CReportServer report = new CReportServer();
            assertTrue(report.sendReport("Get", base, "", "22.3", "114.2"));
            assertTrue(report.sendReport("Post", base, "at=%latitude,%longitude", "1.5", "2.5"));
            // An unsupported method ("Put") and an empty latitude both make sendReport return
            // false.
            assertFalse(report.sendReport("Put", base, "", "1", "2"));
            assertFalse(report.sendReport("Get", base, "", "", "2"));
            // Requests arrive on other threads, so this waits up to 500 × 10 ms = 5 s for two of
            // them.
            for (int i = 0; i < 500 && received.size() < 2; i++) {
                Thread.sleep(10);
            }
        } finally {
            server.stop(0);
        }
        // Arrival order is not fixed, so the list is sorted; "GET ..." sorts before "POST ...".
        Collections.sort(received);
        // The GET request carries no body, which leaves its recorded line ending in a space. The
        // POST body has its placeholders filled as well.
        assertEquals("GET /r?lat=22.3&lon=114.2 ", received.get(0));
        assertEquals("POST /r?lat=1.5&lon=2.5 at=1.5,2.5", received.get(1));
        assertEquals(2, received.size());
    }

    @Test
    public void beaconSettingsAreReadIntoMonitorAndRangeGroups() {
        // The reader takes its settings from the "SystemCDMPref" preferences. Each key starts with
        // "SetBeaconInfoXml_" and holds either the XML or an XPath, and the sub-paths are relative
        // to each node that groupXPath matches.
        SharedPreferences.Editor settings = RuntimeEnvironment.getApplication().getSharedPreferences("SystemCDMPref", 0).edit();
        String p = "SetBeaconInfoXml_";
        settings.putString(p + "xml", "<beacons>"
                + "<group><type>Monitor</type><beacon><uuid>U1</uuid><major>1</major><minor>2</minor><range>5</range></beacon>"
                + "<enter><on>Yes</on><title>Hi</title><text>Welcome</text><freq>1</freq><cd>http://cd/1</cd></enter>"
                + "<meta><shop>A</shop></meta></group>"
                + "<group><type>Range</type><beacon><uuid>U2</uuid><range>9</range></beacon><meta/></group>"
                + "</beacons>");
        settings.putString(p + "groupXPath", "/beacons/group");
        settings.putString(p + "typeSubXPath", "type");
        settings.putString(p + "beaconSubXPath", "beacon");
        settings.putString(p + "beaconUuidSubXPath", "uuid");
        settings.putString(p + "beaconMajorSubXPath", "major");
        settings.putString(p + "beaconMinorSubXPath", "minor");
        settings.putString(p + "beaconMaxRangeSubXPath", "range");
        settings.putString(p + "metadataSubXPath", "meta");
        settings.putString(p + "notifyEnterSubXPath", "enter/on");
        settings.putString(p + "notifyEnterTitleSubXPath", "enter/title");
        settings.putString(p + "notifyEnterContentSubXPath", "enter/text");
        settings.putString(p + "notifyEnterFreqSubXPath", "enter/freq");
        settings.putString(p + "notifyEnterCdXmlUrlSubXPath", "enter/cd");
        // commit() writes the preferences at once, so the values are already stored when
        // getInstance reads them.
        settings.commit();

        CBeaconGroups groups = CBeaconGroups.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(groups.loadMonitoringSettings());
        CBeaconRegion monitor = groups.getAllRegionsByType("Monitor").get(0);
        assertEquals("U1", monitor.uuid);
        assertEquals("2", monitor.minor);
        CBeaconNotification enter = groups.findMonitorRegionNotificationInfo(monitor, "Enter");
        assertTrue(enter.Enable);
        assertEquals("Welcome", enter.Content);
        assertEquals("http://cd/1", enter.CdXmlUrl);
        // No exit paths are configured, so the Exit notification lookup gives null.
        assertNull(groups.findMonitorRegionNotificationInfo(monitor, "Exit"));
        // The metadata comes back as the inner XML of the group's meta element.
        assertEquals("<shop>A</shop>", groups.getRegionMetadata(monitor));

        CBeaconRegion range = groups.getAllRegionsByType("Range").get(0);
        List<CBeaconGroup> rangeGroups = groups.findAllGroupsForRangeRegion(range);
        assertEquals(1, rangeGroups.size());
        // The Range beacon has no major element, and its major is null rather than an empty
        // string.
        assertNull(rangeGroups.get(0).Beacons.get(0).major);
        assertEquals("9", rangeGroups.get(0).Beacons.get(0).maxRange);
    }

    @Test
    public void beaconSettingsWithoutTheRequiredPathsLoadNothing() {
        // Only the XML is stored, with no groupXPath or other paths.
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemCDMPref", 0).edit()
                .putString("SetBeaconInfoXml_xml", "<beacons/>").commit();
        CBeaconGroups groups = CBeaconGroups.getInstance(RuntimeEnvironment.getApplication());
        // Without the required paths the load returns false. The Monitor list is empty, and the
        // Range lookup still returns a list rather than null.
        assertFalse(groups.loadMonitoringSettings());
        assertTrue(groups.getAllRegionsByType("Monitor").isEmpty());
        assertNotNull(groups.getAllRegionsByType("Range"));
    }
}
