/*
 * Runs in-room screen recording and screenshots through MediaProjection. startRecordWithPermission
 * refuses while the user is on mic, requests storage permissions, then opens the system capture
 * prompt with request code 100. onActivityResult turns an accepted result into a MediaProjection
 * and shows the record popup. One RecordCallback, handed to the popup, the recorder and the
 * screenshot capture, starts or stops recording, schedules screenshots, and posts the share popup
 * on a result. Hide, room-state change, pause and refresh stop recording; hideAll and destroy also
 * release the projection.
 */
package com.galmeto.meshow.room.overlay;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.ScreenCapturePopup;
import com.galmeto.meshow.room.poplayout.ScreenRecordPop;
import com.galmeto.meshow.room.screencapture.ScreenRecorder;
import com.galmeto.meshow.room.screencapture.ScreenShotCapture;

import java.util.List;

/**
 * 录屏视频管理类
 */
public class ScreenRecordController extends BaseRoomView implements RoomEventView.LifecycleListener, RoomEventView.VisibilityListener {

    Context context;

    ScreenRecordPop recordPopup;
    ScreenCapturePopup sharePopup;

    private final View view;
    /**
     * Bound to the context's main looper; the share popup is only ever shown from a post on it,
     * and destroy clears every pending post.
     */
    private final Handler handler;

    private ScreenRecorder screenRecorder;
    private ScreenShotCapture screenShotCapture;
    /**
     * Set only from an accepted result in onActivityResult; stopped and nulled in hideAll,
     * destroy, and before a new one replaces it.
     */
    private MediaProjection mediaProjection;
    private RecordCallback callback;

    /**
     * Latest room from onRoomChanged; bound into the share popup when it is created and again on
     * each later room change.
     */
    private LiveRoomInfo roomInfo;
    private ScreenRecordListener listener;
    /**
     * Kept from setLandscape and passed to the share popup when it shows a screenshot.
     */
    private boolean landscape;

    public ScreenRecordController(Context context, View parent , ScreenRecordListener listener) {
        this.context = context;
        this.view = parent;
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;

        // Inside this object, callback reads the same field, which is assigned before any of its
        // methods can run, so the recorder and capturer report back here.
        callback = new RecordCallback() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onRecordToggle(boolean isRecord, int orientation) {
                if (isRecord) {
                    // The recorder is created on the first start and reused for every later one.
                    if (screenRecorder == null){
                        screenRecorder = new ScreenRecorder(callback);
                    }
                    screenRecorder.start(context, mediaProjection);

                } else {
                    if (screenRecorder != null) {
                        // A stop chosen here passes false with the given orientation, unlike the
                        // forced stops elsewhere, which pass true and 0.
                        screenRecorder.stop(false, orientation);
                    }
                }
                EventReporter.report("record_page" , "record_click");
            }

            @Override
            public void onRecordFinished(String videoPath, int cacheSpace, int width, int height) {
                // A null path means failure: cacheSpace 1, 2 and 3 each pick their own error
                // string and any other value the generic one; e.g. cacheSpace 2 shows the space
                // toast, then stopRecording is called on the popup.
                if (videoPath == null) {
                    if (cacheSpace == 1) {
                        AppUtil.showToastResId(R.string.kk_screen_record_error_folder);
                    } else if (cacheSpace == 2) {
                        AppUtil.showToastResId(R.string.kk_screen_record_error_space);
                    } else if (cacheSpace == 3) {
                        AppUtil.showToastResId(R.string.kk_screen_record_error_min);
                    } else {
                        AppUtil.showToastResId(R.string.kk_screen_record_error);
                    }
                    if (recordPopup != null) {
                        recordPopup.stopRecording();
                    }
                    return;
                }

                if(recordPopup != null){
                    recordPopup.dismiss();
                }
                // On success the record popup is dismissed and the share popup is posted with the
                // video's width and height.
                handler.post(()-> showSharePopup(videoPath ,width,height));
            }

            @Override
            public void onCaptureResult(String result) {
                if (handler == null) {
                    return;
                }

                // Shows the capture control again, undoing the hide done in onScreenshotClick,
                // before the popup is dismissed.
                if (recordPopup != null) {
                    recordPopup.setCaptureVisible(true);
                    recordPopup.dismiss();
                }

                if(result == null){
                    AppUtil.showToastByResId(context , R.string.kk_screen_capture_error);
                    return;
                }

                handler.post(() -> {
                    // Width and height of 0 are passed for images; showSharePopup uses them only
                    // for .mp4 paths.
                    showSharePopup(result , 0 ,0);
                });
            }

            @Override
            public void onCancel() {
                if (recordPopup != null) {
                    recordPopup.startRecording();
                }
            }

            @Override
            public void onPrepare() {
                if(listener != null){
                    listener.onRecordPrepare();
                }
            }

            @Override
            public void onScreenshotClick() {
                if (handler == null) {
                    return;
                }

                if (screenShotCapture == null) {
                    // The capturer is created once, with the shared callback and the handler.
                    screenShotCapture = new ScreenShotCapture(callback, handler);
                }

                // The 500 ms delay makes the capture run after the popup's capture control has
                // been hidden just below; onCaptureResult shows it again.
                handler.postDelayed(() -> {
                    screenShotCapture.capture(context, mediaProjection);
                },  500);

                if (recordPopup != null) {
                    recordPopup.setCaptureVisible(false);
                }

                EventReporter.report("record_page" , "screenshot_click");
            }
        };
    }

    private void showSharePopup(String resultPath ,int width , int height){
        // A null or empty path shows nothing.
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }

        // Built once and reused; bound to roomInfo here, and rebound by onRoomChanged later.
        if(sharePopup == null){
            Logger.logDebug("uploadVideo", "RoomCapturePop start");
            sharePopup = new ScreenCapturePopup(context , handler);
            sharePopup.initViews();
            sharePopup.bindRoomData(roomInfo);
        }

        sharePopup.showAt(view);
        // The suffix decides both the preview and the reported record_type: .mp4 is a video,
        // anything else is a screenshot shown with the current landscape flag.
        if(resultPath.endsWith(".mp4")) {
            sharePopup.showVideoPreview(resultPath , width , height);
        }else {
            sharePopup.showCapturedImage(resultPath , landscape);
        }

        EventReporter.reportWithParam("record_share_page" ,"99" ,"record_type" ,resultPath.endsWith(".mp4") ? "record" : "screen_shot");
    }

    private void startRecordPopup(){
        if(recordPopup == null) {
            recordPopup = new ScreenRecordPop(context, handler, callback);
        }
        recordPopup.showAt(view);

        if(listener != null){
            listener.onRecordPopupShow();
        }

        // 请求麦克风权限
        AppUtil.requestPermissionIfNeeded((Activity) context, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Every forced stop (hide, room-state change, pause, refresh, hideAll) passes true and 0.
        if (screenRecorder != null) {
            screenRecorder.stop(true , 0);
        }
        if(recordPopup != null){
            recordPopup.stopRecording();
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        if (screenRecorder != null) {
            screenRecorder.stop(true , 0);
        }
        if(recordPopup != null){
            recordPopup.stopRecording();
        }
        if(listener != null){
            // Also tells the listener that no capture prompt is pending.
            listener.onScreenCaptureRequest(false);
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        roomInfo = room;
        if(sharePopup != null){
            sharePopup.bindRoomData(roomInfo);
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        this.landscape = landscape;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void destroy() {
        super.destroy();
        if(handler != null) {
            // Drops pending posts, such as a queued share popup or a delayed screenshot, before
            // the projection is released.
            handler.removeCallbacksAndMessages(null);
        }
        if(mediaProjection != null){
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void hideAll() {
        if (screenRecorder != null) {
            screenRecorder.stop(true , 0);
        }
        if(recordPopup != null){
            recordPopup.stopRecording();
        }
        if(listener != null){
            listener.onScreenCaptureRequest(false);
        }
        if(mediaProjection != null){
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void startRecordWithPermission(Fragment fragment) {

        EventReporter.report("play_center" , "record_entrance_click");

        // Being on mic stops the flow before any permission is requested.
        if (KKCommonApplication.getInstance().isOnMic()) {
            AppUtil.showToastMessage(context.getString(R.string.kk_meshow_record_on_mic_tip));
            return;
        }
        // 录屏权限
        if(fragment == null || fragment.getActivity() ==  null || fragment.getActivity().isFinishing() ){
            return;
        }
        PermissionRequest request = PermissionRequest.with(fragment);
        request.setFlags(true, false);
        request.addPermission(PermissionNames.Permission.READ_STORAGE);
        request.addPermission(PermissionNames.Permission.WRITE_STORAGE);
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean isAll) {
                // Below Lollipop, granted permissions lead to nothing, since MediaProjection needs
                // API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (listener != null) {
                        // Reported as pending before the system capture dialog opens. It is
                        // reported as no longer pending on failure, on a declined result, or after
                        // an accepted result.
                        listener.onScreenCaptureRequest(true);
                    }

                    try {
                        final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        ((Activity) context).startActivityForResult(mediaProjectionManager != null
                                ? mediaProjectionManager.createScreenCaptureIntent() : null, 100);
                    } catch (ActivityNotFoundException exp) {
                        exp.printStackTrace();
                        if (listener != null) {
                            listener.onScreenCaptureRequest(false);
                        }
                    }
                }
            }

            // Denial ends the flow with no message and no listener call.
            @Override
            public void onDenied(List<String> denied) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined or cancelled result clears the pending flag only for request code 100;
        // results for other codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 100 && listener != null) {
                listener.onScreenCaptureRequest(false);
            }
            return;
        }


        if (data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 100) {
            final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // Any earlier projection is stopped before the new one replaces it.
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }

            mediaProjection = mediaProjectionManager != null
                    ? mediaProjectionManager.getMediaProjection(resultCode, data) : null;

            startRecordPopup();
            // The pending flag is cleared only after the record popup has opened.
            if (listener != null) {
                listener.onScreenCaptureRequest(false);
            }

        }

    }

    @Override
    public void onPause() {
        if(screenRecorder != null) {
            // Pause is followed by a forced stop, the same pair refreshView uses.
            screenRecorder.pause();
            screenRecorder.stop(true , 0);
        }
        if(recordPopup != null){
            recordPopup.stopRecording();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void refreshView() {
        if(screenRecorder != null) {
            screenRecorder.pause();
            screenRecorder.stop(true , 0);
        }
        if(recordPopup != null){
            recordPopup.stopRecording();
        }
    }

    /**
     * 录屏回调
     */
    public interface RecordCallback {

        /**
         * 准备录屏
         */
        void onPrepare();

        /**
         * 点击录屏
         *
         * @param isRecord    开始录制或停止录制
         */
        void onRecordToggle(boolean isRecord, int orientation);

        /**
         * 取消录屏
         */
        void onCancel();

        /**
         * 录屏结果
         *
         * @param videoPath 视频地址
         */
        void onRecordFinished(String videoPath, int cacheSpace, int width, int height);

        /**
         * 截屏
         */
        void onScreenshotClick();

        /**
         * 截屏结果
         */
        void onCaptureResult(String result);


    }
}
