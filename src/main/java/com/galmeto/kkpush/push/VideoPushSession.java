/*
 * Runs an interactive video push session on top of LivePushController. createConfig fills the
 * Agora fields from the second video mode and the main fields from getVideoConfig, swapping width
 * and height in both. Preview goes through createRenderView, which uses the session's GL view or
 * an engine-made view for its own uid and a new engine view for anyone else, and reports each view
 * to pushVideoListener. startPush registers this session for engine events and pushes to a URL
 * only in room-owner mode. switchCamera and toggleFlash switch the client role to 2 and 1 and stop
 * or start preview to match. Going to the background mutes the listener and hides the preview, and
 * resuming reverses this.
 */
package com.galmeto.kkpush.push;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.preview.VideoQuality;

/**
 * @Description 互动视频推流
 */
public class VideoPushSession extends LivePushController {
    private static final String LOG_TAG = VideoPushSession.class.getSimpleName()+"dev";

    public VideoPushSession(Context context, long userId, boolean isRoomOwnerMode, PushController pushListener) {
        // On API 19 and below no GL view is made. renderView is then null: initRenderView does
        // nothing and createRenderView asks the engine for a view.
        this(context, userId, isRoomOwnerMode, Build.VERSION.SDK_INT
                <= 19 ? null : new KkGLSurfaceView(context), MessageKindFlags.PUSH_MULTI_VIDEO, pushListener);
    }

    /**
     * Passes the render view and role through unchanged; renderView may be null, which later code
     * treats as "let the engine make the view".
     */
    public VideoPushSession(Context context, long userId, boolean isRoomOwnerMode, KkGLSurfaceView renderView, int role, PushController pushListener) {
        super(context, userId, isRoomOwnerMode, renderView, role, pushListener);
    }

    @Override
    protected KKPushConfig createConfig() {
        // Reuses an existing config object, so repeated calls overwrite its fields in place.
        if (config == null) {
            config = new KKPushConfig();
        }
        config.setAppID(appId);
        config.setClientRole(roomMode);

        config.setVideoProfile(-1);
        VideoQuality secondVideoQuality = PushConfig.getInstance().getSecondVideoMode();
        // Width and height are crossed on purpose in the setters: a quality of 720 wide by 1280
        // high gives an Agora width of 1280 and height of 720.
        config.setVideoWidth_Agora(secondVideoQuality.getHeight());
        config.setVideoHeight_Agora(secondVideoQuality.getWidth());
        config.setVideoBitRate_Agora(secondVideoQuality.getBitrate());
        config.setVideoFrameRate_Agora(secondVideoQuality.getFrameRate());

        // getVideoConfig returns the multi-video mode here; its size goes through the same
        // width/height swap as the Agora fields above.
        VideoQuality videoQuality =  getVideoConfig();
        config.setVideoHeight(videoQuality.getWidth());
        config.setVideoWidth(videoQuality.getHeight());
        config.setVideoBitRate(videoQuality.getBitrate());
        config.setVideoFrameRate(videoQuality.getFrameRate());

        // The long user id is narrowed to int, so only its low 32 bits reach the config.
        config.setUid((int) userId);
        config.setChannelName(channelId);
        config.setChannelKey(tag);
        config.setPermissionKey("");
        config.setWapWidthAndHeight(true);
        return config;
    }

    @Override
    protected VideoQuality getVideoConfig() {
        return PushConfig.getInstance().getMultiVideoMode();
    }

    @Override
    protected KKLiveEngine_Ex createLiveEngine() {
        // When this session creates the engine itself, it passes renderView (null on API 19 and
        // below) and always uses SenseMe beauty; otherwise there is no view and the beauty flag
        // follows the common setting.
        if (shouldCreateEngine()) {
            return new KKLiveEngine_Ex(renderView, context.getApplicationContext(), KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), BeautyFlag.SENSEME_ENGINE, true);
        }
        return new KKLiveEngine_Ex(null, context.getApplicationContext(), KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(), CommonSetting.getInstance().isSenseMeBeautyEnabled() ? BeautyFlag.SENSEME_ENGINE : BeautyFlag.KK_ENGINE, true);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
    }

    @Override
    protected void initRenderView() {
        if (renderView == null) {
            return;
        }
        renderView.setKeepScreenOn(true);
        renderView.setZOrderOnTop(false);
        renderView.setZOrderMediaOverlay(false);
    }

    private SurfaceView createRenderView(long userId) {
        Logger.logDebug(LOG_TAG, "createRenderView()  mIsEngineInited = " + engineReady + " userId = " + userId);
        // Returns null until the engine is ready; startPreview then stops early without setting
        // previewing, so a later call can try again.
        if (!engineReady) {
            return null;
        }
        SurfaceView surfaceView;
        // The session's own uid gets the local view: renderView when present, else an engine-made
        // view given the same keep-on and z-order settings as initRenderView.
        if (userId == this.userId) {  // 主播
            surfaceView = renderView;
            if (surfaceView == null) {
                surfaceView = engine.createRenderView(context);
                surfaceView.setKeepScreenOn(true);
                surfaceView.setZOrderOnTop(false);
                surfaceView.setZOrderMediaOverlay(false);
            }
            if (pushVideoListener != null) {
                pushVideoListener.setLocalVideo(userId, surfaceView);
            }
        } else {
            // Every other uid gets a new engine view on each call, handed to the listener as
            // remote video.
            surfaceView = engine.createRenderView(context);
            if (pushVideoListener != null) {
                pushVideoListener.setRemoteVideo(userId, surfaceView);
            }
        }
        return surfaceView;
    }

    @Override
    public void startPreview() {
        // 转换为默认摄像头
        startPreview(getDefaultCameraId());
    }

    /**
     * 使用指定摄像头开始预览
     *
     * @param cameraId
     */
    @Override
    public void startPreview(int cameraId) {
        Logger.logDebug(LOG_TAG, "startPreview() cameraId = " + cameraId);
        // Repeated calls while previewing do nothing, so the camera id is only taken from the
        // first call.
        if (previewing) return;

        // When this session does not create the engine, a ready config is required before preview
        // can start.
        if (!shouldCreateEngine() && !configReady) {
            return;
        }

        this.cameraId = cameraId;
        SurfaceView surface = createRenderView(userId);
        Logger.logDebug(LOG_TAG, "startPreview()2  surfaceV = " + surface);
        if (surface == null) return;
        // If the engine reports that preview did not start, the listener's startPreview is called;
        // previewing is still set to true afterwards.
        if (!engine.startPreview(this.cameraId, surface, 1, false) && pushVideoListener != null) {
            pushVideoListener.startPreview();
        }

        previewing = true;
        // Beauty settings are applied only after the preview is marked as running.
        applyBeautyParams();
    }

    @Override
    public void startPush(String pushUrl) {
        Logger.logDebug(LOG_TAG, "startPush()  ****   mIsEngineInited = " + engineReady + " *** mIsRoomOwnerMode = " + roomOwnerMode + " *** pushUrl = " + pushUrl + " *** channelId = " + config.getChannelName());
        if (!engineReady) return;

        //直播中 房主需要 推流rtmp地址， 观众不需要
        if (roomOwnerMode && TextUtils.isEmpty(pushUrl)) return;

        // The engine is created here, not in the constructor, and only when this session owns it.
        if (shouldCreateEngine()) {
            engine.createEngine();
        }

        // Registers this session for engine callbacks such as onJoinChannelSuccess, and for
        // messages, before the push starts.
        engine.getEngineEventHandler().addEventHandler(this);
        engine.setOnMessageListener(this, null, null, createMixTextureListener());

        // Audience sessions store and send a null URL; owners keep the non-empty URL checked
        // above.
        this.pushUrl = roomOwnerMode ? pushUrl : null;
        // The return code is only logged; pushing becomes true whatever the engine returns.
        int ret = engine.startPush(this.pushUrl, roomOwnerMode);
        Logger.logDebug(LOG_TAG, "startPush() 2  ****   ret = " + ret);
        pushing = true;
    }

    @Override
    public void stopPreview() {
        Logger.logDebug(LOG_TAG, "stopPreview() ");
        // Beauty processing is paused before the engine preview stops, and previewing is cleared
        // only when both ran.
        if (engine != null && isPreviewing()) {
            pausePreviewBeauty();
            engine.stopPreview();
            previewing = false;
        }
    }

    @Override
    public void stopPush() {
        Logger.logDebug(LOG_TAG, "stopPush() ");
        super.stopPush();
    }

    @Override
    public void toggleMic() {
        // Sets the local video state from videoMuted, then flips preview: a running preview stops,
        // a stopped one restarts on the default camera.
        if (videoMuted) {
            setLocalVideoState(1);
        } else {
            setLocalVideoState(0);
        }
        if (isPreviewing()) {
            stopPreview();
        } else {
            startPreview();
        }
    }

    @Override
    public void onPushFailed() {
        super.onPushFailed();
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
        //无需回调 处理当前texture
        return null;
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    /**
     * 默认使用前置摄像头
     *
     * @return
     */
    @Override
    public int getDefaultCameraId() {
        // Also records the front camera in PushConfig, so each call resets the stored camera id as
        // a side effect.
        PushConfig.getInstance().setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 切换为观众角色
     */
    @Override
    public void switchCamera() {
        Logger.logDebug(LOG_TAG, "changeRoleAudience mConfig = " + config + " mEngine = " + engine + " mRole = " + roomMode);
        // Moves to client role 2, reconfigures the engine and stops any running preview; it does
        // nothing if already in role 2 or the config or engine is missing.
        if (config == null || engine == null || roomMode == 2) return;
        roomMode = 2;
        config.setClientRole(2);
        engine.configEngine(config);
        if (isPreviewing()) {
            stopPreview();
        }
    }

    /**
     * 切换为主播角色
     */
    @Override
    public void toggleFlash() {
        Logger.logDebug(LOG_TAG, "changeRoleBroadcaster mConfig = " + config + " mEngine = " + engine + " mRole = " + roomMode);
        // Moves to client role 1, reconfigures the engine and starts preview on the front camera
        // through getDefaultCameraId.
        if (config == null || engine == null || roomMode == 1) return;
        roomMode = 1;
        config.setClientRole(1);
        engine.configEngine(config);
        startPreview();
    }

    @Override
    public void enterBackground() {
        // Sends the engine to the background. While pushing it mutes the listener first. In role 1
        // it also stops preview and hides renderView; resumeFromBackground reverses all of this.
        Logger.logDebug(LOG_TAG, "enterBackgroud mRole = " + roomMode);
        if (engine == null || !engineReady) return;

        if (isPushing()) {
            if (pushVideoListener != null) {
                pushVideoListener.setMuted(true);
            }
            engine.enterBackGroud(true);
        }

        // 主播
        if (roomMode == 1) {
            // Only the session's own GL view is hidden; on API 19 and below renderView is null, so
            // an engine-made local view stays visible.
            if (renderView != null) {
                if (isPreviewing()) {
                    stopPreview();
                }
                renderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void resumeFromBackground() {
        Logger.logDebug(LOG_TAG, "resumeFromBackgroud mRole = " + roomMode);
        if (engine == null || !engineReady) return;
        // 主播
        if (roomMode == 1) {
            if (renderView != null) {
                renderView.setVisibility(View.VISIBLE);
                // startPreview() goes through getDefaultCameraId, so after resuming, the preview
                // uses the front camera even if another camera id was used before.
                startPreview();
            }
        }

        if (pushing) {
            if (pushVideoListener != null) {
                pushVideoListener.setMuted(false);
            }
            engine.enterBackGroud(false);
        }
    }

    @Override
    public void setBeauty(boolean beauty) {
        // True unmutes the local stream and false mutes it.
        if (beauty) {
            setLocalStreamMuted(0, 1, false);
        } else {
            setLocalStreamMuted(0, 1, true);
        }
    }

}
