/*
 * Plays the engine's side of JNIBridge and checks the Android side: views added to the TDPKit
 * layout, started activities, and the native callbacks the test base records. Most bridge calls go
 * through fromEngine; handleFromEngine also returns the handle a create call hands back, which
 * later calls must pass to address the same browser, player, sensor or image. The content-provider
 * helpers (provide, QueryProvider, mediaStoreHolds) stand in for contacts and MediaStore queries.
 * answer plays a started activity and feeds its result back to the host's onActivityResult, the
 * way Android returns an activity result. Each test boots the host first, except utilities, which
 * only uses static helpers.
 */
package hk.com.belnozo.TDPKit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import hk.com.belnozo.TDPKit.photopicker.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The engine's calls into JNIBridge (shared/JOBS.md E1-E25), made from a thread of their own. */
public class EngineBridgeTest extends TDPKitTestBase {

    /**
     * The bridge the engine talks to, as the helper exposes it.
     */
    private static JNIBridge bridge() {
        return TDPKitHelper.GetJNIBridge();
    }

    /**
     * Browsers, videos, image buttons and the record popup are all added as children of this
     * layout.
     */
    private RelativeLayout layout() {
        return activity.getTDPKitView().getRelativeLayout();
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG. PNG is lossless, so the quality
     * of 100 has no effect on the output.
     */
    private static File png(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The lambda passed to fromEngine cannot assign a local variable, so the handle passes through
     * an AtomicLong. This also makes the value written on the engine thread visible to the test
     * thread.
     */
    private long handleFromEngine(java.util.function.LongSupplier call) throws InterruptedException {
        AtomicLong handle = new AtomicLong();
        fromEngine(() -> handle.set(call.getAsLong()));
        return handle.get();
    }

    /**
     * UUID strings differ on each call and are 36 characters long, the dashed form. The time zone
     * offset is in seconds: GMT+08:00 gives 8 × 3600 = 28800. The purge runs on cache/a, two
     * levels above c, so cache/a stays and ends up empty.
     */
    @Test
    public void utilities() {
        assertNotEquals(JNIBridge.GetUUIDStr(), JNIBridge.GetUUIDStr());
        assertEquals(36, JNIBridge.GetUUIDStr().length());
        File dirs = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b/c");
        assertTrue(JNIBridge.CreateDirectories(dirs.getPath()));
        assertTrue(dirs.isDirectory());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals(28800, JNIBridge.GetTimeZoneOffset());
        JNIBridge.PurgeCacheFolder(dirs.getParentFile().getParent());
        assertEquals(0, dirs.getParentFile().getParentFile().list().length);
    }

    /**
     * The first press only shows the toast. A second press shortly after starts the home screen.
     * After 2 s of main looper time the first press has expired, so the following press counts as
     * a first press again and starts nothing.
     */
    @Test
    public void returnToHomeNeedsASecondPressWithinTwoSeconds() throws Exception {
        boot();
        fromEngine(() -> bridge().ReturnToHomeScreen());
        assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        fromEngine(() -> bridge().ReturnToHomeScreen());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        fromEngine(() -> bridge().ReturnToHomeScreen());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        fromEngine(() -> bridge().ReturnToHomeScreen());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitFromAnInnerActivityFinishesItWhenEnabled() throws Exception {
        boot();
        shadowOf(activity).setIsTaskRoot(false);
        fromEngine(() -> bridge().handleQuitByInternalModules());
        assertFalse(activity.isFinishing());
        TDPKitManager.getInstance().setEnableFinish(true);
        fromEngine(() -> bridge().handleQuitByInternalModules());
        assertTrue(activity.isFinishing());
        glView().getAegisRenderer().onDrawFrame(null);
        assertTrue(calls("JNIBridge.nativeDrawIteration").isEmpty());
    }

    /**
     * Each edit sends the whole text with an empty button name and "no". The send action sends it
     * again with "yes" and hides the keyboard. A "done" keyboard with the flags 1, 1 shows the
     * Done button. The R1 button sends its name "R1" with the text and also closes the keyboard.
     */
    @Test
    public void keyboardSendsEditsDoneAndR1() throws Exception {
        boot();
        File icon = png(activity.getCacheDir(), "r1.png", 8, 8);
        fromEngine(() -> bridge().openKeyboard("Name", "Al", "", icon.getPath(), "send", "text", 0, 0));
        // The edit text has to take focus with the window before its text can be read or edited.
        focusFollowsWindow();
        EditText edit = activity.findViewById(R.id.tdpkit_edittext);
        assertEquals("Al", edit.getText().toString());
        edit.append("ex");
        assertEquals(java.util.Arrays.asList((Object) "Alex", "", "no"), call("AegisGLView.nativeKeyboardSendText").args);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertFalse(TDPKitHelper.GetMediaManager().isKeyboardShowing());
        assertEquals(java.util.Arrays.asList((Object) "Alex", "", "yes"), calls("AegisGLView.nativeKeyboardSendText").get(1).args);

        fromEngine(() -> bridge().openKeyboard("", "x", "", icon.getPath(), "done", "text", 1, 1));
        focusFollowsWindow();
        Button done = activity.findViewById(R.id.tdpkit_done_button);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("Done", done.getText().toString());
        ImageButton r1 = activity.findViewById(R.id.tdpkit_R1_button);
        r1.performClick();
        assertEquals(java.util.Arrays.asList((Object) "x", "R1", "no"), calls("AegisGLView.nativeKeyboardSendText").get(2).args);
        assertFalse(TDPKitHelper.GetMediaManager().isKeyboardShowing());

        // With no title, text or icon, closeKeyboard from the engine still hides it.
        fromEngine(() -> bridge().openKeyboard("", "", "", "", "go", "numeric", 0, 0));
        focusFollowsWindow();
        fromEngine(() -> bridge().closeKeyboard());
        assertFalse(TDPKitHelper.GetMediaManager().isKeyboardShowing());
    }

    /**
     * Only the reading taken between StartSensor and StopSensor reaches the engine, so exactly one
     * nativeSensorEvent is recorded. The event carries the name given to CreateSensor and the raw
     * axis values.
     */
    @Test
    public void sensorReadingsReachTheEngineWhileStarted() throws Exception {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        boot();
        long handle = handleFromEngine(() -> bridge().CreateSensor("Gyroscope"));
        fromEngine(() -> bridge().StartSensor(handle, 20, 0, 0, 0));
        sense(gyroscope, 0.1f, 0.2f, 0.3f);
        AegisSensorEvent reading = (AegisSensorEvent) call("JNIBridge.nativeSensorEvent").arg(0);
        assertEquals("Gyroscope", reading.sensorName);
        assertEquals(0.3f, reading.z, 0f);
        assertEquals(42, reading.timestamp);
        fromEngine(() -> bridge().StopSensor(handle));
        sense(gyroscope, 1, 1, 1);
        fromEngine(() -> bridge().DestroySensor(handle));
        assertEquals(1, calls("JNIBridge.nativeSensorEvent").size());
    }

    /**
     * With only the accelerometer and magnetometer, MotionService still counts as available. An
     * accelerometer reading alone sends nothing, because both sensors are needed. With gravity on
     * z and the field along y and down, the device lies flat facing magnetic north, so the
     * expected quaternion (x, y, z, w) is the identity (0, 0, 0, 1).
     */
    @Test
    public void motionServiceWithoutRotationVectorSendsTheRotationOfAccelerometerAndMagnetometer() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        boot();
        assertTrue(bridge().QueryFeature("/Root/Features/MotionService"));
        long handle = handleFromEngine(() -> bridge().CreateSensor("MotionService"));
        fromEngine(() -> bridge().StartSensor(handle, 20, 0, 0, 0));
        sense(accelerometer, 0, 0, 9.81f);
        assertTrue(calls("JNIBridge.nativeSensorEvent").isEmpty());
        sense(magnetometer, 0, 22, -40);
        AegisSensorEvent reading = (AegisSensorEvent) call("JNIBridge.nativeSensorEvent").arg(0);
        assertEquals("MotionService", reading.sensorName);
        assertArrayEquals(new float[] {0, 0, 0, 1}, new float[] {reading.x, reading.y, reading.z, reading.w}, 1e-5f);
    }

    /**
     * Returns the first WebView in the layout. The handle only names the browser in the failure
     * message, so tests keep one browser open at a time.
     */
    private WebView webViewOf(long handle) {
        for (int i = 0; i < layout().getChildCount(); i++) {
            if (layout().getChildAt(i) instanceof WebView) {
                return (WebView) layout().getChildAt(i);
            }
        }
        throw new AssertionError("no browser " + handle);
    }

    /**
     * A browser with a nonzero size takes its margins and size from the create and move arguments.
     * Visibility 0 gives GONE, and destroy removes the view. A browser with a zero size gets an
     * "X" button as the last child of the layout. Clicking it sends a BackEvent carrying that
     * browser's handle and removes the button.
     */
    @Test
    public void browserMovesHidesAndClosesWithItsXButton() throws Exception {
        boot();
        long windowed = handleFromEngine(() -> bridge().createBrowser("https://example.com/w", 10, 20, 300, 200, false));
        WebView view = webViewOf(windowed);
        assertEquals("https://example.com/w", shadowOf(view).getLastLoadedUrl());
        fromEngine(() -> bridge().moveBrowser(windowed, 5, 6, 100, 50));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(5, params.leftMargin);
        assertEquals(50, params.height);
        fromEngine(() -> bridge().setBrowserVisibility(windowed, 0));
        assertEquals(View.GONE, view.getVisibility());
        fromEngine(() -> bridge().destroyBrowser(windowed));
        assertNull(view.getParent());

        long full = handleFromEngine(() -> bridge().createBrowser("https://example.com/f", 0, 0, 0, 0, false));
        Button close = (Button) layout().getChildAt(layout().getChildCount() - 1);
        assertEquals("X", close.getText().toString());
        close.performClick();
        AegisBrowserEvent back = (AegisBrowserEvent) events(2).get(0);
        assertEquals("BackEvent", back.eventName);
        assertEquals(full, back.handle);
        assertNull(close.getParent());
    }

    /**
     * When the page finishes loading, the bridge script defining window.WebViewJavascriptBridge is
     * injected. A page message naming sendNativeCommand becomes a "js_command" notification and is
     * answered with "OK" under the page's callbackId. A message with only data still passes that
     * data on.
     */
    @Test
    public void pageScriptsAndTheEngineTalkThroughTheBridge() throws Exception {
        boot();
        long handle = handleFromEngine(() -> bridge().createBrowser("https://example.com/app", 0, 0, 100, 100, true));
        WebView view = webViewOf(handle);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/app");
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));

        Object page = shadowOf(view).getJavascriptInterface("WVJBInterface");
        Method notice = page.getClass().getMethod("notice", String.class);
        notice.invoke(page, "{\"handlerName\":\"sendNativeCommand\",\"data\":\"open:1\",\"callbackId\":\"js_cb_0\"}");
        idle();
        assertEquals("open:1", notification("js_command").get("command"));
        String answer = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"responseId\":\"js_cb_0\"") && answer.contains("\"responseData\":\"OK\""));
        notice.invoke(page, "{\"data\":\"plain\"}");
        idle();
        assertEquals("plain", notification("js_command").get("command"));

        // A command sent to the page carries a callbackId, which the test pulls out of the
        // evaluated script. When the page replies with that id as responseId, the reply data
        // reaches the engine as a "js_command" too.
        TDPKitHelper.GetMediaManager().sendJSCommand(handle, "refresh");
        String toPage = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(toPage, toPage.contains("\"handlerName\":\"sendJSCommand\"") && toPage.contains("\"data\":\"refresh\""));
        String callbackId = toPage.replaceAll(".*\"callbackId\":\"([^\"]+)\".*", "$1");
        notice.invoke(page, "{\"responseId\":\"" + callbackId + "\",\"responseData\":\"refreshed\"}");
        idle();
        assertEquals("refreshed", notification("js_command").get("command"));
    }

    /**
     * In this test, navigating to the next login page is left to the WebView, while the callback
     * URL carrying access_token is intercepted. The interception reports "ok" with the full URL
     * and the service type passed to OpenAuthorizeScreen, and removes the view. Pressing the close
     * button of a second screen reports "cancel" with that screen's service type.
     */
    @Test
    public void authorizeScreenReportsTheRedirectOrTheCancel() throws Exception {
        boot();
        long handle = handleFromEngine(() -> bridge().OpenAuthorizeScreen("https://auth.example.com/login", 1));
        WebView view = webViewOf(handle);
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://auth.example.com/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://cb.example.com/#access_token=t1"));
        AuthorizeMessage ok = (AuthorizeMessage) call("JNIBridge.nativeAuthorizeMessage").arg(0);
        assertEquals("authorize", ok.type);
        assertEquals("ok", ok.message);
        assertEquals("https://cb.example.com/#access_token=t1", ok.result);
        assertEquals(1, ok.servicetype);
        assertNull(view.getParent());

        handleFromEngine(() -> bridge().OpenAuthorizeScreen("https://auth.example.com/login", 0));
        ((Button) layout().getChildAt(layout().getChildCount() - 1)).performClick();
        AuthorizeMessage cancel = (AuthorizeMessage) calls("JNIBridge.nativeAuthorizeMessage").get(1).arg(0);
        assertEquals("cancel", cancel.message);
        assertEquals(0, cancel.servicetype);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesDecodeSubsampledToPowersOfTwoAndUpright() throws Exception {
        boot();
        File dir = activity.getCacheDir();
        JNIBridge.DecodeBoundsResult bounds = (JNIBridge.DecodeBoundsResult) bridge().decodeImageBounds(png(dir, "a.png", 100, 60).getPath());
        assertEquals(100, bounds.width);
        assertEquals(60, bounds.height);
        JNIBridge.DecodeImageResult pot = (JNIBridge.DecodeImageResult) bridge().decodeImage(new File(dir, "a.png").getPath(), 256, 0, 1);
        assertEquals(64, pot.outBitmap.getWidth());
        assertEquals(32, pot.outBitmap.getHeight());
        JNIBridge.DecodeImageResult sampled = (JNIBridge.DecodeImageResult) bridge().decodeImage(png(dir, "b.png", 400, 200).getPath(), 100, 0, 0);
        assertEquals(100, sampled.outBitmap.getWidth());
        assertEquals(400, sampled.width);

        // A 40 by 20 JPEG tagged as rotated 90° comes back upright at 20 by 40. A missing file
        // decodes to null.
        File photo = new File(dir, "c.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        JNIBridge.DecodeImageResult upright = (JNIBridge.DecodeImageResult) bridge().decodeImage(photo.getPath(), 256, 0, 0);
        assertEquals(20, upright.outBitmap.getWidth());
        assertEquals(40, upright.outBitmap.getHeight());
        assertNull(bridge().decodeImage(new File(dir, "missing.png").getPath(), 256, 0, 0));

        // CreateImageDecoderTask is called on the test thread here, and its id reaches the native
        // side as a long.
        bridge().CreateImageDecoderTask(99);
        assertEquals(99L, call("JNIBridge.nativeCreateImageDecoderTask").arg(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void glyphsAreDrawnAndMeasured() {
        boot();
        JNIBridge.DrawTextResult glyph = (JNIBridge.DrawTextResult) bridge().drawText("sans-serif", 'W', 32, 1 | 2);
        assertTrue(glyph.ascent > 0 && glyph.descent > 0);
        assertEquals(Bitmap.Config.ARGB_8888, glyph.fontBitmap.getConfig());
        JNIBridge.CharDimResult dim = (JNIBridge.CharDimResult) bridge().getCharDim("sans-serif", 'W', 32, 1);
        assertEquals(glyph.fontBitmap.getHeight(), dim.height);
        assertTrue(dim.width > 0);
        assertNull(bridge().drawText("", ' ' - 32, 32, 0));
    }

    /**
     * Creating the player reports OnPlay with the new handle. Move resizes the enclosing frame.
     * Toggling to 1 and back to 0 restores the video's 160 width. Visibility 0 gives INVISIBLE. A
     * new play item reports OnPlay again. Stop reports OnStop with data "Stop", and destroy
     * removes the frame.
     */
    @Test
    public void videoViewPlayerReportsPlayPauseResumeStop() throws Exception {
        boot();
        long handle = handleFromEngine(() -> bridge().createVideoPlayer("VideoView", "Other", "/sdcard/v.mp4", 10, 20, 160, 90));
        AegisVideoPlayerEvent play = (AegisVideoPlayerEvent) events(4).get(0);
        assertEquals("OnPlay", play.eventName);
        assertEquals(handle, play.handle);
        android.widget.FrameLayout frame = (android.widget.FrameLayout) layout().getChildAt(layout().getChildCount() - 1);
        AegisVideoView video = (AegisVideoView) frame.getChildAt(0);
        fromEngine(() -> bridge().pauseVideoPlayer(handle));
        fromEngine(() -> bridge().resumeVideoPlayer(handle));
        fromEngine(() -> bridge().moveVideoPlayer(handle, 1, 2, 320, 180));
        assertEquals(320, frame.getLayoutParams().width);
        fromEngine(() -> bridge().toggleVideoPlayer(handle, 1));
        fromEngine(() -> bridge().toggleVideoPlayer(handle, 0));
        assertEquals(160, video.getLayoutParams().width);
        fromEngine(() -> bridge().setVideoPlayerVisibility(handle, 0));
        assertEquals(View.INVISIBLE, frame.getVisibility());
        fromEngine(() -> bridge().setVideoPlayerPlayItem(handle, "/sdcard/w.mp4", ""));
        fromEngine(() -> bridge().stopVideoPlayer(handle));
        List<Object> events = events(4);
        assertEquals("OnPause", ((AegisVideoPlayerEvent) events.get(1)).eventName);
        assertEquals("OnResume", ((AegisVideoPlayerEvent) events.get(2)).eventName);
        assertEquals("OnPlay", ((AegisVideoPlayerEvent) events.get(3)).eventName);
        assertEquals("OnStop", ((AegisVideoPlayerEvent) events.get(4)).eventName);
        assertEquals("Stop", ((AegisVideoPlayerEvent) events.get(4)).eventData);
        fromEngine(() -> bridge().destroyVideoPlayer(handle));
        assertNull(frame.getParent());
    }

    @Test
    public void exoPlayerPathPlaysThroughTheMediaPlayer() throws Exception {
        List<DataSource> sources = new ArrayList<>();
        DataSource gone = DataSource.toDataSource("http://media.local/gone.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return source.equals(gone) ? null : new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        boot();
        // After idling, the first event is OnPlay and the last is OnResume. The reflected fields
        // give the ExoPlayer wrapper behind the handle.
        long handle = handleFromEngine(() -> bridge().createVideoPlayer("ExoPlayer", "Other", "http://media.local/v.mp4", 10, 10, 200, 100));
        idle();
        List<Object> events = events(4);
        assertEquals("OnPlay", ((AegisVideoPlayerEvent) events.get(0)).eventName);
        assertEquals("OnResume", ((AegisVideoPlayerEvent) events.get(events.size() - 1)).eventName);
        Map<Long, ?> players = ReflectionHelpers.getField(TDPKitHelper.GetMediaManager(), "mVideoViewMap");
        AegisVideoExoPlayer exo = ReflectionHelpers.getField(players.get(handle), "exoPlayer");

        // A change of audio output rebuilds the player, which plays on in the foreground.
        activity.sendBroadcast(new Intent(android.media.AudioManager.ACTION_HDMI_AUDIO_PLUG));
        idle();
        DemoPlayer rebuilt = ReflectionHelpers.getField(exo, "player");
        assertTrue(rebuilt.getPlayWhenReady());
        assertFalse(rebuilt.getBackgrounded());
        // A move to zero size, then a pause, leaves the shutter view visible. A new HLS item is
        // then the most recent source asked for, and its events again run from OnPlay to OnResume.
        fromEngine(() -> bridge().moveVideoPlayer(handle, 1, 2, 0, 0));
        fromEngine(() -> bridge().pauseVideoPlayer(handle));
        View shutter = activity.findViewById(R.id.shutter);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        int before = events(4).size();
        fromEngine(() -> bridge().setVideoPlayerPlayItem(handle, "http://media.local/w.m3u8", "HLS"));
        idle();
        assertEquals(DataSource.toDataSource("http://media.local/w.m3u8"), sources.get(sources.size() - 1));
        events = events(4).subList(before, events(4).size());
        assertEquals("OnPlay", ((AegisVideoPlayerEvent) events.get(0)).eventName);
        assertEquals("OnResume", ((AegisVideoPlayerEvent) events.get(events.size() - 1)).eventName);

        // After a stop partway through, the next item starts at 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The 3 s idle lets playback advance, so a playback time of 0 shows that the new item
        // starts from the beginning rather than where the stopped one was.
        fromEngine(() -> bridge().stopVideoPlayer(handle));
        fromEngine(() -> bridge().setVideoPlayerPlayItem(handle, "http://media.local/x.mp4", "Other"));
        assertEquals(0, exo.getPlaybackTime());

        // An item that can't be played is tried once, and again when the engine plays it again.
        bridge().setVideoPlayerPlayItem(handle, "http://media.local/gone.mp4", "Other");
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, Collections.frequency(sources, gone));
        bridge().playVideoPlayer(handle);
        idle();
        assertEquals(2, Collections.frequency(sources, gone));
        fromEngine(() -> bridge().destroyVideoPlayer(handle));
        assertNull(activity.findViewById(R.id.shutter));
    }

    @Test
    public void musicPlayerPlaysWithHeadersAndReportsItsState() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        boot();
        long handle = bridge().createMusicPlayer("http://media.local/song.mp3", "User-Agent|tdp|Cookie");
        assertEquals(AegisMusicPlayer.PLAYER_PLAYING, bridge().getMusicPlayerStatus(handle));
        assertEquals(10, bridge().getMusicPlayerDuration(handle));
        bridge().seekMusicPlayerToTime(handle, 3);
        idle();
        assertEquals(3, bridge().getMusicPlayerCurrentTime(handle));
        bridge().setMusicPlayerVolume(handle, 0.5f);
        assertEquals(0.5f, bridge().getMusicPlayerVolume(handle), 0f);
        bridge().pauseMusicPlayer(handle);
        assertEquals(AegisMusicPlayer.PLAYER_PAUSED, bridge().getMusicPlayerStatus(handle));
        bridge().resumeMusicPlayer(handle);
        assertEquals(AegisMusicPlayer.PLAYER_PLAYING, bridge().getMusicPlayerStatus(handle));
        Map<Long, AegisMusicPlayer> players = ReflectionHelpers.getField(TDPKitHelper.GetMediaManager(), "mMusicPlayerMap");
        AegisMusicPlayer player = players.get(handle);
        bridge().destroyMusicPlayer(handle);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, bridge().getMusicPlayerStatus(handle));
        assertEquals(1f, bridge().getMusicPlayerVolume(handle), 0f);
    }

    @Test
    public void imageButtonsReportClicksAndFollowTheEngine() throws Exception {
        boot();
        File normal = png(activity.getCacheDir(), "n.png", 8, 8);
        long handle = handleFromEngine(() -> bridge().CreateExternalImage(10, 20, 30, 40, 0, "view1", "widget1",
                normal.getPath(), "", "", "", "", "", ""));
        ImageButton button = (ImageButton) layout().getChildAt(layout().getChildCount() - 1);
        assertEquals(20, ((RelativeLayout.LayoutParams) button.getLayoutParams()).topMargin);
        button.performClick();
        assertEquals(java.util.Arrays.asList((Object) "view1", "widget1"), call("JNIBridge.nativeOnExternalImageClick").args);
        fromEngine(() -> bridge().MoveExternalImage(handle, 1, 2, 3, 4));
        assertEquals(3, button.getLayoutParams().width);
        fromEngine(() -> bridge().ShowExternalImage(handle, 0));
        assertEquals(View.INVISIBLE, button.getVisibility());
        fromEngine(() -> bridge().DisableExternalImage(handle, 1));
        assertFalse(button.isEnabled());
        fromEngine(() -> bridge().DestroyExternalImage(handle));
        assertNull(button.getParent());
    }

    /**
     * Cursors keyed by their exact URI. A query for any URI that was not provided returns null.
     */
    private final Map<Uri, android.database.Cursor> provided = new java.util.HashMap<>();

    /** Answers queries for uri with cursor, as the content provider behind it would. */
    private void provide(Uri uri, android.database.Cursor cursor) {
        provided.put(uri, cursor);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new QueryProvider());
    }

    /**
     * Only query is meaningful; it hands back the cursor mapped to the exact URI. The other
     * operations are inert.
     */
    private class QueryProvider extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return provided.get(uri);
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Answers the picker's MediaStore query, as the media provider would. */
    private void mediaStoreHolds(Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        provide(MediaStore.Files.getContentUri("external"), cursor);
    }

    /** Runs the activity that was started for a result and hands its answer to the host. */
    private void answer(ShadowActivity.IntentForResult started, java.util.function.Consumer<Activity> user) {
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(
                classOf(started.intent), started.intent).setup();
        user.accept(picker.get());
        ShadowActivity shadow = shadowOf(picker.get());
        activity.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The picker is started for result with code 10004. Clicking grid position 1 returns the image
     * row, which is the second row passed. A video comes back as "v,", a PNG thumbnail path, a
     * comma, and the video path. Backing out of the picker returns an empty string.
     */
    @Test
    public void photoPickerGridReturnsThePickedPhotoOrVideo() throws Exception {
        boot();
        mediaStoreHolds(new Object[] {"/sdcard/DCIM/v.mp4", 2, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO},
                new Object[] {"/sdcard/DCIM/p.jpg", 1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
        fromEngine(() -> bridge().OpenPhotoPicker("photoAndVideo", false, false));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10004, started.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        answer(started, picker -> {
            GridView grid = picker.findViewById(R.id.tdpkit_gridview);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
        });
        assertEquals("/sdcard/DCIM/p.jpg", call("AegisGLView.nativePhotoPickerDone").arg(0));

        mediaStoreHolds(new Object[] {"/sdcard/DCIM/v.mp4", 2, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO});
        fromEngine(() -> bridge().OpenPhotoPicker("video", false, false));
        answer(shadowOf(activity).getNextStartedActivityForResult(), picker -> {
            GridView grid = picker.findViewById(R.id.tdpkit_gridview);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        });
        String video = (String) calls("AegisGLView.nativePhotoPickerDone").get(1).arg(0);
        assertTrue(video, video.matches("v,.+\\.png,/sdcard/DCIM/v\\.mp4"));

        fromEngine(() -> bridge().OpenPhotoPicker("photo", false, false));
        answer(shadowOf(activity).getNextStartedActivityForResult(), picker -> picker.onBackPressed());
        assertEquals("", calls("AegisGLView.nativePhotoPickerDone").get(2).arg(0));
    }

    @Test
    public void cameraChoiceDialogAndCapturedPhoto() throws Exception {
        boot();
        fromEngine(() -> bridge().OpenPhotoPicker("photo|camera", false, false));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Camera", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), call("AegisGLView.nativePhotoPickerDone").arg(0));

        fromEngine(() -> bridge().OpenPhotoPicker("videoCamera", false, false));
        ShadowActivity.IntentForResult videoCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10005, videoCamera.requestCode);
        activity.onActivityResult(10005, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));
        String clip = (String) calls("AegisGLView.nativePhotoPickerDone").get(1).arg(0);
        assertTrue(clip, clip.matches("v,.+\\.png,/sdcard/clip\\.mp4"));

        // A content URI whose query finds no row gives an empty result, and the cursor is closed
        // anyway.
        Uri gone = Uri.parse("content://media/external/video/media/9");
        MatrixCursor empty = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
        provide(gone, empty);
        activity.onActivityResult(10005, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals("", calls("AegisGLView.nativePhotoPickerDone").get(2).arg(0));
        assertTrue(empty.isClosed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsCroppedWhenTheEngineAllowsIt() throws Exception {
        boot();
        File photo = png(activity.getCacheDir(), "big.png", 60, 40);
        fromEngine(() -> bridge().OpenPhotoPicker("photo", false, true));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", photo.getPath()));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        answer(crop, cropper -> ((android.view.ViewGroup) cropper.findViewById(android.R.id.content))
                .findViewsWithText(new java.util.ArrayList<View>(), "Crop", View.FIND_VIEWS_WITH_TEXT));
        answer(crop, cropper -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            cropper.getWindow().getDecorView().findViewsWithText(found, "Crop", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        });
        String cropped = (String) calls("AegisGLView.nativePhotoPickerDone").get(1).arg(0);
        assertTrue(cropped, cropped.endsWith(".jpg") && new File(cropped).length() > 0);
        assertEquals("", call("AegisGLView.nativePhotoPickerDone").arg(0));

        activity.onActivityResult(203, 204, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_ERROR", new RuntimeException("bad")));
        assertEquals("", calls("AegisGLView.nativePhotoPickerDone").get(2).arg(0));
    }

    @Test
    public void qrScannerIsOpenedForAResult() throws Exception {
        boot();
        fromEngine(() -> bridge().OpenQRCodeScanner());
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10008, scanner.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        assertEquals("QR_CODE_MODE", scanner.intent.getStringExtra("SCAN_MODE"));
        activity.onActivityResult(10008, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        assertEquals("hello", call("AegisGLView.nativeQRCodeScannerDone").arg(0));
    }

    @Test
    public void captureSessionTakesPhotosWithoutTheUser() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        boot();
        fromEngine(() -> bridge().StartCapturePhotoSession());
        assertNotNull(TDPKitHelper.GetAegisCameraAutoTake());
        fromEngine(() -> bridge().OpenPhotoPicker("photo", true, false));
        String path = (String) call("AegisGLView.nativePhotoPickerDone").arg(0);
        assertTrue(path, path.startsWith(TDPKitManager.getInstance().getExternalCachePath()) && new File(path).exists());
        fromEngine(() -> bridge().StopCapturePhotoSession());
        assertNull(TDPKitHelper.GetAegisCameraAutoTake());
    }

    @Test
    public void ssoWithoutAHelperReportsAnError() throws Exception {
        boot();
        assertTrue(bridge().SSO("facebook", "login"));
        idle();
        Map<?, ?> sso = notification("sso");
        assertEquals("facebook", sso.get("serviceType"));
        assertEquals("onError", sso.get("errorDesc"));
        assertFalse(TDPKitHelper.SSOInternal("qq", "login"));
        assertFalse(TDPKitHelper.SSOInternal("myspace", "login"));
    }

    @Test
    public void shareScreenOpensMailSmsOrText() throws Exception {
        boot();
        fromEngine(() -> bridge().openShareScreen("Hi", "Look", "email", "a@x.com;b@x.com", ""));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"a@x.com", "b@x.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        fromEngine(() -> bridge().openShareScreen("Hi", "Look", "sms", "555", ""));
        assertEquals("Look", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        fromEngine(() -> bridge().openShareScreen("Hi", "Look", "other", "", ""));
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
    }

    @Test
    public void queryFeatureAnswersFromTheDevice() throws Exception {
        boot();
        assertFalse(bridge().QueryFeature("/Root/Features/Email"));
        assertFalse(bridge().QueryFeature("/Root/Features/Accelerometer"));
        assertFalse(bridge().QueryFeature("IsFacebookAppInstalled"));
        assertFalse(bridge().QueryFeature("IsWeChatAppInstalled"));
        assertFalse(bridge().QueryFeature("/Root/Features/BLE"));
        assertFalse(bridge().QueryFeature("NoSuchFeature"));
        android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue(bridge().QueryFeature("IsFacebookAppInstalled"));
        addSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue(bridge().QueryFeature("/Root/Features/Accelerometer"));
        assertTrue(bridge().QueryFeature("ADD_FLAG_KEEP_SCREEN_ON"));
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void contactsAndAlbumArriveAsXml() throws Exception {
        boot();
        MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        contacts.addRow(new Object[] {"7", "Ann Lee"});
        provide(ContactsContract.Contacts.CONTENT_URI, contacts);
        MatrixCursor names = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME});
        names.addRow(new Object[] {"Ann", "Lee"});
        provide(ContactsContract.Data.CONTENT_URI, names);
        MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
        phones.addRow(new Object[] {"555-1", 2});
        provide(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones);
        MatrixCursor mails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE});
        mails.addRow(new Object[] {"ann@x.com", 2});
        provide(ContactsContract.CommonDataKinds.Email.CONTENT_URI, mails);
        MatrixCursor album = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        album.addRow(new Object[] {1, "/sdcard/DCIM/1.jpg"});
        provide(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album);

        // Both lists are built off the test thread, so the test waits for the album callback. Each
        // callback's first argument is the request id the engine passed, as a long.
        fromEngine(() -> bridge().StartPopulateContactList(5));
        fromEngine(() -> bridge().StartPopulatePhotoAlbum(6));
        awaitIdling("JNIBridge.nativePhotoAlbumPopulated");
        List<Object> list = call("JNIBridge.nativeContactListPopulated").args;
        assertEquals(5L, list.get(0));
        String xml = (String) list.get(1);
        assertTrue(xml, xml.contains("<FirstName>Ann</FirstName><LastName>Lee</LastName>")
                && xml.contains("<Title>MOBILE</Title><Number>555-1</Number>")
                && xml.contains("<Title>OFFICES</Title><Address>ann@x.com</Address>"));
        String photos = (String) call("JNIBridge.nativePhotoAlbumPopulated").arg(1);
        assertTrue(photos, photos.contains("<Item><ImageUrl>/sdcard/DCIM/1.jpg</ImageUrl></Item>"));
    }

    /**
     * Returns null once the popup is gone, which the tests use to check that it closed.
     */
    private View recordButton(int id) {
        return layout().findViewById(id);
    }

    @Test
    public void voicePopupRecordsAndAnswersOkOrCancel() throws Exception {
        boot();
        fromEngine(() -> bridge().openVoiceRecordPopup());
        recordButton(R.id.tdpkit_recordbutton).performClick();
        recordButton(R.id.tdpkit_recordbutton).performClick();
        recordButton(R.id.tdpkit_doneRecordButton).performClick();
        String path = (String) call("AegisGLView.nativeVoiceRecordPopupOnOk").arg(0);
        assertTrue(path, path.startsWith(TDPKitManager.getInstance().getDocumentPath() + "Audio/"));
        assertNull(recordButton(R.id.tdpkit_recordbutton));

        fromEngine(() -> bridge().openVoiceRecordPopup());
        recordButton(R.id.tdpkit_recordbutton).performClick();
        recordButton(R.id.tdpkit_cancelRecordButton).performClick();
        call("AegisGLView.nativeVoiceRecordPopupOnCancel");

        fromEngine(() -> bridge().openVoiceRecordPopup());
        fromEngine(() -> bridge().closeVoiceRecordPopup());
        assertNull(recordButton(R.id.tdpkit_recordbutton));
        assertEquals(1, calls("AegisGLView.nativeVoiceRecordPopupOnOk").size());
    }

    @Test
    public void dialAndToast() throws Exception {
        boot();
        fromEngine(() -> assertTrue(bridge().DialPhoneNum("5551234")));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        fromEngine(() -> bridge().ToastMakeText("Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
