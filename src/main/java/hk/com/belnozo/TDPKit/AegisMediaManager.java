/*
 * Manages native Android overlays drawn above a GL view, such as image buttons, web views, video
 * players, music players and sensors, and sends their user events back to that GL view. Each
 * create call builds a view or player, adds any view to the RelativeLayout taken from
 * TDPKitManager's view, and stores the entry in a map keyed by a numeric handle. Later move, show,
 * play, query and destroy calls look that handle up and return early, or return a default, when it
 * is absent. Handles come from a synchronized counter for external images and music players, while
 * browsers, video players and sensors use the id the caller passes in. Click, touch, playback and
 * URL callbacks find their entry by scanning a map for the matching view, then post an event or
 * authorize message to the GL view. Picker, camera, scanner and share requests launch other
 * activities, whose results come back through the request codes held on TDPKitHelper.
 */
package hk.com.belnozo.TDPKit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import hk.com.belnozo.TDPKit.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * - create/destroy external image buttons
 * - playing music
 * - playing video
 */
@SuppressLint("SetJavaScriptEnabled")
public class AegisMediaManager {
    // size for back button
    public static final int back_button_width = 200;
    /**
     * Pixel size of the Back button placed at the top-left corner over a full-screen video player.
     * The full-screen browser's close button does not use these values and has its own fixed size
     * of 60 by 60.
     */
    public static final int back_button_height = 100;
    private static final String TAG = "TDPKit_AegisMediaManager"; // 日志

    // for AUTO IDs
    private long autoIncHandleId = 0;

    /**
     * Holds a value only between StartCapturePhotoSession and StopCapturePhotoSession. While it is
     * null, OpenPhotoPicker with is_open set to true does nothing.
     */
    private AegisCameraAutoTake cameraAutoTake; // for auto camera

    /**
     * Locks on this manager so that two threads can never get the same handle. The first call
     * returns 1, so 0 is never a generated handle. External images and music players draw from
     * this one sequence, while browsers, video players and sensors are keyed by ids the caller
     * chooses. Keys in different maps can therefore be equal without referring to the same object.
     */
    public long getNewHandleId() {
        synchronized (this) {
            autoIncHandleId++;
            return autoIncHandleId;
        }
    }

    // for ExternalImage
    // for media (image/video/music)
    private Map<Long, CustomWebView> mWebViewMap = new HashMap<Long, CustomWebView>();
    /**
     * Each video entry is keyed by the handle that createVideoPlayer receives. createVideoPlayer
     * fills exactly one of the entry's videoView and exoPlayer fields, so every method here
     * branches on which of the two is non-null.
     */
    private Map<Long, CustomVideoView> mVideoViewMap = new HashMap<Long, CustomVideoView>();
    /**
     * There is one keyboard and one voice recorder for the whole manager. Their open and close
     * calls do not take a handle, and openKeyboard ignores the nId it is given.
     */
    private AegisKeyboardView mKeyboardView = new AegisKeyboardView(); // 键盘
    private AegisAudioRecorder mAudioRecorderView = new AegisAudioRecorder(); // 录音
    /**
     * Music players are keyed by handles from getNewHandleId. An entry stays in this map until
     * destroyMusicPlayer stops and releases the player.
     */
    private Map<Long, AegisMusicPlayer> mMusicPlayerMap = new HashMap<Long, AegisMusicPlayer>();
    /**
     * External image buttons are keyed by the handle that CreateExternalImage returns. The click
     * and touch listeners scan this map to turn a clicked view back into its entry.
     */
    private Map<Long, CustomExternalImageView> mExternalImageMap = new HashMap<Long, CustomExternalImageView>();
    /**
     * Sensors are keyed by the id passed to CreateSensor. StartSensor and StopSensor return false
     * when the id is absent from this map.
     */
    private Map<Long, AegisSensor> mSensorMap = new HashMap<Long, AegisSensor>();

    /**
     * Create an image button. Please note that the mode (toggle or one shot) is currently unused.
     * <p/>
     * 创建外部图片按钮
     */
    public long CreateExternalImage(int x, int y, int w, int h, int bButtonMode, String strViewId, String strWidgetId,
                                    String strImgNormal, String strImgMouseHover, String strImgMouseClick,
                                    String strImgPressDown, String strImgPressDownMouseHover, String strImgPressDownMouseClick,
                                    String strImgDisable) {
        // Logs every argument before the button is built. All image path arguments must be
        // non-null, because the code below and the touch listener call length() on them.
        AegisLog.d(TAG, "++++CreateExternalImage++++");
        AegisLog.d(TAG, "x : " + x);
        AegisLog.d(TAG, "y : " + y);
        AegisLog.d(TAG, "w : " + w);
        AegisLog.d(TAG, "h : " + h);
        AegisLog.d(TAG, "bButtonMode : " + bButtonMode);
        AegisLog.d(TAG, "strViewId : " + strViewId);
        AegisLog.d(TAG, "strWidgetId : " + strWidgetId);
        AegisLog.d(TAG, "strImgNormal : " + strImgNormal);
        AegisLog.d(TAG, "strImgMouseHover : " + strImgMouseHover);
        AegisLog.d(TAG, "strImgMouseClick : " + strImgMouseClick);
        AegisLog.d(TAG, "strImgPressDown : " + strImgPressDown);
        AegisLog.d(TAG, "strImgPressDownMouseHover : " + strImgPressDownMouseHover);
        AegisLog.d(TAG, "strImgPressDownMouseClick : " + strImgPressDownMouseClick);
        AegisLog.d(TAG, "strImgDisable : " + strImgDisable);

        // Create a new Id
        long NewId = getNewHandleId();

        // Below is where the view is made and then added into the dictionary
        CustomExternalImageView newCustomExternalImageView = new CustomExternalImageView();
        // The button is created with the activity as its context and is added to the shared layout
        // further down. Android requires that change to the view hierarchy to happen on the main
        // thread, so this method must be called there.
        ImageButton ibtn = new ImageButton(TDPKitHelper.getActivity());
        newCustomExternalImageView.imageButton = ibtn;

        // The two ids are stored so the click listener can report which view and widget were
        // pressed. The image paths are stored so the touch listener and DisableExternalImage can
        // swap backgrounds later.
        newCustomExternalImageView.viewId = strViewId;
        newCustomExternalImageView.widgetId = strWidgetId;
        newCustomExternalImageView.strImgNormal = strImgNormal;
        newCustomExternalImageView.strImgMouseHover = strImgMouseHover;
        newCustomExternalImageView.strImgMouseClick = strImgMouseClick;
        newCustomExternalImageView.strImgPressDown = strImgPressDown;
        newCustomExternalImageView.strImgPressDownMouseHover = strImgPressDownMouseHover;
        newCustomExternalImageView.strImgPressDownMouseClick = strImgPressDownMouseClick;
        newCustomExternalImageView.strImgDisable = strImgDisable;

        // An empty path skips loading and keeps the ImageButton's default background. A path that
        // does not decode gives a null Drawable and also leaves the background unchanged.
        if (strImgNormal.length() > 0) {
            Drawable d = Drawable.createFromPath(strImgNormal);
            if (d != null)
                ibtn.setBackgroundDrawable(d);
        }

        // Set up the listeners for on click events
        ibtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View cv) {
                // Finds the entry by comparing each stored button with the clicked view by
                // identity, which scans every external image. If no entry matches, for example
                // after DestroyExternalImage has removed it, nothing is forwarded to the GL view.
                Iterator it = mExternalImageMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    CustomExternalImageView src = (CustomExternalImageView) pairs.getValue();
                    if (src.imageButton == cv) {
                        AegisLog.d(TAG, "image button clicked : " + src);
                        // Fire an event letting the opengl view know
                        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardOnExternalImageClick(src.viewId, src.widgetId);
                        break;
                    }
                }
            }
        });

        // Set up the listeners for on touch events
        ibtn.setOnTouchListener(new Button.OnTouchListener() {
            @Override
            public boolean onTouch(View cv, MotionEvent me) {
                // Swaps the background by touch action. ACTION_DOWN shows the mouse-click image,
                // and ACTION_UP or ACTION_CANCEL restores the normal image. Moves and all other
                // actions leave the background unchanged, and an empty or undecodable path also
                // leaves it unchanged.
                Iterator it = mExternalImageMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    CustomExternalImageView src = (CustomExternalImageView) pairs.getValue();
                    if (src.imageButton == cv) {
                        AegisLog.d(TAG, "image button touch listener : " + src);
                        if (me.getAction() == MotionEvent.ACTION_DOWN) {
                            if (src.strImgMouseClick.length() > 0) {
                                Drawable d = Drawable.createFromPath(src.strImgMouseClick);
                                if (d != null)
                                    cv.setBackgroundDrawable(d);
                            }
                        } else if ((me.getAction() == MotionEvent.ACTION_UP) || (me.getAction() == MotionEvent.ACTION_CANCEL)) {
                            if (src.strImgNormal.length() > 0) {
                                Drawable d = Drawable.createFromPath(src.strImgNormal);
                                if (d != null)
                                    cv.setBackgroundDrawable(d);
                            }
                        }
                        break;
                    }
                }
                return false; // Allow the on click event to proceed to the onClick method
            }
        });

        // Set up the layout params
        RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(w, h);
        // Put the image button into the right position
        paramsBtn.leftMargin = x;
        // The margins place the button's top-left corner at (x, y) inside the RelativeLayout. For
        // example, x=40, y=100, w=120, h=60 gives a 120 by 60 button whose left edge is 40 px from
        // the layout's left edge and whose top edge is 100 px down.
        paramsBtn.topMargin = y;
        AegisLog.d(TAG, "paramsBtn.leftMargin: " + paramsBtn.leftMargin + " paramsBtn.topMargin : " + paramsBtn.topMargin + " w : " + w + " h : " + h);

        // Activate it
        TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(ibtn, paramsBtn);
        // Add this to the dictionary
        mExternalImageMap.put(NewId, newCustomExternalImageView);
        // The returned handle is the key that MoveExternalImage, ShowExternalImage,
        // DisableExternalImage and DestroyExternalImage expect. Callers must keep it.
        return NewId;
    }

    /**
     * The handle comes from the caller, not from the counter. If a sensor already exists under the
     * same id, this entry overwrites it in the map, and Stop is not called on the earlier sensor
     * here.
     */
    long CreateSensor(long NewId, String strSensorType) {
        AegisSensor sensor = new AegisSensor(strSensorType);
        mSensorMap.put(NewId, sensor);
        return NewId;
    }

    /**
     * Removes the button from the layout before dropping the map entry. After that, clicks on the
     * button can no longer find an entry. Unknown handles return at once, so destroying the same
     * handle twice has no further effect.
     */
    public void DestroyExternalImage(long nId) {
        AegisLog.d(TAG, "DestroyExternalImage : " + nId);
        CustomExternalImageView src = mExternalImageMap.get(nId);
        if (src == null) return;

        if (src.imageButton != null)
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.imageButton);

        mExternalImageMap.remove(nId);
    }

    /**
     * Only forgets the handle and never calls Stop on the sensor. StopSensor is the call that
     * halts a sensor, and it has to come before this one while the entry can still be found.
     */
    void DestroySensor(long nId) {
        AegisSensor sensor = mSensorMap.get(nId);
        if (sensor == null) return;
        mSensorMap.remove(nId);
    }

    /**
     * 禁用外部图片
     */
    public void DisableExternalImage(long nId, int bDisable) {
        // bDisable is an int flag, and only the value 1 disables the button. Any other value, such
        // as 0 or 2, enables it and restores the normal image. A disabled button stops delivering
        // clicks and touches to its listeners. Its background switches to strImgDisable when that
        // path is non-empty and decodes.
        AegisLog.d(TAG, "DisableExternalImage : " + bDisable);
        CustomExternalImageView src = mExternalImageMap.get(nId);
        if (src == null) return;

        if (src.imageButton != null) {
            src.imageButton.setEnabled(bDisable != 1);
            if (bDisable == 1) {
                if (src.strImgDisable.length() > 0) {
                    Drawable d = Drawable.createFromPath(src.strImgDisable);
                    if (d != null)
                        src.imageButton.setBackgroundDrawable(d);
                }
            } else {
                if (src.strImgNormal.length() > 0) {
                    Drawable d = Drawable.createFromPath(src.strImgNormal);
                    if (d != null)
                        src.imageButton.setBackgroundDrawable(d);
                }
            }
        }

    }

    /**
     * 获取播放时间
     */
    Integer GetPlayTime(long handle) {
        // Scans the video map for the entry whose key equals handle; the Long key is unboxed, so
        // this compares values, not objects. The result is in whole seconds with the fraction
        // dropped. The result is 0 when the handle is absent, when a VideoView entry has no
        // MediaController, or when the entry holds neither player.
        int playTime = 0;
        Iterator it = mVideoViewMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, CustomVideoView> entity = (Map.Entry) it.next();
            if (entity.getKey() != handle) continue;

            CustomVideoView src = entity.getValue();
            if (src == null) continue;

            if (src.videoView != null) {
                if (src.mediaController == null) continue;

                // Converts milliseconds to whole seconds by integer division. For example, a
                // position of 65,900 ms becomes 65.
                playTime = src.videoView.getCurrentPosition() / 1000;
            } else if (src.exoPlayer != null) {
                // The cast to int is applied to the playback time before the division by 1000,
                // because a cast binds tighter than division.
                playTime = (int) src.exoPlayer.getPlaybackTime() / 1000;
            }
        }

        // The value comes from the player with the given handle, the one that raised the event.
        return playTime;
    }

    /**
     * 移动某个View到某个位置
     */
    public void MoveExternalImage(long nId, int x, int y, int w, int h) {
        // Reuses the RelativeLayout params that CreateExternalImage set and overwrites the margins
        // and size; setLayoutParams then requests a new layout. Unlike moveVideoPlayer, a width or
        // height of 0 is applied as given, which leaves a zero-sized button.
        CustomExternalImageView src = mExternalImageMap.get(nId);
        if (src == null) return;

        AegisLog.d(TAG, "MoveExternalImage : " + src.widgetId + " : x: " + x + " y : " + y + " w : " + w + " h : " + h);

        if (src.imageButton != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) src.imageButton.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            params.width = w;
            params.height = h;
            src.imageButton.setLayoutParams(params);
        }

    }

    /**
     * 打开保存响应
     * @param is_open  是否使用自动拍摄功能
     * @param type 资源类型
     * @param bImagePickerEnableCrop 是否允许图片裁剪
     */
    public void OpenPhotoPicker(final String type, boolean is_open, boolean bImagePickerEnableCrop) {
        // Stores the crop flag on TDPKitHelper before any branch runs, so it is set even when the
        // auto-take path does nothing. The chooser dialog below reads this stored flag back when
        // it calls this method again.
        TDPKitHelper.bImagePickerEnableCrop = bImagePickerEnableCrop;
        // When is_open is true, type is ignored and the photo is taken through the auto-take
        // session. That happens only if StartCapturePhotoSession created the session earlier.
        if (is_open) {
            // take photo automatically without user intervention
            if (cameraAutoTake != null) {
                cameraAutoTake.takePhoto();
            }
        } else {
            // Each single type starts one activity with its own request code, so the result
            // handler can tell the kinds apart. The three picker types all open
            // PhotoPickerActivity and pass the type as the "type" extra. type must be non-null on
            // this path.
            if (type.equals("photo")) {
                Intent intent = new Intent(TDPKitHelper.getActivity(), PhotoPickerActivity.class);
                intent.putExtra("type", "photo");
                TDPKitHelper.getActivity().startActivityForResult(intent, TDPKitHelper.ACTION_SELECT_PHOTO);
            } else if (type.equals("video")) {
                Intent intent = new Intent(TDPKitHelper.getActivity(), PhotoPickerActivity.class);
                intent.putExtra("type", "video");
                TDPKitHelper.getActivity().startActivityForResult(intent, TDPKitHelper.ACTION_SELECT_VIDEO);
            } else if (type.equals("photoAndVideo")) {
                Intent intent = new Intent(TDPKitHelper.getActivity(), PhotoPickerActivity.class);
                intent.putExtra("type", "photoAndVideo");
                TDPKitHelper.getActivity().startActivityForResult(intent, TDPKitHelper.ACTION_SELECT_PHOTOANDVIDEO);
            } else if (type.equals("camera")) {
                // The camera app writes the image to a new UUID-named .jpg in the external cache
                // path. The file is deleted first, and its Uri is kept in
                // TDPKitHelper.takePhotoPath so the result handler can find the output. The path
                // is joined by plain concatenation, so getExternalCachePath has to end with a
                // separator.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String filename = UUID.randomUUID().toString() + ".jpg";
                File file = new File(TDPKitManager.getInstance().getExternalCachePath() + filename);
                file.delete();
                TDPKitHelper.takePhotoPath = Uri.fromFile(file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, TDPKitHelper.takePhotoPath);
                TDPKitHelper.getActivity().startActivityForResult(takePictureIntent, TDPKitHelper.ACTION_TAKE_PHOTO);
            } else if (type.equals("videoCamera")) {
                // No EXTRA_OUTPUT is given here, so the capturing app decides where the recorded
                // video is saved.
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                TDPKitHelper.getActivity().startActivityForResult(videoIntent, TDPKitHelper.ACTION_RECORD_VIDEO);
            } else {
                // Any other type is read as a list separated by '|', such as "photo|camera", and
                // is shown as a chooser dialog. Splitting "|" gives an empty array, so the method
                // returns without showing a dialog.
                String[] typeArray = type.split("\\|");
                if (typeArray.length <= 0)
                    return;
                List<String> typeList = new ArrayList<String>();

                // Adds one localized label for each known name and skips unknown names, so the
                // label array can be shorter than typeArray.
                for (int i = 0; i < typeArray.length; i++) {
                    if (typeArray[i].equals("photo"))
                        typeList.add(TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_photopicker_photo));
                    else if (typeArray[i].equals("video"))
                        typeList.add(TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_photopicker_video));
                    else if (typeArray[i].equals("photoAndVideo"))
                        typeList.add(TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_photopicker_photoAndVideo));
                    else if (typeArray[i].equals("camera"))
                        typeList.add(TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_photopicker_camera));
                    else if (typeArray[i].equals("videoCamera"))
                        typeList.add(TDPKitHelper.getActivity().getResources().getString(R.string.tdpkit_photopicker_videoCamera));
                }
                // typeStrArray holds the dialog labels in the same order as the known names in
                // typeArray.
                String[] typeStrArray = typeList.toArray(new String[typeList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(TDPKitHelper.getActivity());
                builder.setTitle(R.string.tdpkit_photopicker_please_select);
                builder.setItems(typeStrArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen row index is applied to typeArray, not to the label list.
                        // Rows and types therefore line up only when every part of type is one of
                        // the five known names. For example, with "photo|camera", row 1 opens
                        // "camera" through a recursive call with is_open set to false.
                        String btnChoice = typeArray[which];
                        OpenPhotoPicker(btnChoice, false, TDPKitHelper.bImagePickerEnableCrop);
                    }
                });

                AlertDialog dialog = builder.create();
                // Cancelling the dialog with Back or an outside touch tells the GL view that
                // picking finished with an empty result. Choosing a row closes the dialog without
                // calling this listener.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardPhotoPickerDone("");
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 打开二维码扫描
     */
    public void OpenQRCodeScanner() {
        //zxing based barcode + qr code scanning
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // The scan intent is pinned to a CaptureActivity class inside this app's own package, so
        // the system does not choose the scanner app. The result arrives under
        // ACTION_QRCODE_SCANNER.
        intent.setClassName(TDPKitHelper.getActivity(), "com.google.zxing.client.android.CaptureActivity");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        TDPKitHelper.getActivity().startActivityForResult(intent, TDPKitHelper.ACTION_QRCODE_SCANNER);
    }

    /**
     * 显示外部图片按钮
     * @param nId 按钮id
     * @param bShow 是否显示
     */
    public void ShowExternalImage(long nId, int bShow) {
        // Only the value 1 shows the button. Any other value makes it INVISIBLE, which hides it
        // but keeps its space in the layout.
        AegisLog.d(TAG, "ShowExternalImage : " + bShow);
        CustomExternalImageView src = mExternalImageMap.get(nId);
        if (src == null) return;
        if (src.imageButton != null)
            src.imageButton.setVisibility((bShow == 1) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 启动摄像头自动截图会话
     * For auto take photo
     */
    public void StartCapturePhotoSession() {
        // Can be called more than once: while a session exists, later calls neither create a new
        // camera helper nor initialize the camera again.
        if (cameraAutoTake == null) {
            cameraAutoTake = new AegisCameraAutoTake();
            cameraAutoTake.initializeCamera();
        }
    }

    /**
     * 启动传感器
     */
    boolean StartSensor(long nId, int nUpdateRate, long nBufferLatency, long nSendReportLatency, long nExpiryTime) {
        // Passes the rate and latency values to the sensor unchanged. The boolean result lets the
        // caller tell an unknown id apart from a sensor that was started.
        AegisSensor sensor = mSensorMap.get(nId);
        if (sensor == null) return false;
        sensor.Start(nUpdateRate, nBufferLatency, nSendReportLatency, nExpiryTime);
        return true;
    }

    /**
     * 停止自动拍照
     * For auto take photo
     */
    public void StopCapturePhotoSession() {
        // Cleans up the camera before clearing the field, so the next StartCapturePhotoSession
        // builds and initializes a fresh session.
        if (cameraAutoTake != null) {
            cameraAutoTake.cleanUp();
            cameraAutoTake = null;
        }
    }

    /**
     * 关闭传感器
     */
    boolean StopSensor(long nId) {
        // The sensor stays in the map after Stop, so StartSensor can run it again under the same
        // id until DestroySensor is called.
        AegisSensor sensor = mSensorMap.get(nId);
        if (sensor == null) return false;
        sensor.Stop();
        return true;
    }

    public void closeKeyboard() {
        mKeyboardView.closeKeyboard();
    }

    public void closeVoiceRecordPopup() {
        mAudioRecorderView.closeVoiceRecordPopup();
    }

    /**
     * Class extension for webclient.
     */
    @SuppressWarnings("deprecation")
    public class GeoWebChromeClient extends WebChromeClient {
        /**
         * Grants every origin's geolocation request at once, with no prompt. The last argument,
         * false, means the grant is not kept, so each new request comes back through this method
         * and is granted again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            //allow permissions
            callback.invoke(origin, true, false);
        }
    }

    /**
     * 创建浏览器
     */
    public long createBrowser(final long nId, String strUrl, int x, int y, int w, int h, int nServiceType, boolean enableJsBridge) {
        // nId is used as given and is also captured by the close button's listener. A browser
        // created again under the same nId replaces the earlier map entry.
        AegisLog.d(TAG, "-----createBrowser is called-----");

        boolean bFullScreen = false;

        RelativeLayout.LayoutParams params = null;
        // A zero width or height means full screen: MATCH_PARENT in both directions, x and y are
        // ignored, and a close button is added below.
        if ((w == 0) || (h == 0)) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bFullScreen = true;
        } else {
            params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
        }

        CustomWebView newCustomWebView = new CustomWebView();
        newCustomWebView.webView = new WebView(TDPKitHelper.getActivity());
        newCustomWebView.servicetype = nServiceType;

        // clearCache(true) also clears the disk files. The WebView cache is shared by the whole
        // application, so this empties it for every WebView already open.
        newCustomWebView.webView.clearCache(true);
        WebSettings webSettings = newCustomWebView.webView.getSettings();

        // Java Script Enabled
        webSettings.setJavaScriptEnabled(true);

        //Geolocation
        webSettings.setGeolocationEnabled(true);
        // JavaScript, geolocation and DOM storage are switched on before the page loads, so the
        // first page already has localStorage and script support.
        webSettings.setDomStorageEnabled(true);


        // Service types 0 to 4 get AuthorizeWebViewClient, which watches redirects for an
        // authorization result. Any other value, such as -1 or 7, gets the JS bridge client. Only
        // that second kind has webViewClient set, and sendJSCommand needs it.
        if (nServiceType != 0 && nServiceType != 1 && nServiceType != 2 && nServiceType != 3 && nServiceType != 4) {
            newCustomWebView.webViewClient = new MyWebViewClient(newCustomWebView.webView);
            newCustomWebView.webViewClient.enableLogging();
            newCustomWebView.webViewClient.setEnableJsBridge(enableJsBridge);
            newCustomWebView.webView.setWebViewClient(newCustomWebView.webViewClient);
        } else {
            newCustomWebView.webView.setWebViewClient(new AuthorizeWebViewClient());
        }

        // Loading starts before the view is attached. The view is then added with either the
        // full-screen params or the positioned params chosen above.
        newCustomWebView.webView.loadUrl(strUrl);
        TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newCustomWebView.webView, params);

        // A full-screen browser gets a 60 by 60 "X" button at the top-left corner. It is added
        // after the web view, so it sits later in the child order and is drawn above it.
        if (bFullScreen == true) {
            // full screen, show back button
            newCustomWebView.btnBack = new Button(TDPKitHelper.getActivity());
            newCustomWebView.btnBack.setText("X");
            newCustomWebView.btnBack.setTextSize(10);

            newCustomWebView.btnBack.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(60, 60);

            paramsBack.leftMargin = 0;
            paramsBack.topMargin = 0;
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newCustomWebView.btnBack, paramsBack);

            newCustomWebView.btnBack.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View cv) {
                    // Uses -1 to mean that no entry was found. Any stored service type other than
                    // -1 sends an authorize cancel message, even non-authorize types such as 5. A
                    // stored -1, or a missing entry, posts a BackEvent of type 2 with the captured
                    // nId instead.
                    int nServiceType = -1;
                    Iterator it = mWebViewMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        CustomWebView src = (CustomWebView) pairs.getValue();
                        if (src.btnBack == cv) {
                            AegisLog.d(TAG, "servicetype : " + src.servicetype);
                            nServiceType = src.servicetype;
                            break;
                        }
                    }
                    // cancel event
                    if (nServiceType != -1) {
                        AuthorizeMessage am = new AuthorizeMessage();
                        am.type = "authorize";
                        am.message = "cancel";
                        am.result = "";
                        am.servicetype = nServiceType;
                        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardAuthorizeMessage(am);
                    } else {
                        AegisBrowserEvent ev = new AegisBrowserEvent();
                        ev.type = 2;
                        ev.eventName = "BackEvent";
                        ev.handle = nId;
                        TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(ev);
                    }

                    // Runs after the cancel or back event has been forwarded. destroyBrowser
                    // removes both the web view and this button, and it does nothing if the entry
                    // is already gone.
                    destroyBrowser(nId);
                }
            });
        }

        // The entry is stored only after the views are in the layout. destroyBrowser and the
        // authorize client can find this browser only after this put.
        mWebViewMap.put(nId, newCustomWebView);
        return nId;
    }

    /**
     * 创建音乐播放器
     */
    public long createMusicPlayer(String strUrl, String strHeaderInfo) {
        // Music handles come from the shared counter, unlike the ids of browsers and video
        // players, which the caller passes in.
        long newId = getNewHandleId();

        // headers
        AegisLog.d(TAG, strHeaderInfo);
        // strHeaderInfo is a flat list of names and values separated by '|'. For example,
        // "A|1|B|2" gives {A=1, B=2}. Setting i = j and the loop's own i++ move forward two items
        // per pair. A trailing name with no value, as in "A|1|B", is dropped, and an empty string
        // gives no headers.
        String[] infoParts = strHeaderInfo.split("\\|");
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 0; i < infoParts.length; i++) {
            int j = i + 1;
            if (j < infoParts.length) {
                AegisLog.d(TAG, infoParts[i]);
                AegisLog.d(TAG, infoParts[j]);
                headers.put(infoParts[i], infoParts[j]);
                i = j;
            }
        }

        // The player is put in the map before its source is set, so the handle is valid even if
        // loading fails below.
        AegisMusicPlayer mp = new AegisMusicPlayer(newId);
        mMusicPlayerMap.put(newId, mp); //put into dict

        // Any exception from parsing the URL, setting the source or preparing is only printed. The
        // method still goes on to start the player and returns the handle.
        try {
            Uri musicUri = Uri.parse(strUrl);
            mp.setDataSource(TDPKitHelper.getActivity(), musicUri, headers);
            mp.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts playback right after preparing, so a new music player begins playing with no
        // separate play call.
        if (!mp.isPlaying()) {
            mp.start();
        }
        return newId;
    }

    /**
     * 创建视频播放器
     */
    public long createVideoPlayer(long nId, String strPlayerType, String strStreamType, String strUrl, int x, int y, int w, int h) {
        // A width or height of 0 selects a full-screen player. The caller's nId becomes the map
        // key and is also passed to the play and pause listener as the event handle.
        AegisLog.d(TAG, "createVideoPlayer==>playerType:(" + strPlayerType + ") streamType:(" + strStreamType + ") url:(" + strUrl + ")");
        AegisLog.d(TAG, "createVideoPlayer==>x,y,w,h:(" + x + "," + y + "," + w + "," + h + ")");

        boolean bFullScreen = false;

        RelativeLayout.LayoutParams params = null;
        // Full-screen players fill the parent and are centered in it. Sized players take the given
        // size at margins (x, y).
        if ((w == 0) || (h == 0)) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bFullScreen = true;
        } else {
            params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
        }

        // check which player to be used
        boolean bUseVideoView = true;
        // ExoPlayer is used only on SDK 16 or later and only when strPlayerType is exactly
        // "ExoPlayer", with case counted. Any other value, including null, uses the VideoView.
        if (Build.VERSION.SDK_INT >= 16 && strPlayerType != null && strPlayerType.equals("ExoPlayer")) {
            bUseVideoView = false;
        }

        CustomVideoView newVideoPlayer = new CustomVideoView();
        if (bUseVideoView == true) {
            Log.d(TAG, "use VideoView");
            newVideoPlayer.videoView = new AegisVideoView(TDPKitHelper.getActivity());

            // This branch always attaches a MediaController. GetPlayTime, onPause and onResume
            // skip any VideoView entry that lacks one.
            newVideoPlayer.mediaController = new MediaController(newVideoPlayer.videoView.getContext());
            newVideoPlayer.videoView.setMediaController(newVideoPlayer.mediaController);
            // Puts the video surface above the window's own drawing.
            newVideoPlayer.videoView.setZOrderOnTop(true);

            // On the VideoView path strUrl must be non-null. A value starting with "/" is treated
            // as a local file path, and anything else is parsed as a URI. An empty string sets no
            // source.
            if (!strUrl.isEmpty()) {
                if (strUrl.startsWith("/"))
                    newVideoPlayer.videoView.setVideoPath(strUrl);
                else {
                    Uri vidUri = Uri.parse(strUrl);
                    newVideoPlayer.videoView.setVideoURI(vidUri);
                }
            }

            // Each event has type 4. Play, pause and resume carry the current time in whole
            // seconds from GetPlayTime. Any event raised before the map put at the end of this
            // method finds no entry and reports 0. onStop carries the time string that the view
            // supplies.
            newVideoPlayer.videoView.setPlayPauseListener(new AegisVideoView.PlayPauseListener() {

                @Override
                public void onPlay(final long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnPlay";
                    event.handle = handle;
                    event.eventData = Integer.toString(GetPlayTime(handle));
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onPause(final long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnPause";
                    event.handle = handle;
                    event.eventData = Integer.toString(GetPlayTime(handle));
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onResume(final long handle) {
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnResume";
                    event.handle = handle;
                    event.eventData = Integer.toString(GetPlayTime(handle));
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onStop(final long handle, final String strPlayTime) {
                    AegisLog.d(TAG, "ViewVideo::onStop");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnStop";
                    event.handle = handle;
                    event.eventData = strPlayTime;
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }
            }, nId);

            // A full-screen VideoView is added directly to the shared layout. A sized one is
            // wrapped in a FrameLayout that takes the position and size, while the video fills it
            // and is centered inside it.
            if (bFullScreen == true) {
                newVideoPlayer.frameLayout = null;
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.videoView, params);
            } else {
                newVideoPlayer.videoView.setOrgDimension(w, h);

                // When the wrapper frame is non-null, moveVideoPlayer, setVideoPlayerVisibility
                // and destroyVideoPlayer act on the frame rather than on the video view.
                newVideoPlayer.frameLayout = new FrameLayout(TDPKitHelper.getActivity());
                FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                newVideoPlayer.frameLayout.setLayoutParams(parentParams);

                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                childParams.gravity = Gravity.CENTER;
                newVideoPlayer.videoView.setLayoutParams(childParams);

                newVideoPlayer.frameLayout.addView(newVideoPlayer.videoView);
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.frameLayout, params);
            }

            // Playback starts as soon as the view is attached.
            newVideoPlayer.videoView.start();
            // The full-screen Back button is 200 by 100 at the top-left corner, added after the
            // video. Tapping it destroys this handle's player without posting an event.
            if (bFullScreen) {
                newVideoPlayer.fullscreen = true;

                newVideoPlayer.btnBack = new Button(TDPKitHelper.getActivity());
                newVideoPlayer.btnBack.setText("Back");

                RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(back_button_width, back_button_height);
                paramsBack.leftMargin = 0;
                paramsBack.topMargin = 0;
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.btnBack, paramsBack);

                newVideoPlayer.btnBack.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View cv) {
                        destroyVideoPlayer(nId);
                    }
                });
            }
        } else {
            Log.d(TAG, "use ExoPlayer");
            // use ExoPlayer
            newVideoPlayer.exoPlayer = new AegisVideoExoPlayer();

            // If the URL is null or empty, no source is set and play is skipped below. The player
            // then stays idle until setVideoPlayerPlayItem supplies a URL.
            if (strUrl != null && !strUrl.isEmpty()) {
                newVideoPlayer.exoPlayer.setVideoUrl(strUrl, strStreamType);
            }

            // ExoPlayer events post the same type 4 and event names as the VideoView path, but
            // without eventData, so they carry no play time.
            newVideoPlayer.exoPlayer.setPlayPauseListener(new AegisVideoExoPlayer.PlayPauseListener() {
                @Override
                public void onPlay(final long handle) {
                    AegisLog.d(TAG, "exoPlayer::onPlay");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnPlay";
                    event.handle = handle;
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onPause(final long handle) {
                    AegisLog.d(TAG, "exoPlayer::onPause");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnPause";
                    event.handle = handle;
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onResume(final long handle) {
                    AegisLog.d(TAG, "exoPlayer::onResume");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnResume";
                    event.handle = handle;
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }

                @Override
                public void onStop(final long handle) {
                    AegisLog.d(TAG, "exoPlayer::onStop");
                    AegisVideoPlayerEvent event = new AegisVideoPlayerEvent();
                    event.type = 4;
                    event.eventName = "OnStop";
                    event.handle = handle;
                    TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
                }
            }, nId);

            // The ExoPlayer wrapper's own mFrameLayout is the view that gets placed, either
            // directly when full screen or inside a centered outer frame.
            if (bFullScreen == true) {
                newVideoPlayer.frameLayout = null;
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.exoPlayer.mFrameLayout, params);
            } else {
                newVideoPlayer.frameLayout = new FrameLayout(TDPKitHelper.getActivity());
                FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                newVideoPlayer.frameLayout.setLayoutParams(parentParams);

                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                childParams.gravity = Gravity.CENTER;
                newVideoPlayer.exoPlayer.mFrameLayout.setLayoutParams(childParams);

                newVideoPlayer.frameLayout.addView(newVideoPlayer.exoPlayer.mFrameLayout);
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.frameLayout, params);
            }

            if (strUrl != null && !strUrl.isEmpty()) {
                newVideoPlayer.exoPlayer.play();
            }

            if (bFullScreen == true) {
                newVideoPlayer.fullscreen = true;

                // create close button
                newVideoPlayer.btnBack = new Button(TDPKitHelper.getActivity());
                newVideoPlayer.btnBack.setText("Back");

                RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(back_button_width, back_button_height);
                paramsBack.leftMargin = 0;
                paramsBack.topMargin = 0;
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().addView(newVideoPlayer.btnBack, paramsBack);

                newVideoPlayer.btnBack.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View cv) {
                        destroyVideoPlayer(nId);
                    }
                });
            }
        }

        // Stored last, after all views are attached. An earlier entry under the same nId is
        // replaced in the map, and later calls reach only this new one.
        mVideoViewMap.put(nId, newVideoPlayer);

        Log.i(TAG, "createVideoPlayer==>done");

        return nId;
    }

    /**
     * 销毁浏览器
     */
    public void destroyBrowser(long nId) {
        // The WebView is taken out of the layout before destroy(), since a WebView should not be
        // destroyed while it is still attached. An unknown handle returns at once.
        AegisLog.d(TAG, "-----destroyBrowser is called-----");
        CustomWebView src = mWebViewMap.get(nId);
        if (src == null) return;
        if (src.webView != null) {
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.webView);
            src.webView.removeAllViews();
            src.webView.destroy();
        }

        // Only full-screen browsers have a close button, so sized browsers skip this removal.
        if (src.btnBack != null)
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.btnBack);

        mWebViewMap.remove(nId); //remove object from dict
        // Only asks the runtime to collect garbage. The map entry is already gone, so this
        // browser's objects are no longer referenced from here.
        System.gc();
    }

    /**
     * Stops, releases and then forgets the player. Later calls with this handle find no entry and
     * return their defaults.
     */
    public void destroyMusicPlayer(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            mp.stop();
            mp.release();
            mMusicPlayerMap.remove(nId); //remove object from dict
        }
    }

    /**
     * 销毁视频播放器
     */
    public void destroyVideoPlayer(final long handle) {
        // The stored entry decides the teardown path. A sized player is stopped, removed from its
        // wrapper frame, and then the frame is removed from the layout. A full-screen player is
        // stopped and its view is removed from the layout directly.
        AegisLog.d(TAG, "destroyVideoPlayer==>handle:(" + handle + ")");

        CustomVideoView src = mVideoViewMap.get(handle);

        if (src == null) return;

        if (src.frameLayout != null) {
            if (src.videoView != null) {
                src.videoView.stopPlayback();
                src.frameLayout.removeView(src.videoView);
            } else if (src.exoPlayer != null) {
                src.exoPlayer.stop();
                src.frameLayout.removeView(src.exoPlayer.mFrameLayout);
            }
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.frameLayout);
        } else {
            if (src.videoView != null) {
                src.videoView.stopPlayback();
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.videoView);
            } else if (src.exoPlayer != null) {
                src.exoPlayer.stop();
                TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.exoPlayer.mFrameLayout);
            }
        }

        // Only full-screen players have a Back button, so sized players skip this removal.
        if (src.btnBack != null)
            TDPKitManager.getInstance().getTDPKitView().getRelativeLayout().removeView(src.btnBack);

        mVideoViewMap.remove(handle); //remove object from dict

        Log.i(TAG, "destroyVideoPlayer==>done");
    }

    /**
     * Converts milliseconds to whole seconds with the fraction dropped. For example, 125,400 ms
     * gives 125. An unknown handle gives 0.
     */
    public int getMusicPlayerCurrentTime(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            return (mp.getCurrentPosition() / 1000);
        }
        return 0;
    }

    /**
     * Uses the same millisecond-to-second truncation as the current time. An unknown handle gives
     * 0.
     */
    public int getMusicPlayerDuration(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            return ((mp.getDuration()) / 1000);
        }
        return 0;
    }

    /**
     * Returns the player's own status code, or 0 for an unknown handle.
     */
    public int getMusicPlayerStatus(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            return mp.getStatus();
        }
        return 0;
    }

    /**
     * Returns 1 when the handle is unknown, not 0.
     */
    public float getMusicPlayerVolume(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            return mp.getVolume();
        }
        return 1;
    }

    public boolean isKeyboardShowing() {
        return mKeyboardView.isKeyboardShowing();
    }

    /**
     * 是否存在邮件客户端
     */
    public boolean isMailClientPresent() {
        // Builds a mailto intent with an empty address and reports true when at least one
        // installed activity can handle it.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        PackageManager m = TDPKitHelper.getActivity().getPackageManager();
        return m.queryIntentActivities(intent, 0).size() != 0;
    }

    /**
     * 移动浏览器
     */
    public void moveBrowser(long nId, int x, int y, int w, int h) {
        // A width or height of 0 is applied as given, unlike moveVideoPlayer. The close button of
        // a full-screen browser is not moved, and its MATCH_PARENT params are replaced by fixed
        // values.
        CustomWebView src = mWebViewMap.get(nId);
        if (src == null) return;

        if (src.webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) src.webView.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            params.width = w;
            params.height = h;
            src.webView.setLayoutParams(params);
        }
    }

    /**
     * 移动视频播放器
     */
    public void moveVideoPlayer(long handle, int x, int y, int w, int h) {
        // Moves the view that was added to the layout: the wrapper frame when there is one,
        // otherwise the VideoView or the ExoPlayer's frame.
        AegisLog.d(TAG, "moveVideoPlayer==>handle:(" + handle + ") x,y,w,h:(" + x + "," + y + "," + w + "," + h + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        if (src.frameLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) src.frameLayout.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;

            // A width or height of 0 keeps the current size and moves only the position. For
            // example, (10, 20, 0, 0) shifts the player to (10, 20) without resizing it.
            if ((w != 0) && (h != 0)) {
                params.width = w;
                params.height = h;
            }
            src.frameLayout.setLayoutParams(params);
        } else {
            if (src.videoView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) src.videoView.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;

                if ((w != 0) && (h != 0)) {
                    params.width = w;
                    params.height = h;
                }
                src.videoView.setLayoutParams(params);
            } else if (src.exoPlayer != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) src.exoPlayer.mFrameLayout.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;

                if ((w != 0) && (h != 0)) {
                    params.width = w;
                    params.height = h;
                }
                src.exoPlayer.mFrameLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 暂停所有视频播放器，并记住 VideoView 的播放位置
     */
    public void onPause() {
        // Pauses every video entry. A VideoView's position in milliseconds is saved in the entry
        // for onResume, and ExoPlayer entries handle their own pause.
        Iterator it = mVideoViewMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, CustomVideoView> entity = (Map.Entry) it.next();

            final CustomVideoView src = entity.getValue();
            if (src == null) continue;

            if (src.videoView != null) {
                if (src.mediaController == null) continue;
                if (src.videoView != null) {
                    src.videoView.pause();
                    src.position = src.videoView.getCurrentPosition();
                }
            } else if (src.exoPlayer != null) {
                src.exoPlayer.onPause();
            }
        }
    }

    /**
     * 恢复所有视频播放器，VideoView 跳回记住的位置
     */
    public void onResume() {
        // For a VideoView, seeks back to the saved position only when it is above 0 and the view
        // reports that it can seek forward. Seeking does not restart playback. The saved position
        // is kept, so a later onResume seeks to the same point unless onPause has updated it.
        Iterator it = mVideoViewMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, CustomVideoView> entity = (Map.Entry) it.next();
            final CustomVideoView src = entity.getValue();
            if (src == null) continue;

            if (src.videoView != null) {
                if (src.mediaController == null) continue;
                if (src.videoView != null && src.position > 0) {
                    if (src.videoView.canSeekForward())
                        src.videoView.seekTo(src.position);
                }
            } else if (src.exoPlayer != null) {
                src.exoPlayer.onResume();
            }
        }
    }

    /**
     * 打开键盘
     */
    public long openKeyboard(long nId, String strHintText, String strDefaultText, String strIconUrl, String strIconFilePath,
                             String strEnterKey, String strKeyboardType, int nMultiline, int nPassword) {
        // Passes all text and option arguments to the shared keyboard. nId is not used, and the
        // method always returns 0.
        mKeyboardView.openKeyboard(strHintText, strDefaultText, strIconUrl, strIconFilePath, strEnterKey, strKeyboardType, nMultiline, nPassword);
        return 0;
    }

    public void openShareScreen(String subject, String shareText, String shareType, String address, String shareCC) {
        // Email splits address on ';' into recipients, so "a@x;b@y" gives two recipients, and an
        // empty address gives none. SMS puts the address and body in extras. Any other shareType
        // sends plain text with ACTION_SEND. shareType and address must be non-null.
        if (shareType.equals("email")) {
            AegisLog.d(TAG, address);

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            if (address.length() > 0) {
                String addrs[] = address.split(";");
                intent.putExtra(Intent.EXTRA_EMAIL, addrs);
            }

            // Wraps the email intent in a chooser titled "Send email...", so the user picks the
            // mail app each time.
            TDPKitHelper.getActivity().startActivity(Intent.createChooser(intent, "Send email..."));

        } else if (shareType.equals("sms")) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            if (address.length() > 0)
                sendIntent.putExtra("address", address);
            sendIntent.putExtra("sms_body", shareText);
            TDPKitHelper.getActivity().startActivity(sendIntent);
        } else {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            TDPKitHelper.getActivity().startActivity(sendIntent);
        }
    }

    public long openVoiceRecordPopup() {
        // Opens the shared voice recorder popup and always returns 0 rather than a handle.
        mAudioRecorderView.openVoiceRecordPopup();
        return 0;
    }

    public void pauseMusicPlayer(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * 暂停视频播放器
     */
    public void pauseVideoPlayer(long handle) {
        AegisLog.d(TAG, "pauseVideoPlayer==>handle:(" + handle + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        if (src.videoView != null) {
            // Logs the VideoView's duration and current position before pausing it.
            AegisLog.d(TAG, "videoview: " + src.videoView.getDuration() + ", " + src.videoView.getCurrentPosition());
            src.videoView.pause();
        } else if (src.exoPlayer != null) {
            AegisLog.d(TAG, "pauseVideoPlayer==>handle:(" + handle + ")");
            src.exoPlayer.pause();
        }
    }

    /**
     * Both play and resume call start on the music player, so the two have the same effect here.
     */
    public void playMusicPlayer(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * 播放视频
     */
    public void playVideoPlayer(long handle) {
        AegisLog.d(TAG, "playVideoPlayer==>handle:(" + handle + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        if (src.videoView != null) {
            // The VideoView is started again from its current source. The ExoPlayer path calls
            // play, which does nothing visible if no URL was ever set.
            src.videoView.start();
        } else if (src.exoPlayer != null) {
            src.exoPlayer.play();
        }
    }

    public void resumeMusicPlayer(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            mp.start();
        }
    }

    public void resumeVideoPlayer(long handle) {
        AegisLog.d(TAG, "resumeVideoPlayer==>handle:(" + handle + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        if (src.videoView != null) {
            // Uses the view's resume call rather than start. Each player type handles resuming on
            // its own.
            src.videoView.resume();
        } else if (src.exoPlayer != null) {
            src.exoPlayer.resume();
        }
    }

    public void seekMusicPlayerToTime(long nId, int nSeconds) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            // Converts seconds to milliseconds in int arithmetic. For example, 90 gives 90,000 ms.
            // Values above 2,147,483 seconds overflow int.
            mp.seekTo(nSeconds * 1000);
        }
    }

    public void sendJSCommand(long nId, final String strCommand) {
        AegisLog.d(TAG, "sendJSCommand : " + strCommand);
        CustomWebView src = mWebViewMap.get(nId);
        if (src == null) return;
        // Works only for browsers created with a service type outside 0 to 4, since only they have
        // a bridge client. The JavaScript reply is sent to TDPKitHelper as a js_command
        // notification with the same map shape as messages that JavaScript starts itself.
        if (src.webView != null && src.webViewClient != null) {
            src.webViewClient.callHandler("sendJSCommand", strCommand, new WVJBWebViewClient.WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    // 回调js发布的通知
                    Map<String, String> commandMap = new HashMap<>();
                    commandMap.put("type", "js_command");
                    commandMap.put("command", data.toString());
                    TDPKitHelper.sendNotification(commandMap);
                }
            });
        }
    }

    public void setBrowserVisibility(long nId, int bVisible) {
        CustomWebView src = mWebViewMap.get(nId);
        if (src == null) return;

        if (src.webView != null) {
            // Hiding uses GONE for the web view, so it takes no layout space, and pauses it with
            // onPause. The value 1 shows the web view and calls onResume.
            src.webView.setVisibility((bVisible == 1) ? View.VISIBLE : View.GONE);
            if (bVisible == 1)
                src.webView.onResume();
            else
                src.webView.onPause();
        }

        // The close button is hidden with INVISIBLE rather than GONE. It follows the same flag as
        // the web view.
        if (src.btnBack != null)
            src.btnBack.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMusicPlayerVolume(long nId, float nVolume) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            // Applies the same volume to the left and right channels.
            mp.setVolume(nVolume, nVolume);
        }
    }

    public void setVideoPlayerPlayItem(long handle, String strUrl, String strHeaderInfo) {
        AegisLog.d(TAG, "setVideoPlayerPlayItem==>handle:(" + handle + ") url:(" + strUrl + ") streamType:(" + strHeaderInfo + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        // On the VideoView path an empty URL changes nothing. Otherwise the source is replaced and
        // playback starts at once.
        if (src.videoView != null) {
            if (!strUrl.isEmpty()) {
                if (strUrl.startsWith("/"))
                    src.videoView.setVideoPath(strUrl);
                else {
                    Uri vidUri = Uri.parse(strUrl);
                    src.videoView.setVideoURI(vidUri);
                }
                src.videoView.start();
            }
        } else if (src.exoPlayer != null) {
            if (strUrl != null && !strUrl.isEmpty()) {
                // strHeaderInfo goes to setVideoUrl in the position where createVideoPlayer passes
                // the stream type.
                src.exoPlayer.setVideoUrl(strUrl, strHeaderInfo);
                src.exoPlayer.play();
            }
        }
    }

    /**
     * 设置视频播放器是否可见
     */
    public void setVideoPlayerVisibility(long handle, int bVisible) {
        AegisLog.d(TAG, "setVideoPlayerVisibility==>handle:(" + handle + ") visibility:(" + bVisible + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        // Sets visibility on both the player view and its wrapper frame when there is one. Only 1
        // shows them, and any other value makes them INVISIBLE.
        if (src.frameLayout != null) {
            if (src.videoView != null) {
                src.videoView.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
            } else if (src.exoPlayer != null) {
                src.exoPlayer.mFrameLayout.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
            }
            src.frameLayout.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (src.videoView != null) {
                src.videoView.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
            } else if (src.exoPlayer != null) {
                src.exoPlayer.mFrameLayout.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // The full-screen Back button follows the same visibility as the player.
        if (src.btnBack != null)
            src.btnBack.setVisibility((bVisible == 1) ? View.VISIBLE : View.INVISIBLE);
    }

    public void stopMusicPlayer(long nId) {
        AegisMusicPlayer mp = mMusicPlayerMap.get(nId);
        if (mp != null) {
            // Stops the music player but keeps its map entry. Only destroyMusicPlayer releases the
            // player.
            mp.stop();
        }
    }

    /**
     * 停止播放某个视频播放器
     */
    public void stopVideoPlayer(long handle) {
        AegisLog.d(TAG, "stopVideoPlayer==>handle:(" + handle + ")");

        CustomVideoView src = mVideoViewMap.get(handle);
        if (src == null) return;

        if (src.videoView != null) {
            // Stops playback but leaves the entry and its views in place. destroyVideoPlayer is
            // the call that removes them.
            src.videoView.stopPlayback();
        } else if (src.exoPlayer != null) {
            src.exoPlayer.stop();
        }
    }

    public void toggleVideoPlayer(long nId, int mode) {
        CustomVideoView src = mVideoViewMap.get(nId);
        if (src == null) return;

        // Only VideoView entries can toggle; ExoPlayer entries ignore the call. mode is passed to
        // the view unchanged.
        if (src.videoView != null) {
            src.videoView.toggleFullScreen(mode);
        }
    }

    /**
     * A bridge client for browsers whose service type is outside 0 to 4. Messages from JavaScript
     * sent without a handler name, and messages sent to "sendNativeCommand", are both sent to
     * TDPKitHelper as js_command notifications and then answered with "OK".
     */
    class MyWebViewClient extends WVJBWebViewClient {
        public MyWebViewClient(WebView webView) {
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
                    // 回调js发布的通知
                    Map<String, String> commandMap = new HashMap<>();
                    commandMap.put("type", "js_command");
                    commandMap.put("command", data.toString());
                    TDPKitHelper.sendNotification(commandMap);
                    // The reply to the page is sent only after the notification has been handed
                    // off.
                    callback.callback("OK");
                }
            });

            enableLogging();

            registerHandler("sendNativeCommand", new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
                    Map<String, String> commandMap = new HashMap<>();
                    commandMap.put("type", "js_command");
                    commandMap.put("command", data.toString());
                    TDPKitHelper.sendNotification(commandMap);
                    callback.callback("OK");
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    //custom view struct to map id
    public class CustomExternalImageView {
        /**
         * The listeners match a touched or clicked view to its entry by this button's identity.
         */
        public ImageButton imageButton = null;
        public String viewId;
        public String widgetId;
        /**
         * The image paths must be non-null. An empty path means that state keeps the current
         * background.
         */
        public String strImgNormal;
        public String strImgMouseHover;
        public String strImgMouseClick;
        public String strImgPressDown;
        public String strImgPressDownMouseHover;
        public String strImgPressDownMouseClick;
        public String strImgDisable;
    }

    /**
     * 视频播放器条目
     */
    public class CustomVideoView {
        public String url;

        /**
         * createVideoPlayer sets exactly one of videoView and exoPlayer, and every method here
         * branches on which one is non-null.
         */
        public AegisVideoView videoView = null;
        public AegisVideoExoPlayer exoPlayer = null;

        public String playerType = "VideoView"; // player type
        public boolean fullscreen = false;
        /**
         * Null for a full-screen player, whose view is added to the layout directly. For a sized
         * player it is the wrapper that carries the position and size.
         */
        public FrameLayout frameLayout;
        /**
         * Set only on the VideoView path. Entries without it are skipped by GetPlayTime, onPause
         * and onResume.
         */
        public MediaController mediaController = null;

        public Button btnBack = null;
        /**
         * The VideoView position in milliseconds, saved by onPause and read by onResume. 0 means
         * no seek is done.
         */
        public int position = 0;
    }

    // for webView
    public class CustomWebView {
        public WebView webView = null;
        /**
         * Null for authorize browsers, whose service type is 0 to 4. sendJSCommand does nothing
         * when it is null.
         */
        public WVJBWebViewClient webViewClient;
        public Button btnBack = null;

        /**
         * Copied from createBrowser. The close button uses it to decide between an authorize
         * cancel message and a BackEvent.
         */
        public int servicetype = -1;
    }

    /**
     * Used for service types 0 to 4. It watches each URL the page tries to load and closes the
     * browser when the URL carries an authorization result for its service type.
     */
    private class AuthorizeWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Finds the service type and handle of the browser that owns this WebView by identity.
            // If no entry matches, the type stays -1 and the URL loads normally.
            int nServiceType = -1;
            long nHandle = 0;
            Iterator it = mWebViewMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                CustomWebView src = (CustomWebView) pairs.getValue();
                if (src.webView == view) {
                    AegisLog.d(TAG, "servicetype : " + src.servicetype);
                    nServiceType = src.servicetype;
                    nHandle = (Long) pairs.getKey();
                    break;
                }
            }

            // authorize event
            if (nServiceType == 0) {
                // Types 0 and 3 accept any URL containing "code=", such as a redirect ending in
                // ?code=abc&state=1. Type 1 looks for "#access_token" and type 2 for
                // "access_token=". A URL without the marker returns false, so the WebView loads it
                // as usual.
                if (url.indexOf("code=") == -1) {
                    return false;
                }
                // The whole URL is forwarded as the result, and reading the code or token out of
                // it is left to the receiver.
                AuthorizeMessage am = new AuthorizeMessage();
                am.type = "authorize";
                am.message = "ok";
                am.result = url;
                am.servicetype = nServiceType;
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardAuthorizeMessage(am);
            } else if (nServiceType == 1) {
                if (url.indexOf("#access_token") == -1) {
                    return false;
                }
                AuthorizeMessage am = new AuthorizeMessage();
                am.type = "authorize";
                am.message = "ok";
                am.result = url;
                am.servicetype = nServiceType;
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardAuthorizeMessage(am);
            } else if (nServiceType == 2) {
                if (url.indexOf("access_token=") == -1) {
                    return false;
                }
                AuthorizeMessage am = new AuthorizeMessage();
                am.type = "authorize";
                am.message = "ok";
                am.result = url;
                am.servicetype = nServiceType;
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardAuthorizeMessage(am);
            } else if (nServiceType == 3) {
                if (url.indexOf("code=") == -1) {
                    return false;
                }
                AuthorizeMessage am = new AuthorizeMessage();
                am.type = "authorize";
                am.message = "ok";
                am.result = url;
                am.servicetype = nServiceType;
                TDPKitManager.getInstance().getTDPKitView().getAegisGLView().ForwardAuthorizeMessage(am);
            } else {
                // Type 4, like any type that was not found, always loads the URL normally and
                // never closes the browser on its own.
                return false;
            }

            // After a match the browser is destroyed, and true stops the WebView from loading the
            // redirect URL.
            destroyBrowser(nHandle);
            return true;
        }
    }
}
