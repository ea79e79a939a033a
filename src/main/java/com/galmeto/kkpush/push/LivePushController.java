/*
 * Runs a live push session on a KKLiveEngine_Ex on top of BasePushSession. It chooses between two
 * render paths: a GL preview view with SenseMe beauty when the API level is above 19 and a view
 * was given, or otherwise a SurfaceView made by the engine. It drives camera preview and applies
 * beauty, filter and sticker settings kept in PushConfig. In room owner mode it keeps one Region
 * per uid from join, first-frame and setRenderRegion callbacks and turns them into an Agora
 * LiveTranscoding layout scaled to the output size. A sticker from onStatus overrides the one from
 * onPushUrl, and a main-thread message restores the onPushUrl sticker ten seconds later.
 */
package com.galmeto.kkpush.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.live.CameraCapture;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.preview.VideoQuality;
import com.galmeto.kkpush.room.BaseKKPushRoom;

import io.agora.rtc.live.LiveTranscoding;

import java.util.ArrayList;

/**
 * @des 引擎包装类
 */
public class LivePushController extends BasePushSession {

    private static final String TAG = LivePushController.class.getSimpleName() + "yhw";
    /**
     * Passed to MessageKindFlags.isKindOne in shouldMirror, so it decides mirroring for the next
     * startPreview; set by the constructor and by setScreenType.
     */
    private int renderMode = MessageKindFlags.PUSH_PORTRAIT;
    /**
     * Camera index in use; setStick shows a sticker only when this is 1, and onPushFailed replaces
     * it with whatever engine.switchCamera() returns.
     */
    protected int cameraId = 1;
    protected boolean previewing = false;
    /**
     * Sticker set through onPushUrl; it is shown whenever followGiftStickPath is null and is
     * restored by applyFollowGiftStick.
     */
    private String beautyFacePath = null;
    /**
     * Temporary sticker set through onStatus; while non-null it wins over beautyFacePath, and
     * message 1 clears it after 10000 ms.
     */
    private String followGiftStickPath = null;
    private String filterPath = null;
    protected KkGLSurfaceView renderView = null;
    /**
     * Main-looper handler: message 1 (sent delayed by onStatus) restores the face sticker, and
     * doRenderRemoteUi posts runnables here. releaseEngine and releaseSubclassResources remove
     * every pending message and runnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                applyFollowGiftStick();
            }
        }
    };
    /**
     * Layout entries for transcoding, used only in room owner mode; the list index, not
     * Region.zOrder, becomes each user's zOrder in createVideoLiveTranscoding.
     */
    private ArrayList<Region> regions = new ArrayList<>();
    protected PushController pushVideoListener;
    /**
     * Read only by createConfig, and only when the application is not in push mode.
     */
    private boolean isMobileTemplate;
    /**
     * Queried for PK mode (output size) and multi-user mode (how removeRegion shifts uids); a null
     * listener counts as neither.
     */
    private BaseKKPushRoom.PushModeQuery kkPushRoomListener;

    /**
     * renderView and renderMode are assigned before init() runs, so any override that init
     * reaches, such as shouldCreateEngine, already sees the preview view.
     */
    public LivePushController(Context context, long appId, boolean isRoomOwnerMode, KkGLSurfaceView previewView,
                              int orientation, PushController pushVideoListener) {
        super(context, appId, isRoomOwnerMode, pushVideoListener);
        this.renderView = previewView;
        this.renderMode = orientation;
        initRenderView();
        this.pushVideoListener = pushVideoListener;
        init();
    }

    @Override
    protected KKLiveEngine_Ex createLiveEngine() {
        // With a GL view the engine renders into it with SenseMe beauty. Without one it gets a
        // null view and uses SenseMe or the KK beauty engine depending on CommonSetting.
        if (shouldCreateEngine())
            return new KKLiveEngine_Ex(renderView, context, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), BeautyFlag.SENSEME_ENGINE, true);
        return CommonSetting.getInstance().isSenseMeEnabled() ? new KKLiveEngine_Ex(null, context, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), BeautyFlag.SENSEME_ENGINE, true)
                : new KKLiveEngine_Ex(null, context, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), BeautyFlag.KK_ENGINE, true);
    }

    /**
     * Clears both sticker paths so a pending message 1 cannot bring one back, then blanks the
     * displayed sticker; destroy calls it before super.destroy while the engine is still ready.
     */
    private void clearStick() {
        if (!engineReady || !shouldCreateEngine()) return;
        followGiftStickPath = null;
        beautyFacePath = null;
        try {
            engine.setStickPicNew("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Owner mode only. If the list already holds the region (by Region.equals), the entry with the
     * same uid takes the new position, size and zOrder in place, keeping its list slot; otherwise
     * the region is appended.
     */
    private void createRegion(Region region) {
        Logger.logDebug(TAG, "createRegion region = " + region + " regions = " + regions + " mIsRoomOwnerMode = " + roomOwnerMode);
        if (region == null || regions == null || !roomOwnerMode) return;
        if (regions.contains(region)) {
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).uid == region.uid) {
                    regions.get(i).posX = region.posX;
                    regions.get(i).posY = region.posY;
                    regions.get(i).width = region.width;
                    regions.get(i).height = region.height;
                    regions.get(i).zOrder = region.zOrder;
                    break;
                }
            }
        } else {
            regions.add(region);
        }

    }

    /**
     * Returns null while the engine is not ready. In owner mode on the SurfaceView path, the own
     * uid's view gets keep-screen-on and bottom z-order and goes to setLocalVideo; every other
     * case goes to setRemoteVideo.
     */
    private SurfaceView createRenderView(long uid) {
        Logger.logDebug(TAG, "createRenderView() 1 **** mIsEngineInited = " + engineReady);
        if (!engineReady) return null;
        SurfaceView surfaceV = engine.createRenderView(context);

        Logger.logDebug(TAG, "createRenderView() 2 **** surfaceV = " + surfaceV);
        if (pushVideoListener != null) {
            if (uid == userId && roomOwnerMode && !shouldCreateEngine()) {
                surfaceV.setKeepScreenOn(true);
                surfaceV.setZOrderOnTop(false);
                surfaceV.setZOrderMediaOverlay(false);
                pushVideoListener.setLocalVideo(uid, surfaceV);
            } else {
                pushVideoListener.setRemoteVideo(uid, surfaceV);
            }
        }
        return surfaceV;
    }

    /**
     * Builds the mixed-stream layout from regions, whose values are fractions of the output size.
     * Example: with 720x1280 output, a region posX 0.5, width 0.5, posY 0 and height 1 gives x
     * 360, width 360, y 0 and height 1280. The int casts truncate. Without an engine, outside
     * owner mode or with no regions, nothing is sent.
     */
    private void createVideoLiveTranscoding() {
        Logger.logDebug(TAG, "createVideoLiveTranCoding() ** mEngine = " + engine + " *** mIsRoomOwnerMode = " + roomOwnerMode + " *** regions.size() = " + regions.size());
        if (engine == null || !roomOwnerMode || regions == null || regions.size() == 0) return;
        LiveTranscoding transcoding = new LiveTranscoding();
        if (kkPushRoomListener != null) {
            Logger.logDebug(TAG, "createVideoLiveTranCoding ** kkPushRoomListener.isPKMode() = " + kkPushRoomListener.isPKMode());
        }
        VideoQuality quality = getVideoConfig();
        // PK mode takes its output size from PushConfig's PK quality; otherwise it uses
        // getVideoConfig, the same size createConfig gives the Agora encoder.
        if (kkPushRoomListener != null && kkPushRoomListener.isPKMode()) {
            VideoQuality pkQuality = PushConfig.getInstance().getPkMode();
            transcoding.width = pkQuality.getWidth();
            transcoding.height = pkQuality.getHeight();
        } else {
            transcoding.width = quality.getWidth();
            transcoding.height = quality.getHeight();
        }
        // opaque black
        transcoding.setBackgroundColor(-16777216);
        int userSize = regions.size();
        ArrayList<LiveTranscoding.TranscodingUser> userList = new ArrayList<>();
        LiveTranscoding.TranscodingUser user;
        for (int i = 0; i < userSize; i++) {
            user = new LiveTranscoding.TranscodingUser();
            user.uid = regions.get(i).uid;
            user.x = (int) (regions.get(i).posX * transcoding.width);
            user.y = (int) (regions.get(i).posY * transcoding.height);
            user.width = (int) (regions.get(i).width * transcoding.width);
            user.height = (int) (regions.get(i).height * transcoding.height);
            user.alpha = 1.0f;
            user.zOrder = i;
            userList.add(user);
            Logger.logDebug(TAG, "createVideoLiveTranCoding **** user.uid = " + user.uid + " *** user.x = " + user.x + " *** user.y = " + user.y
                    + " *** user.zOrder = " + user.zOrder + " *** user.width = " + user.width + " *** user.height = " + user.height);
        }
        transcoding.setUsers(userList);
        int res = engine.setLiveTranscoding(transcoding);
        Logger.logDebug(TAG, "createVideoLiveTranCoding ****  res = " + res);
    }

    /**
     * The own uid is skipped because startPreview handles the local view. The view is created and
     * bound on the main thread through the handler.
     */
    private void doRenderRemoteUi(final int uid) {
        Logger.logDebug(TAG, "doRenderRemoteUi()  ****  ** uid = " + uid);
        if (uid == userId) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceView surfaceV = createRenderView(uid);
                Logger.logDebug(TAG, "doRenderRemoteUi() 22222 ****  ** uid = " + uid);
                engine.doRenderRemote(uid, surfaceV, 1);
            }
        });
    }

    /**
     * Handles message 1: drops the temporary sticker and shows the face sticker again; with no
     * face sticker, setStick(null) takes the empty-path branch and clears the display.
     */
    private void applyFollowGiftStick() {
        if (!engineReady || !shouldCreateEngine()) return;
        followGiftStickPath = null;
        if (beautyFacePath != null) {
            setStick(beautyFacePath);
        } else {
            setStick(null);
        }
    }

    /**
     * Owner mode and non-negative uids only. A region from the listener wins, defReg is the
     * fallback, and with neither the method returns without rebuilding the transcoding layout.
     */
    private void getAndSetRegion(long uid, Region defReg) {
        Logger.logDebug(TAG, "getAndSetRegion uid = " + uid + " defaultRegion = " + defReg);
        if (uid < 0 || !roomOwnerMode) return;
        Region region = null;
        if (pushVideoListener != null) {
            region = pushVideoListener.getRoomInfo(uid);
        }
        Logger.logDebug(TAG, "getAndSetRegion after  mPushVideoListener.onGetRegion  region = " + region);
        if (region != null) {
            createRegion(region);
        } else if (defReg == null) {
            return;
        } else {
            createRegion(defReg);
        }
        createVideoLiveTranscoding();
    }

    private void setTorch(boolean on) {
        // paused holds the last light state applied here. A request for the current state does
        // nothing.
        if (!engineReady || !previewing) return;
        if (on == paused) return;
        try {
            CameraCapture capture = engine.getCamCapture();
            if (capture == null) return;
            if (on) {
                capture.turnLightOn();
            } else {
                capture.turnLightOff();
            }
            paused = on;
            // Reached only after the light call succeeded and paused was updated; turning the
            // light on re-enables video through the listener and turning it off stops its preview.
            if (pushVideoListener != null) {
                if (on) {
                    pushVideoListener.enableVideo();
                } else {
                    pushVideoListener.stopPreview();
                }
            }
        } catch (Exception e) {
            // On failure paused keeps its old value, so the next call repeats the same request.
            e.printStackTrace();
            if (pushVideoListener != null) {
                pushVideoListener.stopPreview();
            }
        }
    }

    /**
     * Owner mode only. In multi-user mode, slots keep their geometry while later uids move up.
     * Example: uids [A,B,C] with B removed: slot 1 takes C's uid, then the last slot is dropped,
     * leaving A and C in the first two layouts. Otherwise the matching slot is simply removed.
     */
    private void removeRegion(int uid) {
        if (regions != null && regions.size() != 0 && roomOwnerMode) {
            int realUserIndex = -1;
            int userSize = regions.size();
            // The loop covers every slot. Only slots before the last take the next slot's uid.
            for (int i = 0; i < userSize; i++) {
                if (regions.get(i).uid == uid) realUserIndex = i;
                if (kkPushRoomListener != null && kkPushRoomListener.isMultiUserMode() && realUserIndex > 0 && i < userSize - 1) {
                    regions.get(i).uid = regions.get(i + 1).uid;
                }
            }
            if (kkPushRoomListener != null && kkPushRoomListener.isMultiUserMode()) {
                // A single-slot list is never shrunk in multi-user mode.
                if (userSize > 1 && realUserIndex >= 0) regions.remove(userSize - 1);
                return;
            }
            if (realUserIndex >= 0) {
                regions.remove(realUserIndex);
            }

        }
    }

    /**
     * Synchronized so sticker changes from callbacks and from the delayed message do not
     * interleave. The engine gets an empty path unless the camera is 1, the path is non-empty and
     * the file exists.
     */
    private synchronized void setStick(String path) {
        Logger.logDebug(TAG, "setStick ** 1 ** mIsEngineInited = " + engineReady + " *** isSupportsBeauty() = " + shouldCreateEngine());
        if (!engineReady || !isPreviewing() || !shouldCreateEngine()) return;
        try {
            if ((cameraId != 1) || TextUtils.isEmpty(path) || !AppUtil.fileExists(path)) {
                engine.setStickPicNew("");
                return;
            }
            Logger.logDebug(TAG, "setStick ** 2 ** path = " + path);
            engine.setStickPicNew(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Regions are cleared so the next push builds its layout from fresh join and decode callbacks.
     */
    @Override
    public void stopPush() {
        super.stopPush();
        if (regions != null && regions.size() != 0) regions.clear();
    }

    /**
     * Switches camera through the engine and stores the new index in PushConfig. It re-applies the
     * temporary sticker or else the face sticker; on a camera other than 1, setStick blanks it.
     * The listener then gets switchCamera for camera 1 and disableVideo otherwise.
     */
    @Override
    public void onPushFailed() {
        if (!engineReady || !previewing) return;
        cameraId = engine.switchCamera();
        String path = null;
        if (followGiftStickPath != null) {
            path = followGiftStickPath;
        } else if (beautyFacePath != null) {
            path = beautyFacePath;
        }

        if (path != null) {
            setStick(path);
        }

        PushConfig.getInstance().setCameraId(cameraId);
        if (pushVideoListener != null) {
            if (cameraId == 1) {
                pushVideoListener.switchCamera();
            } else {
                pushVideoListener.disableVideo();
            }
        }
    }

    /**
     * In owner mode this flips the camera light to the opposite of the state held in paused.
     */
    @Override
    public void onNetworkBlocked() {
        if (!engineReady || !previewing) return;
        if (roomOwnerMode) {
            setTorch(!paused);
        }
    }

    /**
     * Reuses one KKPushConfig. The Agora size, bitrate and frame rate always come from
     * getVideoConfig. The second set of values comes from the PK quality, the resolution mode or
     * the first video mode, depending on push mode, PK mode and isMobileTemplate; if none applies,
     * they are left as a previous call set them.
     */
    @Override
    protected KKPushConfig createConfig() {
        if (config == null) {
            config = new KKPushConfig();
        }

        config.setAppID(appId);
        config.setClientRole(roomMode);
        config.setVideoProfile(-1);
        VideoQuality quality = getVideoConfig();
        config.setVideoWidth_Agora(quality.getWidth());
        config.setVideoHeight_Agora(quality.getHeight());
        config.setVideoBitRate_Agora(quality.getBitrate());
        config.setVideoFrameRate_Agora(quality.getFrameRate());

        if (kkPushRoomListener != null) {
            Logger.logDebug(TAG, "createConfig ** kkPushRoomListener.isPKMode() = " + kkPushRoomListener.isPKMode());
        }
        Logger.logDebug(TAG, "createConfig isPushMode() = " + KKCommonApplication.getInstance().isPushMode() + " mIsMobileTemplate = " + isMobileTemplate);
        if (KKCommonApplication.getInstance().isPushMode()) {
            if (kkPushRoomListener != null && kkPushRoomListener.isPKMode()) {
                quality = PushConfig.getInstance().getPkMode();
                config.setVideoHeight(quality.getHeight());
                config.setVideoWidth(quality.getWidth());
                config.setVideoBitRate(quality.getBitrate());
                config.setVideoFrameRate(quality.getFrameRate());
            } else {
                config.setVideoHeight(quality.getHeight());
                config.setVideoWidth(quality.getWidth());
                config.setVideoBitRate(quality.getBitrate());
                config.setVideoFrameRate(quality.getFrameRate());
            }
            Logger.logVerbose("hsw", "cdn push h=" + quality.getHeight() + ",w=" + quality.getWidth() + ",bit rate=" + quality.getBitrate());
        } else if (isMobileTemplate) {
            quality = PushConfig.getInstance().getFirstVideoMode();
            config.setVideoHeight(quality.getHeight());
            config.setVideoWidth(quality.getWidth());
            config.setVideoBitRate(quality.getBitrate());
            config.setVideoFrameRate(quality.getFrameRate());
        }

        // userId is narrowed to int for the engine uid.
        config.setUid((int) userId);
        config.setChannelName(channelId);

        // The channel key stored by the base class in tag is passed as the engine's channel key.
        config.setChannelKey(tag);
        config.setPermissionKey("");
        config.setWapWidthAndHeight(true);

        return config;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * No-op when there is no GL view, as on the SurfaceView path.
     */
    protected void initRenderView() {
        if (renderView == null) {
            return;
        }
        renderView.setKeepScreenOn(true);
        renderView.setZOrderOnTop(false);
        renderView.setZOrderMediaOverlay(false);
    }

    @Override
    public void enterBackground() {
        // Going to background while pushing mutes through the listener and puts the engine in
        // background. Preview stops and the view is hidden. resumeFromBackground reverses this.
        if (engine == null || !engineReady || renderView == null) return;
        if (pushing) {
            if (pushVideoListener != null) pushVideoListener.setMuted(true);
            engine.enterBackGroud(true);
        }
        stopPreview();
        renderView.setVisibility(View.GONE);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Tap-to-focus only while preview is running.
        if (event == null || !engineReady || !previewing) return;
        engine.focusOnTouch(event);
    }

    @Override
    public String getActionModelPath() {
        return StModelChecker.getInstance().getModelPath();
    }

    /**
     * Selects the render path everywhere in this class. Because releaseEngine nulls renderView, it
     * returns false after release, even on API levels above 19.
     */
    @Override
    protected boolean shouldCreateEngine() {
        return (Build.VERSION.SDK_INT > 19) && (renderView != null);
    }

    @Override
    protected void releaseEngine() {
        Logger.logDebug(TAG, "releaseEngine()  ****  ** ");
        // Pending sticker reverts and remote-render runnables are dropped first so none runs
        // against an engine being released.
        handler.removeCallbacksAndMessages(null);

        if (renderView != null) renderView = null;
        if (regions != null && regions.size() != 0) regions.clear();

        super.releaseEngine();

        // The listener is dropped only after super.releaseEngine(), so it is still set while the
        // base class releases.
        if (pushVideoListener != null) {
            pushVideoListener = null;
        }
    }

    @Override
    protected void releaseSubclassResources() {
        // Stops preview (turning the light off in owner mode) before dropping pending handler
        // work.
        stopPreview();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        Logger.logDebug(TAG, "clear()  ****  ** ");
        // The sticker is cleared here because clearStick needs engineReady, which the base class
        // teardown may change.
        clearStick();
        super.destroy();
    }


    @Override
    public void resumeFromBackground() {
        if (engine != null && engineReady) {
            if (renderView != null) {
                // Shows the view again and restarts preview on camera 1 through startPreview,
                // then leaves background if a push is running.
                renderView.setVisibility(View.VISIBLE);
                startPreview();
                if (pushing) {
                    if (pushVideoListener != null) pushVideoListener.setMuted(false);
                    engine.enterBackGroud(false);
                }
            }

        }
    }

    @Override
    public void setAppIdAndChannelId(String channelId, String channelKey) {
        super.setAppIdAndChannelId(channelId, channelKey);
        // without beauty support the engine is created once both values are known
        if (!shouldCreateEngine() && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channelKey)) {
            KKLiveEngine_Ex engine = this.engine;
            if (engine != null) {
                engine.createEngine();
            }
        }
    }

    @Override
    public void onPushError(String errMsg, int errResId) {
        // Sets a filter: errMsg is used as the filter path (null or empty becomes "") and errResId
        // as a strength in 0..100; values outside that range, API 19 or lower, or a missing engine
        // leave the filter unchanged. It does not require a running preview.
        Logger.logDebug(TAG, "setBeautyFilter filterPath = " + errMsg + " strenth = " + errResId);

        if (Build.VERSION.SDK_INT > 19 && engine != null && errResId >= 0 && errResId <= 100) {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "";
            }
            filterPath = errMsg;
            engine.setFilterPara(filterPath, errResId);
        }
    }

    /**
     * Takes effect only at the next createConfig call.
     */
    public void setMobileTemplate(boolean mobileTemplate) {
        Logger.logDebug(TAG, "isMobileTemplate b = " + mobileTemplate);
        isMobileTemplate = mobileTemplate;
    }

    /**
     * Shared size source for createConfig and createVideoLiveTranscoding; subclasses may override
     * it.
     */
    protected VideoQuality getVideoConfig() {
        return PushConfig.getInstance().getResolutionMode();
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        Logger.logDebug(TAG, "onFirstRemoteVideoDecoded()  ****  ** uid = " + uid + " ** width = " + width + " ** height = " + height + " ** elapsed = " + elapsed);
        // Remote users get a region only from the listener (no default), and their view is then
        // rendered.
        getAndSetRegion(uid, null);
        doRenderRemoteUi(uid);
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
        return null;
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.logDebug(TAG, "onJoinChannelSuccess()  ****  ** uid = " + uid + " ** channel = " + channel + " ** elapsed = " + elapsed);
        // The own uid gets a full-frame default region (0,0,1,1) unless the listener supplies one;
        // this runs before the base class handles the join.
        getAndSetRegion((long) uid, AppUtil.createSimpleRegion(uid, 0, 0, 1, 1, 0));
        super.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // If this leaves no regions, createVideoLiveTranscoding returns early and no new layout is
        // sent.
        removeRegion(uid);
        createVideoLiveTranscoding();
        super.onUserOffline(uid, reason);

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onPreviewMessage(int what, Object arg1, Object arg2) {

    }

    @Override
    public void onPushUrl(String path) {
        Logger.logDebug(TAG, "setBeautyFaceStick **** mIsEngineInited = " + engineReady
                + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** path = " + path);
        if (!engineReady || !isPreviewing() || !shouldCreateEngine()) return;
        beautyFacePath = path;
        if (followGiftStickPath == null) {
            setStick(beautyFacePath);
        }
    }

    @Override
    public void onStatus(String path) {
        Logger.logDebug(TAG, "setFollowGiftStick **** mIsEngineInited = " + engineReady
                + " ** isSupportsBeauty() = " + shouldCreateEngine() + " ** path = " + path);
        if (!engineReady || !isPreviewing() || !shouldCreateEngine()) return;
        //先清空再执行
        handler.removeMessages(1);
        followGiftStickPath = TextUtils.isEmpty(path) ? null : path;
        setStick(followGiftStickPath);
        if (!TextUtils.isEmpty(path)) {
            handler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    /**
     * May be set after construction; until then PK and multi-user modes read as off.
     */
    public void setRoomListener(BaseKKPushRoom.PushModeQuery roomListener) {
        kkPushRoomListener = roomListener;
    }

    /**
     * Always 1; it also writes 1 into PushConfig, so each call through startPreview() resets the
     * stored camera.
     */
    public int getDefaultCameraId() {
        PushConfig.getInstance().setCameraId(1);
        return 1;
    }

    /**
     * Sets one beauty parameter: lv must be in 0..100, and flag picks the parameter. The engine
     * gets every accepted flag, but only flags 1, 3-9 and 11 are stored in PushConfig, which is
     * what applyBeautyParams replays.
     */
    @Override
    public void onResolutionChanged(int lv, int flag) {
        Logger.logDebug(TAG, "setBeautyPara lv = " + lv + " flag = " + flag);
        if (!engineReady || !isPreviewing() || !shouldCreateEngine()) return;
        if (lv < 0 || lv > 100) return;
        engine.setBeautyPara(lv, flag);
        switch (flag) {
            case 1:
                if (PushConfig.getInstance().getBeautifyReddenStrength() != lv)
                    PushConfig.getInstance().setBeautifyReddenStrength(lv);
                break;
            case 3:
                if (PushConfig.getInstance().getBeautifySmoothStrength() != lv)
                    PushConfig.getInstance().setBeautifySmoothStrength(lv);
                break;
            case 4:
                if (PushConfig.getInstance().getBeautifyWhitenStrength() != lv)
                    PushConfig.getInstance().setBeautifyWhitenStrength(lv);
                break;
            case 8:
                if (PushConfig.getInstance().getBeautifyContrastStrength() != lv)
                    PushConfig.getInstance().setBeautifyContrastStrength(lv);
                break;
            case 9:
                if (PushConfig.getInstance().getBeautifySaturationStrength() != lv)
                    PushConfig.getInstance().setBeautifySaturationStrength(lv);
                break;
            case 5:
                if (PushConfig.getInstance().getBeautifyEnlargeEyeRatio() != lv)
                    PushConfig.getInstance().setBeautifyEnlargeEyeRatio(lv);
                break;
            case 6:
                if (PushConfig.getInstance().getBeautifyShrinkFaceRatio() != lv)
                    PushConfig.getInstance().setBeautifyShrinkFaceRatio(lv);
                break;
            case 7:
                if (PushConfig.getInstance().getBeautifyShrinkJawRatio() != lv)
                    PushConfig.getInstance().setBeautifyShrinkJawRatio(lv);
                break;
            case 11:
                if (PushConfig.getInstance().getBeautifyNarrowFaceStrength() != lv)
                    PushConfig.getInstance().setBeautifyNarrowFaceStrength(lv);
                break;
            default:
                break;
        }
    }

    @Override
    public void setRenderRegion(int uid, float x, float y, float w, float h) {
        Logger.logDebug(TAG, "setRenderRegion ****** uid = " + uid + " x = " + x + " y = " + y + " w = " + w + " h = " + h);
        Region region = AppUtil.createSimpleRegion(uid, x, y, w, h, 0);
        createRegion(region);
        createVideoLiveTranscoding();
    }

    @Override
    public void setScreenType(int screenType) {
        renderMode = screenType;
    }

    @Override
    public void startPreview() {
        startPreview(getDefaultCameraId());

    }

    @Override
    public void toggleFlip() {

    }

    public boolean shouldMirror() {
        // renderMode is set from the constructor orientation and later by setScreenType.
        return MessageKindFlags.isKindOne(renderMode);
    }

    /**
     * Replays the stored beauty values after preview starts; each call passes the guards in
     * onResolutionChanged, so nothing is applied on the SurfaceView path.
     */
    protected void applyBeautyParams() {
        if (!previewing) return;
        onResolutionChanged(PushConfig.getInstance().getBeautifyReddenStrength(), 1);
        onResolutionChanged(PushConfig.getInstance().getBeautifySmoothStrength(), 3);
        onResolutionChanged(PushConfig.getInstance().getBeautifyWhitenStrength(), 4);
        onResolutionChanged(PushConfig.getInstance().getBeautifyContrastStrength(), 8);
        onResolutionChanged(PushConfig.getInstance().getBeautifySaturationStrength(), 9);
        onResolutionChanged(PushConfig.getInstance().getBeautifyEnlargeEyeRatio(), 5);
        onResolutionChanged(PushConfig.getInstance().getBeautifyShrinkFaceRatio(), 6);
        onResolutionChanged(PushConfig.getInstance().getBeautifyShrinkJawRatio(), 7);
        onResolutionChanged(PushConfig.getInstance().getBeautifyNarrowFaceStrength(), 11);
    }

    @Override
    public void startPreview(int zoom) {
        Logger.logDebug(TAG, "startPreview() **** cameraId = " + zoom);
        if (previewing) return;
        if (!shouldCreateEngine() && !configReady) return;
        cameraId = zoom;
        if (shouldCreateEngine()) {
            if (pushVideoListener != null) {
                if (roomOwnerMode) {
                    pushVideoListener.setLocalVideo(userId, renderView);
                } else {
                    pushVideoListener.setRemoteVideo(userId, renderView);
                }
            }
            // A false result from the engine makes the listener start its own preview; previewing
            // is still set to true afterward.
            if (!engine.startPreview(cameraId, renderView, 1, shouldMirror())) {
                if (pushVideoListener != null) {
                    pushVideoListener.startPreview();
                }
            }
        } else {
            SurfaceView surfaceV = createRenderView(userId);
            Logger.logDebug(TAG, "startPreview()2 **** surfaceV = " + surfaceV);
            if (surfaceV == null) return;
            if (!engine.startPreview(cameraId, surfaceV, 1, shouldMirror())) {

                if (pushVideoListener != null) {
                    pushVideoListener.startPreview();
                }
            }

        }
        // Set before applyBeautyParams, which returns early unless previewing is true.
        previewing = true;
        applyBeautyParams();
    }

    @Override
    public void startPush(String url) {
        Logger.logDebug(TAG, "startPush()   *** mIsPreviewing = " + previewing);
        if (!previewing) return;
        super.startPush(url);
    }

    /**
     * The light is turned off before previewing becomes false, because setTorch acts only while
     * previewing; with no engine the flag is left unchanged.
     */
    public void stopPreview() {
        Logger.logDebug(TAG, "stopPreview()  ****  ");
        if (engine == null) return;
        pausePreviewBeauty();
        engine.stopPreview();
        previewing = false;
    }

    protected void pausePreviewBeauty() {
        // Only the owner's camera light is handled here; setTorch(false) does nothing if paused
        // already holds false.
        if (previewing && roomOwnerMode) {
            setTorch(false);
        }
    }

}
