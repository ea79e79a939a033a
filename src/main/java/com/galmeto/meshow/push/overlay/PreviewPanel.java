/*
 * Drives the pre-live preview screen: choosing a live type, showing a poster or avatar thumbnail
 * with a tip bubble, and starting the broadcast. Going live runs from startLiveSession through an
 * actor-auth request to checkActorAuth on the main thread, then startGoLive, which hands off to
 * PreviewCallback and hides the root view. An avatar change goes picker, then uploadPortrait, and
 * its result returns as an EventManager message handled in onMessage. A poster change goes through
 * openPostersList and returns through onActivityResult to loadPoster. The constructor registers
 * with EventManager and release undoes it, also nulling the callback that every handler checks
 * before use.
 */
package com.galmeto.meshow.push.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.galmeto.meshow.room.widget.BubbleLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.upload.UploadCallback;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.preview.VideoQuality;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.ClarityPop;
import com.galmeto.meshow.push.widgets.KKPluginShareView;
import com.galmeto.meshow.room.sns.request.ActorAuthRequest;
import com.galmeto.meshow.room.http.reqtask.GetPosterCountReq;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.struct.ActorAuthInfo;
import com.galmeto.meshow.room.struct.SortableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPanel extends BaseRoomView implements EventManager.Listener {

    private final static String TAG = "a0";

    /**
     * liveType decides which type button starts selected, which type button ignores taps, and
     * whether the camera, beauty and clarity row is shown.
     */
    public enum PreviewType {
        Video, MultiVideo, MultiAudio, VoiceParty
    }

    public interface PreviewCallback {
        void startLive();

        void selectLive();

        void selectVoiceParty();

        void selectVideoParty();

        void openBeauty();

        int getSelectedType();

        void switchCamera();

        void onPreviewReset();
    }

    /**
     * Set to null by release, so every click handler and async callback checks it before calling.
     */
    protected PreviewCallback callback;

    private PreviewType liveType = PreviewType.Video;

    protected View previewRoot;
    protected ImageView posterAvatarImage;
    protected TextView posterAvatarLabel;
    private ImageView liveButton;
    private ImageView voicePartyButton;
    private ImageView videoPartyButton;
    private Button goLiveButton;
    private View optionLayout;
    private TextView cameraSwitchButton;
    private TextView beautyButton;
    private TextView clarityButton;
    private View testResultView;
    private ImageView testResultIcon;
    private TextView testResultContent;
    private PopupLayer popupWindow;

    private LoadingDialog uploadingDialog;
    protected TextView posterAvatarTip;
    private BubbleLayout tipBubble;
    protected Context context;
    /**
     * Taken from the constructor's isVideoLive argument; true means the thumbnail is a poster from
     * the poster list, false means the user's avatar, which can be uploaded.
     */
    protected boolean posterMode = false;
    /**
     * Set true once any poster or avatar image has been sent to the image view;
     * updateTipVisibility reads it together with the first-show flag.
     */
    protected boolean hasImage = false;
    /**
     * Key returned by EventManager.register in the constructor; release passes it back to
     * unregister.
     */
    private String listenerKey;
    private KKPluginShareView shareView;

    /**
     * Created on first use and reused for every later showing.
     */
    private ClarityPop connSpeedPopup;
    protected TextView signAgreementText;

    /**
     * Built in initViews with cropping on; onActivityResult forwards results to it.
     */
    private PictureChooser mediaPicker;

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {

    }

    /**
     * initViews must run before refreshPreviewImage, which writes to the label and image views it
     * looks up; registering last means onMessage only fires once the views exist.
     */
    public PreviewPanel(Context context, View view, PreviewType liveType, boolean isVideoLive, PopupLayer popupWindow, PreviewCallback callback) {
        this.context = context;
        this.liveType = liveType;
        posterMode = isVideoLive;
        this.popupWindow = popupWindow;
        this.callback = callback;
        initViews(view);
        refreshPreviewImage();
        listenerKey = EventManager.getInstance().register(this);
    }

    public boolean isPreviewVisible() {
        return previewRoot != null && previewRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Quality choices from the clarity popup.
     */
    private ClarityPop.ClarityListener popupListener = new ClarityPop.ClarityListener() {
        @Override
        public void onCancel() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onClaritySelected(VideoQuality vbr) {
            if (vbr == null || callback == null) {
                return;
            }
            // The resolution is stored before onPreviewReset so the reset preview reads the new
            // level; choosing the current level only closes the popup.
            if (PushConfig.getInstance().getResolution() != vbr.getLevel()) {
                startNetworkTesting();
                PushConfig.getInstance().setResolution(vbr.getLevel());
                callback.onPreviewReset();
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    private void showConnSpeedPopup() {
        if (popupWindow == null || context == null || popupListener == null) {
            return;
        }
        // Dismissing first clears whatever the shared popup layer was showing before the clarity
        // content is placed in it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (connSpeedPopup == null) {
            connSpeedPopup = new ClarityPop(context, popupListener);
        }
        popupWindow.show(connSpeedPopup);
        popupWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult requestCode = " + requestCode +
                " resultCode = " + resultCode + " data = " + data);
        // Results that arrive while the panel is hidden are dropped, including the picker's.
        if (!isVisible()) {
            return;
        }
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }

        // 222 is the request code openPostersList starts the poster list with; only result code 17
        // reloads the poster.
        switch (requestCode) {

            case 222:
                if (resultCode == 17) {
                    loadPoster();
                }
                break;

        }
    }

    public void setRootVisible(boolean visible) {
        if (previewRoot != null) {
            previewRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void startLiveSession() {
        // The auth request needs the selected live type from the callback, so nothing is sent
        // after release.
        if (callback == null || context == null) {
            return;
        }

        ActorAuthRequest req = new ActorAuthRequest(context, LocalSettings.getInstance().getUserId(), callback.getSelectedType(),
                response -> {
                    // Only a successful response continues; any other response ends the attempt
                    // with no message.
                    if (response.isSuccess()) {
                        checkActorAuth(response.getAuthInfo());
                    }
                });

        RequestDispatcher.getInstance().submit(req);
    }

    /**
     * UI work is posted to the main thread. A null authInfo does nothing; hasAuth 1 goes live, and
     * any other value shows the level-limit alert.
     */
    private void checkActorAuth(ActorAuthInfo authInfo) {
        runOnMainThread(() -> {
            NullSafe.ifPresent(authInfo, auth -> {
                if (auth.hasAuth == 1) {
                    if (callback != null) {
                        startGoLive();
                    }
                } else {
                    showLevelLimitToast(auth.limitLevel);
                }
            });
        });
    }

    private void showLevelLimitToast(String limitLevel) {
        // An empty limitLevel shows no alert, since the formatted message would have nothing to
        // show.
        if (context != null && !TextUtils.isEmpty(limitLevel)) {
            AppUtil.showAlertMessage(context, AppUtil.getFormattedString(R.string.kk_live_actor_level_limit, limitLevel));
        }
    }

    protected void showNoPosterTip() {
        if (posterAvatarTip == null) {
            return;
        }
        // The wording follows posterMode: a no-poster tip in poster mode, a no-avatar tip
        // otherwise.
        posterAvatarTip.setText(AppUtil.getResStringApp(posterMode ? R.string.kk_preview_no_poster_tip : R.string.kk_preview_no_avatar_tip));
        tipBubble.setVisibility(View.VISIBLE);
    }

    /**
     * Only logs here; a clarity change calls it before resetting the preview.
     */
    private void startNetworkTesting() {
        Logger.logDebug(TAG, "startNetworkTesting");
    }

    protected void stopNetworkTesting() {
        Logger.logDebug(TAG, "stopNetworkTesting");
    }

    @Override
    public void onMessage(AppMessage msg) {
        // rc is read once and shared by the share-result cases below.
        long rc = msg.getReturnCode();
        switch (msg.getMessageType()) {
            case 206: // portrait upload finished
                // The uploading dialog closes before the result is checked, so it also closes when
                // the upload fails.
                dismissUploadingDialog();
                // Success needs both return code 0 and int param 0. A non-zero return code shows
                // the message data as text; return code 0 with another param does nothing.
                if (msg.getReturnCode() == 0) {
                    if (msg.getIntLParam() == 0) {
                        Logger.logDebug(TAG, "upload success-");
                        PhotoInfo photoInfo = (PhotoInfo) msg.getData();
                        if (photoInfo == null) {
                            AppUtil.showToastResId(R.string.kk_upload_failed);
                            return;
                        }
                        // The caption is saved as the preview avatar path, which
                        // refreshPreviewImage tries before the avatar URL.
                        PushConfig.getInstance().setPreviewAvatarPath(photoInfo.caption);
                        AvatarImageLoader.loadResizedAvatar(context, LocalSettings.getInstance().getAvatarUrl(), AppUtil.dpToPx(128.0F), "http://images.example/portrait/offical/checkingportrait.jpg", posterAvatarImage);
                        AppUtil.showToastResId(R.string.kk_upload_success);
                        hasImage = true;
                    }
                } else {
                    AppUtil.showToastMessage((String) msg.getData());
                }
                break;
            // Return code 0 marks the share button selected and shows a success toast; -1 clears
            // button 0 and shows a failure toast; -2 clears it with no toast.
            case 10082: // Weibo share result
                if (rc == 0) {
                    if (shareView != null && shareView.getShareWeiboBtn() != null)
                        shareView.getShareWeiboBtn().setSelected(true);
                    AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_room_share_weibo)
                            + AppUtil.getResStringApp(R.string.kk_room_share_success));
                } else if (rc == -1) {
                    if (shareView != null)
                        shareView.resetSelected(0);
                    AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_room_share_weibo)
                            + AppUtil.getResStringApp(R.string.kk_room_share_failed));
                } else if (rc == -2) {
                    if (shareView != null)
                        shareView.resetSelected(0);
                }
                break;
            // Each of these types only clears its own share button index on -1 and ignores other
            // codes.
            case 10083:
                if (rc == -1) {
                    if (shareView != null)
                        shareView.resetSelected(2);
                }
                break;
            case 10084:
                if (rc == -1) {
                    if (shareView != null)
                        shareView.resetSelected(1);
                }
                break;
            case 10085:
                if (rc == -1) {
                    if (shareView != null)
                        shareView.resetSelected(3);
                }
                break;
            case 10086:
                if (rc == -1) {
                    if (shareView != null)
                        shareView.resetSelected(4);
                }
                break;
            // Any non-zero code clears button index 5; 0 shows the formatted share-success toast.
            case 100871:
                if (rc == 0) {
                    AppUtil.showToastMessage(AppUtil.getFormattedString(R.string.kk_room_share_success, AppUtil.getResStringApp(R.string.kk_room_share_facebook)));
                } else {
                    shareView.resetSelected(5);
                }
                break;
            case 100872:
                if (rc == -1) {
                    shareView.resetSelected(6);
                }
                break;
            case 100873:
                if (rc == -1) {
                    shareView.resetSelected(7);
                }
                break;
            case 100874:
                if (rc == -1) {
                    shareView.resetSelected(8);
                }
                break;
        }
    }

    /**
     * Testing stops before the callback starts the live session, and the preview root is hidden
     * afterwards.
     */
    protected void startGoLive() {
        stopNetworkTesting();
        NullSafe.ifPresent(callback, cb -> callback.startLive());
        setRootVisible(false);
    }

    protected void updateTipVisibility() {
        if (posterAvatarTip == null) {
            return;
        }
        // The tip hides only when the first-show flag is off and an image exists. Example: on a
        // first visit with an image, the flag is still on, so the tip shows.
        if (!LocalSettings.getInstance().isFirstShowPreviewAvatarTip() && hasImage) {
            hideTip();
        } else {
            showNoPosterTip();
        }
    }

    /**
     * Poster mode loads asynchronously. Avatar mode tries the local preview file first, then the
     * avatar URL, then a server fetch. Loads are skipped when the activity is no longer
     * alive, since an image load must not start on a destroyed activity.
     */
    protected void refreshPreviewImage() {
        if (posterMode) {
            posterAvatarLabel.setText(AppUtil.getResStringApp(R.string.kk_preview_change_poster));
            loadPoster();
        } else {
            posterAvatarLabel.setText(AppUtil.getResStringApp(R.string.kk_preview_change_avatar));

            // No stored path means no file, so the code falls through to the avatar URL or the
            // server.
            File file = TextUtils.isEmpty(PushConfig.getInstance().getPreviewAvatarPath()) ?
                    null : new File(PushConfig.getInstance().getPreviewAvatarPath());
            if (file != null && file.exists()) {
                if (!AppUtil.isActivityAlive(context)) {
                    return;
                }
                // Skipping the disk cache and using a signature that changes each call makes Glide
                // read the file again. A new upload saved at the same path therefore replaces the
                // old thumbnail.
                ImageLoader.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(128, 128).signature(new ObjectKey("" + System.currentTimeMillis())).into(posterAvatarImage);
                hasImage = true;
                updateTipVisibility();
            } else if (!TextUtils.isEmpty(LocalSettings.getInstance().getAvatarUrl())) {
                if (!AppUtil.isActivityAlive(context)) {
                    return;
                }
                ImageLoader.with(context).load(LocalSettings.getInstance().getAvatarUrl()).override(128, 128).placeholder(R.drawable.kk_preview_poster_avatar_default).into(posterAvatarImage);
                hasImage = true;
                updateTipVisibility();
            } else {
                loadAvatarFromServer();
            }
            // The agreement link appears only in avatar mode; poster mode never changes its
            // visibility here.
            signAgreementText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks the server for the user's posters and shows one in the thumbnail.
     */
    private void loadPoster() {
        if (context == null) {
            return;
        }
        RequestDispatcher.getInstance()
                .submit(
                        new GetPosterCountReq(context, response -> {
                            if (response.isSuccess()) {
                                ArrayList<SortableItem> posterList = response.posters;
                                String posterUrl = null;
                                // An entry with order 4 is preferred; if none has a non-empty
                                // path, the first entry with order 1 is used. Example: orders [1,
                                // 4] pick the order-4 poster, and orders [1, 2] pick order 1.
                                if (posterList != null && posterList.size() > 0) {
                                    for (SortableItem item : posterList) {
                                        if (item.order == 4) {
                                            posterUrl = item.posterPath;
                                            break;
                                        }
                                    }
                                    if (TextUtils.isEmpty(posterUrl)) {
                                        for (SortableItem item : posterList) {
                                            if (item.order == 1) {
                                                posterUrl = item.posterPath;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(posterUrl)) {
                                    if (!AppUtil.isActivityAlive(context)) {
                                        return;
                                    }
                                    ImageLoader.with(context).load(posterUrl).override(128, 128).placeholder(R.drawable.kk_preview_poster_avatar_default).into(posterAvatarImage);
                                    hasImage = true;
                                }
                            }
                            // Runs for failed responses and empty lists too, so the tip always
                            // reflects the current hasImage.
                            updateTipVisibility();
                        }));
    }

    protected void checkChangePermission(int type, final Action action) {
        // Asks the server whether the change of this type is allowed. Avatar mode passes type 2,
        // and success runs the given action, if any.
        KkApiClient.getInstance().removeBanner(type, new ResponseCallback<BaseResponse>() {

            @Override
            public void onError(long eCode, String msg) {
                // This error code gets a toast chosen by the user's VIP type value. Other codes
                // show a generic error only when ErrorCodes says they should be shown.
                if (eCode == 5101130501l) {
                    if (LocalSettings.getInstance().getVipType() == 100001) {
                        AppUtil.showToastResId(R.string.kk_change_permission_limit_vip);
                    } else if (LocalSettings.getInstance().getVipType() == 100004) {
                        AppUtil.showToastResId(R.string.kk_change_permission_limit_svip);
                    } else {
                        AppUtil.showToastResId(R.string.kk_change_permission_limit_normal);
                    }
                } else if (ErrorCodes.shouldShowError(eCode, ErrorCodes.getErrorMessage(eCode))) {
                    AppUtil.showUnknownError(context, ErrorCodes.getErrorMessage(eCode), 51011305);
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                NullSafe.ifPresent(action, a -> a.run());
            }
        });
    }

    /**
     * Stops share callbacks, clears the network tester and nulls the callback so pending responses
     * stop reaching it. It then turns off the first-show tip flag, closes the upload dialog and
     * leaves EventManager.
     */
    public void release() {
        if (shareView != null) {
            shareView.unregisterShareCallback();
        }

        PushNetworkQualityTester.getInstance().clear();

        callback = null;
        LocalSettings.getInstance().setFirstShowPreviewAvatarTip(false);
        dismissUploadingDialog();
        if (listenerKey != null) {
            EventManager.getInstance().unregister(listenerKey);
        }
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then release.
        super.destroy();
        release();
    }

    protected void initViews(View view) {
        // The picker is set up before any views, since the avatar click path ends in its
        // permission request.
        mediaPicker = new PictureChooser(context);
        mediaPicker.setCropEnabled(true);
        mediaPicker.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int position) {

            }

            @Override
            public void onResult(List<LocalMedia> list) {
                // An empty result, a null first item and a cancel all show the same upload-failed
                // toast.
                if (list == null || list.isEmpty()) {
                    AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_upload_failed));
                    return;
                }

                LocalMedia selectedMedia = list.get(0);
                if (selectedMedia == null) {
                    AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_upload_failed));
                    return;
                }
                // Only the first picked item's cropped path is uploaded.
                uploadPortrait(selectedMedia.getCutPath());
            }

            @Override
            public void onCancel() {
                AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_upload_failed));
            }
        });

        previewRoot = view.findViewById(R.id.privew_root);
        posterAvatarImage = view.findViewById(R.id.preview_poster_avatar_img);
        posterAvatarImage.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }
            // Tapping the thumbnail hides the tip and turns off the first-show flag, so
            // updateTipVisibility later hides the tip once an image exists.
            hideTip();
            LocalSettings.getInstance().setFirstShowPreviewAvatarTip(false);
            if (posterMode) {
                openPostersList();
                EventReporter.reportEvent("preview_page", "poster_click");
            } else {
                // Avatar mode checks permission with the server before opening the picker; poster
                // mode opens the list directly.
                checkChangePermission(2, () -> openImagePicker());
                EventReporter.reportEvent("preview_page", "upload_avatar");
            }
        });
        posterAvatarLabel = view.findViewById(R.id.preivew_poster_avatar_label_tv);

        shareView = view.findViewById(R.id.preview_share_view);
        posterAvatarTip = view.findViewById(R.id.preview_poster_avatar_tip_tv);
        tipBubble = view.findViewById(R.id.preview_poster_avatar_tip_bubble);
        signAgreementText = view.findViewById(R.id.preview_sign_agreement_tv);
        // Sets the underline flag on the link's paint.
        signAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signAgreementText.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }
            context.startActivity(new Intent(context, SignAgreementActivity.class));
            EventReporter.reportEvent("preview_page", "apply_talent_click");
        });

        liveButton = view.findViewById(R.id.live_btn);
        liveButton.setSelected(liveType == PreviewType.Video);
        liveButton.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }
            // Tapping the type already active does nothing; otherwise a debounce check blocks
            // rapid repeats before the callback switches type.
            if (liveType == PreviewType.Video) {
                return;
            }
            if (!AppUtil.isDebounceElapsed()) {
                return;
            }
            if (callback != null) {
                callback.selectLive();
                // The room-source value is recorded only when a callback exists to act on the
                // switch.
                PushConfig.getInstance().setLastPushRoomSource(9);
            }
            EventReporter.reportEvent("preview_page", "live_type_click");
        });
        voicePartyButton = view.findViewById(R.id.voice_party_btn);
        voicePartyButton.setSelected(liveType == PreviewType.VoiceParty);
        voicePartyButton.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }
            // A voice party tap is also ignored while in MultiAudio, which counts as the same
            // audio mode.
            if (liveType == PreviewType.VoiceParty || liveType == PreviewType.MultiAudio) {
                return;
            }
            if (!AppUtil.isDebounceElapsed()) {
                return;
            }
            if (callback != null) {
                callback.selectVoiceParty();
                PushConfig.getInstance().setLastPushRoomSource(31);
            }
            EventReporter.reportEvent("preview_page", "voice_party_type_click");
        });
        videoPartyButton = view.findViewById(R.id.video_party_btn);
        videoPartyButton.setSelected(liveType == PreviewType.MultiVideo);
        videoPartyButton.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }
            if (liveType == PreviewType.MultiVideo) {
                return;
            }
            if (!AppUtil.isDebounceElapsed()) {
                return;
            }
            if (callback != null) {
                callback.selectVideoParty();
                PushConfig.getInstance().setLastPushRoomSource(23);
            }
            EventReporter.reportEvent("preview_page", "video_party_type_click");
        });

        goLiveButton = view.findViewById(R.id.preview_go_live_btn);
        goLiveButton.setOnClickListener(v -> {
            if (!isVisible()) {
                return;
            }

            if (!AppUtil.isDebounceElapsed()) {
                return;
            }
            startLiveSession();
            EventReporter.reportEvent("preview_page", "go_live_click");
        });

        optionLayout = view.findViewById(R.id.preivew_option_ll);
        cameraSwitchButton = view.findViewById(R.id.camera_switch_btn);
        beautyButton = view.findViewById(R.id.beauty_btn);
        // Beauty is hidden on KitKat and older but keeps its click handler in Video mode.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            beautyButton.setVisibility(View.GONE);
        }
        clarityButton = view.findViewById(R.id.clarity_btn);
        testResultView = view.findViewById(R.id.push_test_result_v);
        testResultIcon = view.findViewById(R.id.push_test_result_icon_img);
        testResultContent = view.findViewById(R.id.push_test_result_content_tv);

        // Camera switch, beauty and clarity controls only work in Video mode; the whole option row
        // is hidden otherwise.
        if (liveType == PreviewType.Video) {
            optionLayout.setVisibility(View.VISIBLE);
            cameraSwitchButton.setOnClickListener(v -> {
                if (!isVisible()) {
                    return;
                }
                if (callback != null) {
                    callback.switchCamera();
                }
                EventReporter.reportEvent("preview_page", "switch_camera_click");
            });

            beautyButton.setOnClickListener(v -> {
                if (!isVisible()) {
                    return;
                }
                if (callback != null) {
                    callback.openBeauty();
                }
                EventReporter.reportEvent("preview_page", "beauty_click");
            });

            clarityButton.setOnClickListener(v -> {
                if (!isVisible()) {
                    return;
                }
                showConnSpeedPopup();
                EventReporter.reportEvent("preview_page", "conn_speed_click");
            });
        } else {
            optionLayout.setVisibility(View.GONE);
        }
    }

    protected void hideTip() {
        // posterAvatarTip is required too, matching the guard in updateTipVisibility and
        // showNoPosterTip.
        if (posterAvatarTip != null && tipBubble != null && tipBubble.getVisibility() == View.VISIBLE) {
            tipBubble.setVisibility(View.GONE);
        }
    }

    private void uploadPortrait(String portraitPath) {
        // An empty cropped path shows file-not-found and sends no upload.
        if (TextUtils.isEmpty(portraitPath)) {
            AppUtil.showToastResId(R.string.kk_error_file_not_found);
            return;
        }
        showUploadingDialog();
        SnsContact snsContact = new SnsContact(portraitPath, 0);
        snsContact.setContext(context);
        // The uploader is given the same dialog object, while onMessage closes it when the
        // upload-finished message arrives.
        snsContact.setDialog(uploadingDialog);
        UploadCallback uploadCallback = UploadCallback.create();
        uploadCallback.startUpload(snsContact);
    }

    private void showUploadingDialog() {
        // Created once and reused; the null check below also covers creation returning null.
        if (uploadingDialog == null) {
            uploadingDialog = AppUtil.createLoadingDialog(context, AppUtil.getResStringApp(R.string.kk_uploading));
        }

        if (uploadingDialog != null && !uploadingDialog.isShowing()) {
            uploadingDialog.show();
        }
    }

    private void dismissUploadingDialog() {
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }
    }

    protected void openPostersList() {
        // The poster list is started by class name and needs an Activity to return a result. Its
        // request code 222 is the one onActivityResult matches, and a missing class is only
        // printed.
        if (context != null && context instanceof Activity) {
            try {
                Intent intent = new Intent(context, Class.forName("com.galmeto.meshow.main.PostersListActivity"));
                ((Activity) context).startActivityForResult(intent, 222);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void openImagePicker() {
        // Checks run in order, storage, login, then network, and the first failure shows its
        // toast; type 0 from getNetworkType counts as no network.
        if (!AppUtil.isExternalStorageMounted()) {
            AppUtil.showToastResId(R.string.kk_no_sdcard);
            return;
        }
        if (LocalSettings.getInstance().isNotLoggedIn()) {
            AppUtil.showToastResId(R.string.kk_login_not_yet);
            return;
        }
        if (AppUtil.getNetworkType(context) == 0) {
            AppUtil.showToastResId(R.string.kk_error_no_network);
            return;
        }

        if (mediaPicker != null) {
            mediaPicker.requestPickerPermission();
        }
    }

    protected void loadAvatarFromServer() {
        // After a successful fetch, the avatar URL is read back from LocalSettings; an empty URL
        // leaves the image unchanged.
        UserInfoRequest req = new UserInfoRequest(context, LocalSettings.getInstance().getUserId(), true, result -> {
            if (result.isSuccess()
                    && !TextUtils.isEmpty(LocalSettings.getInstance().getAvatarUrl())) {
                if (!AppUtil.isActivityAlive(context)) {
                    return;
                }
                ImageLoader.with(context).load(LocalSettings.getInstance().getAvatarUrl())
                        .override(128, 128)
                        .placeholder(R.drawable.kk_preview_poster_avatar_default)
                        .into(posterAvatarImage);
                hasImage = true;
            }
            // Runs whatever the result, so a failed fetch still shows the no-avatar tip.
            updateTipVisibility();
        });
        // Sent under a tag rather than plainly submitted like the other requests.
        RequestDispatcher.getInstance().submitByTag(req, "BaseKKPushRoom");
    }
}
