/*
 * Drives the camera preview and live push shown in a GL surface view, building on PushEngine's
 * engine, pushing flag and push lock. The constructor wires the surface callback and creates the
 * engine. startPreview then opens a camera and reapplies the saved beauty values from PushConfig;
 * startPush, onMicOn and most camera controls do nothing until a preview is running. A follow-gift
 * sticker overrides the face sticker for ten seconds, after which a handler message restores the
 * face sticker. Background and foreground calls stop and restart the preview, pause or resume the
 * engine's picture, and end or start the PushSpeedMonitor while pushing.
 */
package com.galmeto.kkpush.preview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.CameraCapture;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.PushConfig;

/**
 * 管理推流预览图像和推流
 */
public class PushVideoLive extends PushEngine {

    private static final String TAG = "x";

	private PushViewListener listener;

	private KkGLSurfaceView glSurfaceView;
	private SurfaceHolder surfaceHolder;

	/**
	 * Read through isScreenLandscape when a preview starts, so a change made by setScreenType only
	 * takes effect at the next startPreview.
	 */
	private int screenOrientation = MessageKindFlags.PUSH_PORTRAIT;

    /**
     * Set and cleared only by surfaceCallback for this view's own holder; onTouchEvent needs it
     * true before it forwards focus taps.
     */
    private boolean surfaceReady = false;

	/**
	 * Stays -1 until startPreview stores the camera it was given; switchCamera replaces it with
	 * the engine's answer. Camera 1 is the one reported as front, the only camera that shows
	 * stickers, and camera 0 is never mirrored.
	 */
	private int cameraId = -1;
	/**
	 * Guard for almost every camera action: set at the end of startPreview and cleared in
	 * stopPreview, always under pushLock.
	 */
	private boolean onPreviewing = false;
	/**
	 * Last light state actually applied; setFlashLight compares against it so a repeated request
	 * neither reaches the camera nor the listener.
	 */
	private boolean flashOn = false;

	/**
	 * The face sticker chosen by the user, kept so it can be restored after a follow-gift sticker
	 * expires or after a camera switch.
	 */
	private String beautyFaceStickPath = null;
	/**
	 * Non-null only while a follow-gift sticker is showing; it takes priority over the face
	 * sticker in switchCamera and onPushUrl.
	 */
	private String followGiftStickPath = null;
	private String filterPath = null;

    private PushSpeedMonitor stickController;

    /**
     * Message 1 is posted by onStatus ten seconds after a follow-gift sticker is set, and runs
     * finishGiftStick on the thread that created this handler.
     */
    private Handler giftStickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1)
                finishGiftStick();
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.logDebug(TAG, "PushVideoLive  surfaceCreated");
            // The holder is compared with the one taken in initEngine, so callbacks from any other
            // holder leave surfaceReady untouched.
            if (holder == surfaceHolder) {
                surfaceReady = true;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.logDebug(TAG, "PushVideoLive  surfaceChanged  width : " + width + " height : " + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (holder == surfaceHolder) {
                surfaceReady = false;
            }
        }
    };

    /**
     * Passed to the PushSpeedMonitor; when the monitor calls it, the inherited callback's
     * onPushReady runs if a callback is present.
     */
    private PushSpeedMonitor.SpeedListener stickProvider = () ->
            NullSafe.ifPresent(callback, target -> target.onPushReady());

    public PushVideoLive(Context context,
                         KkGLSurfaceView glSurfaceView,
                         int screenOrientation,
                         PushViewListener listener) {
        super(context, listener);
        this.listener = listener;
        this.glSurfaceView = glSurfaceView;
        this.screenOrientation = screenOrientation;

        // Created before initEngine so the monitor already exists when engine messages start
        // arriving in onPushMessage.
        stickController = new PushSpeedMonitor(stickProvider);

        // Must run after glSurfaceView is assigned, because initEngine reads its holder and keeps
        // the screen on through it.
        initEngine();
    }

    /**
     * Runs ten seconds after the last onStatus call: drops the gift sticker and shows the saved
     * face sticker again, or clears the sticker when none is saved.
     */
    private void finishGiftStick() {

        Logger.logDebug(TAG, "finishGiftStick **** mFaceStickPath = " + beautyFaceStickPath);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        followGiftStickPath = null;
        // 恢复为保存的人像挂件
        if (null != beautyFaceStickPath)
            setStickPic(beautyFaceStickPath);
        //  清空
        else
            setStickPic(null);
    }


    private boolean isScreenLandscape() {

        return MessageKindFlags.isKindOne(screenOrientation);
    }

    /**
     * Acts only when the engine exists and the requested state differs from flashOn. On success it
     * records the state and tells the listener; any exception is printed and the listener is told
     * the light is off, while flashOn keeps its earlier value.
     */
    private void setFlashLight(boolean isOn) {

        if (null != engine && isOn != flashOn) {
            try {
                CameraCapture camCapture = engine.getCamCapture();
                if (null == camCapture)
                    return;

                if (isOn)
                    camCapture.turnLightOn();
                else
                    camCapture.turnLightOff();
                flashOn = isOn;
                if (listener != null) {
                    if (isOn)
                        listener.onFlashOn();
                    else
                        listener.onFlashOff();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onFlashOff();
            }
        }
    }

    /**
     * Mirrors the picture horizontally and keeps the mirror state in PushConfig's bgm flag, which
     * toggleFlip reads back to decide the next state; needNotify controls whether the listener
     * hears about it.
     */
    private void setFlipped(boolean isFlipped, boolean needNotify) {

        Logger.logDebug(TAG, " *** isFliped = " + isFlipped +
                " **  needNotify = " + needNotify);

        if (engine == null)
            return;
        // 摄像头0不做镜像
        if (cameraId == 0)
            return;

        engine.setFlipHorizontal(isFlipped);

        if (isFlipped) {
            PushConfig.getInstance().setBgmEnabled(true);
            if (needNotify) {
                listener.onFlipOn();
            }
        } else {
            PushConfig.getInstance().setBgmEnabled(false);
            if (needNotify) {
                listener.onFlipOff();
            }
        }
    }

    /**
     * Replays every saved beauty value into the engine through onResolutionChanged, pairing each
     * stored value with its index (1 redden, 3 smooth, 4 whiten, 8 contrast, 9 saturation, 5 eye,
     * 6 narrow face, 7 shrink face, 11 dehighlight). Because each value equals the stored one, the
     * save step inside onResolutionChanged writes nothing back.
     */
    private void applyBeautyParams() {

        if (!onPreviewing)
            return;

        onResolutionChanged(PushConfig.getInstance().getBeautifyReddenStrength(), 1);
        onResolutionChanged(PushConfig.getInstance().getBeautifySmoothStrength(), 3);
        onResolutionChanged(PushConfig.getInstance().getBeautifyWhitenStrength(), 4);
        onResolutionChanged(PushConfig.getInstance().getBeautifyContrastStrength(), 8);
        onResolutionChanged(PushConfig.getInstance().getBeautifySaturationStrength(), 9);
        onResolutionChanged(PushConfig.getInstance().getBeautifyEnlargeEyeRatio(), 5);
        onResolutionChanged(PushConfig.getInstance().getBeautifyNarrowFaceStrength(), 6);
        onResolutionChanged(PushConfig.getInstance().getBeautifyShrinkFaceRatio(), 7);
        onResolutionChanged(PushConfig.getInstance().getBeautifyDehighlightStrength(), 11);

    }

    /**
     * Called from stopPreview before onPreviewing is cleared; called afterwards it would return
     * without touching the light.
     */
    private void turnOffFlash() {

        if (!onPreviewing)
            return;

        setFlashLight(false);
    }

    /**
     * Shows a sticker only on camera 1 with a non-empty path to a file that exists; in every other
     * case the engine is given "" so any current sticker is removed. Engine exceptions are printed
     * and swallowed.
     */
    private synchronized void setStickPic(String stickPath) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        if (null == engine)
            return;

        try {
            if (cameraId != 1 || TextUtils.isEmpty(stickPath) || !AppUtil.fileExists(stickPath)) {
                engine.setStickPicNew("");
                return;
            }

            Logger.logDebug(TAG, "setStick **** path = " + stickPath);

            engine.setStickPicNew(stickPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets both the gift and the face sticker paths as well as clearing the engine's sticker,
     * so a later camera switch or gift expiry restores nothing.
     */
    private void clearStick() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        if (null == engine)
            return;

        followGiftStickPath = null;
        beautyFaceStickPath = null;

        try {
            engine.setStickPicNew("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchCamera() {

        if (!onPreviewing)
            return;

        if (null == engine)
            return;

        // The engine picks the next camera and returns its id, which becomes the current cameraId
        // used by the sticker and flip checks below.
        cameraId = engine.switchCamera();

        // 优先恢复跟随礼物贴纸，否则恢复人像挂件
        if (null != followGiftStickPath)
            setStickPic(followGiftStickPath);
        else if (null != beautyFaceStickPath)
            setStickPic(beautyFaceStickPath);

        // Saved so resumeFromBackground reopens the same camera.
        PushConfig.getInstance().setCameraId(cameraId);

        // Beauty values are pushed again after the switch so the new camera starts with the saved
        // look.
        applyBeautyParams();

        if (listener != null) {
            if (cameraId == 1)
                listener.onFrontCameraSelected();
            else
                listener.onBackCameraSelected();
        }
    }

    @Override
    public void toggleFlashLight() {

        if (!onPreviewing)
            return;

        setFlashLight(!flashOn);
    }

    /**
     * PushManager2.pausePush: the engine keeps the stream but sends no picture, as in the
     * background, until onNetworkBlocked resumes it.
     */
    @Override
    public void onPushFailed() {

        // Ignored unless both the engine exists and a push is running.
        if (engine == null || !pushing)
            return;

        engine.enterBackGroud(true);
    }

    /**
     * PushManager2.resumePush.
     */
    @Override
    public void onNetworkBlocked() {

        // Same guard as onPushFailed, so a resume without an active push has no effect.
        if (engine == null || !pushing)
            return;

        engine.enterBackGroud(false);
    }

    @Override
    protected KkGLSurfaceView onPushReady() {

        return glSurfaceView;
    }

    @Override
    protected void initEngine() {

        // Keeps the display awake while this view shows the preview or push.
        glSurfaceView.setKeepScreenOn(true);

        surfaceHolder = glSurfaceView.getHolder();
        // Registered before createEngine so surfaceReady tracks the surface from the first
        // callback on.
        surfaceHolder.addCallback(surfaceCallback);
        glSurfaceView.setZOrderOnTop(false); // 不需要置顶

        createEngine();
    }

    @Override
    protected KKPushConfig createPushConfig() {

        // A config already held in engineConfig is reused unchanged, so new quality settings only
        // apply once that field is empty.
        if (null != engineConfig)
            return engineConfig;

        KKPushConfig config = new KKPushConfig();

        VideoQuality quality = PushConfig.getInstance().getResolutionMode();
        config.setAudioBitRate(40000);
        config.setEncodeType(2);
        config.setVideoBitRate(quality.getBitrate());
        config.setCrf(26);
        config.setVideoFormat(17);
        config.setVideoFrameRate(quality.getFrameRate());
        // The quality's width value is used as the frame height and the width is derived as height
        // * 9 / 16 with integer division; for example 1280 gives 720, and 854 gives 480 because
        // 7686 / 16 truncates.
        int height = quality.getWidth();
        //固定9:16的比例，由高度计算宽度
        int width = height * 9 / 16;
        config.setVideoHeight(height);
        config.setVideoWidth(width);
        config.setProfile(3);
        config.setDynamicRate(false);
        // The log flag is only set when statistics are enabled; otherwise the config keeps its
        // default.
        if (AppSettings.isStatisticsEnabled) {
            config.setLogFlag(2);
        }

        Logger.logVerbose(TAG, "711=========  pushEngine.createEngineConfig");

        return config;
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {

        return null;
    }

    @Override
    protected void onMicOn() {

        Logger.logDebug(TAG, "onStartPush  ** mIsOnPreviewing = " + onPreviewing);
        // The microphone step is skipped while no preview is running.
        if (!onPreviewing)
            return;
        super.onMicOn();
    }

    @Override
    protected void onStopPush() {

        // Stickers are cleared before the base class stops the push, so a later preview starts
        // with no sticker.
        clearStick();

        super.onStopPush();
    }

    @Override
    protected void releaseRenderer() {

        // Stops the preview first, while the engine and view are still in place.
        stopPreview();

        // Pending gift-expiry messages are dropped so finishGiftStick cannot run after the
        // renderer is released.
        giftStickHandler.removeCallbacksAndMessages(null);
        glSurfaceView = null;
        if (null != surfaceHolder)
            surfaceHolder.removeCallback(surfaceCallback);

        listener = null;

        NullSafe.ifPresent(stickController, monitor -> monitor.release());
    }

    /**
     * Records camera 1 in PushConfig and returns 1; startPreview() uses this so the no-argument
     * form always opens camera 1 and saves that choice.
     */
    public int onMicOff() {

        PushConfig.getInstance().setCameraId(1);
        return 1;
    }

    @Override
    public void destroy() {

        // Resets the mirror flag kept in PushConfig before the base class tears the engine down.
        PushConfig.getInstance().setBgmEnabled(true);

        super.destroy();

        giftStickHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the camera, then while pushing tells the listener to enable the mic, puts the engine
     * in background mode and ends the monitor; the view is hidden last. resumeFromBackground
     * reverses each step.
     */
    @Override
    public void enterBackground() {

        if (engine == null)
            return;

        // 先停止摄像头预览
        stopPreview();

        if (pushing) {
            if (listener != null)
                listener.setMicEnabled(true);
            // 推流中进入后台
            engine.enterBackGroud(true);
            // 停止watchdog
            NullSafe.ifPresent(stickController, monitor -> monitor.endMonitor());
        }

        if (glSurfaceView != null)
            glSurfaceView.setVisibility(View.GONE);
    }

    @Override
    public void toggleFlip() {

        // Camera 0 never mirrors, matching the same check in setFlipped.
        if (cameraId == 0)
            return;

        setFlipped(!PushConfig.getInstance().isBgmEnabled(), true);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

        // Focus taps reach the engine only with an event, an engine, a view, a ready surface and a
        // running preview.
        if (null == event || engine == null)
            return;
        if (glSurfaceView == null)
            return;
        if (!surfaceReady || !onPreviewing)
            return;
        engine.focusOnTouch(event);
    }

    @Override
    public String getActionModelPath() {
    	return StModelChecker.getInstance().getModelPath();
    }

    /**
     * Re-runs initEngine to rebuild the engine and surface callback, shows the view, then reopens
     * the camera saved in PushConfig; if a push is still marked running, the mic is disabled
     * through the listener, the engine leaves background mode and the monitor restarts.
     */
    @Override
    public void resumeFromBackground() {

        // 重置
        initEngine();
        if (glSurfaceView != null && glSurfaceView.getVisibility() != View.VISIBLE)
            glSurfaceView.setVisibility(View.VISIBLE);
        if (engine == null)
            return;
        // 使用保存的摄像头开启预览
        startPreview(PushConfig.getInstance().getCameraId());
        // 检查推流状态
        if (pushing) {
            if (listener != null)
                listener.setMicEnabled(false);
            // 推流中进入前台
            engine.enterBackGroud(false);
            // 开启watchdog
            NullSafe.ifPresent(stickController, monitor -> monitor.startMonitor());
        }
    }

    /**
     * Does nothing without an engine or a running preview; the light is turned off, the engine
     * stopped and the flag cleared together under pushLock.
     */
    public void stopPreview() {

        Logger.logDebug(TAG, "stopPreview *** mEngine = " + engine + " ** mIsOnPreviewing = " + onPreviewing);
        if (engine == null)
            return;
        if (!onPreviewing)
            return;

        synchronized (pushLock) {
            turnOffFlash();
            engine.stopPreview();
            onPreviewing = false;
        }
    }

    @Override
    public void onPushMessage(int type, Object arg1, Object arg2) {
        // The base class handles each message first; only the listed types also drive the monitor.
        super.onPushMessage(type, arg1, arg2);
        switch (type) {
            case 268435456:
                NullSafe.ifPresent(stickController, monitor -> monitor.startMonitor());
                break;
            case 268435468:
                // For this type arg1 must hold an Integer, since the cast unboxes it and anything
                // else throws.
                int speed = (int) arg1;
                NullSafe.ifPresent(stickController, monitor -> monitor.onPushSpeed(speed));
                break;
            case 268435462:
            case 268435463:
                NullSafe.ifPresent(stickController, monitor -> monitor.endMonitor());
                break;
        }
    }

    /**
     * The argument is the camera id. A negative id is stored, reported to the listener through
     * onBeautyLevel and nothing opens; a second call while already previewing is ignored.
     */
    @Override
    public void startPreview(int zoom) {

        Logger.logDebug(TAG, "startPreview *** cameraId = " + zoom + " ** mIsOnPreviewing = " + onPreviewing);

        if (onPreviewing)
            return;

        cameraId = zoom;

        if (0 > zoom) {
            if (null != listener)
                listener.onBeautyLevel(zoom);
            return;
        }

        synchronized (pushLock) {
            try {
                Logger.logDebug(TAG, "startPreview *** 2  isScreenLand() " + isScreenLandscape());
                boolean result = engine.startPreview(cameraId,
                        glSurfaceView, 1, isScreenLandscape());
                // A false result or an exception is reported to the listener through
                // onBeautyLevel, and execution still continues below.
                if (!result) {
                    if (null != listener)
                        listener.onBeautyLevel(cameraId);
                }
            } catch (Exception e) {
                if (null != listener)
                    listener.onBeautyLevel(cameraId);
            }

            // Set whether or not the engine reported success, so the flash and beauty steps below
            // and later camera actions treat the preview as running.
            onPreviewing = true;
            flashOn = false; // 默认闪光灯关闭
            setFlashLight(false);

            // 应用美颜
            applyBeautyParams();
        }
    }

    @Override
    public void setScreenType(int screenType) {

        screenOrientation = screenType;
    }

    @Override
    public void startPush(String pushUrl) {

        Logger.logDebug(TAG, "startPush ---- pushUrl = " + pushUrl + " ** mIsOnPreviewing = " + onPreviewing);

        if (!onPreviewing)
            return;

        super.startPush(pushUrl);
    }

    @Override
    public void onPushError(String path, int type) {

        Logger.logDebug(TAG, "setBeautyFilter filterPath = " + path + " strenth = " + type);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        if (null == engine)
            return;

        // Strengths outside 0 to 100 are dropped without touching the engine or filterPath.
        if (type < 0 || type > 100)
            return;

        // An empty or null path is normalised to "" before it is stored and sent to the engine.
        if (TextUtils.isEmpty(path))
            path = "";

        filterPath = path;

        engine.setFilterPara(path, type);
    }

    @Override
    public void onResolutionChanged(int val, int index) {

        Logger.logDebug(TAG, "setBeautyPara lv = " + val + " flag = " + index);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        if (null == engine)
            return;

        // Values outside 0 to 100 are dropped, so neither the engine nor PushConfig changes.
        if (val < 0 || val > 100)
            return;

        // The engine is updated first; the switch below then saves the value under the field
        // matching the index, writing only when it differs from what is stored. Indexes without a
        // case reach the engine but are not saved.
        engine.setBeautyPara(val, index);

        // 参数有变化时保存
        switch (index) {
            case 1:
                if (PushConfig.getInstance().getBeautifyReddenStrength() != val)
                    PushConfig.getInstance().setBeautifyReddenStrength(val);
                break;
            case 4:
                if (PushConfig.getInstance().getBeautifyWhitenStrength() != val)
                    PushConfig.getInstance().setBeautifyWhitenStrength(val);
                break;
            case 3:
                if (PushConfig.getInstance().getBeautifySmoothStrength() != val)
                    PushConfig.getInstance().setBeautifySmoothStrength(val);
                break;
            case 5:
                if (PushConfig.getInstance().getBeautifyEnlargeEyeRatio() != val)
                    PushConfig.getInstance().setBeautifyEnlargeEyeRatio(val);
                break;
            case 6:
                if (PushConfig.getInstance().getBeautifyNarrowFaceStrength() != val)
                    PushConfig.getInstance().setBeautifyNarrowFaceStrength(val);
                break;
            case 7:
                if (PushConfig.getInstance().getBeautifyShrinkFaceRatio() != val)
                    PushConfig.getInstance().setBeautifyShrinkFaceRatio(val);
                break;
            case 8:
                if (PushConfig.getInstance().getBeautifyContrastStrength() != val)
                    PushConfig.getInstance().setBeautifyContrastStrength(val);
                break;
            case 9:
                if (PushConfig.getInstance().getBeautifySaturationStrength() != val)
                    PushConfig.getInstance().setBeautifySaturationStrength(val);
                break;
            case 11:
                if (PushConfig.getInstance().getBeautifyDehighlightStrength() != val)
                    PushConfig.getInstance().setBeautifyDehighlightStrength(val);
                break;
        }
    }

    //人像挂件切换
    @Override
    public void onPushUrl(String stickPath) {

        Logger.logDebug(TAG, "setBeautyFaceStick **** path = " + stickPath);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        // The face sticker is always remembered, but shown now only when no gift sticker is
        // active; otherwise finishGiftStick shows it when the gift expires.
        beautyFaceStickPath = stickPath;
        if (null == followGiftStickPath)
            setStickPic(stickPath);
    }

    //跟随礼物贴纸
    @Override
    public void onStatus(String testPath) {

        Logger.logDebug(TAG, "setFollowGiftStick **** path = " + testPath);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        // 10秒后自动切回保存的贴纸
        giftStickHandler.removeMessages(1);
        followGiftStickPath = testPath;
        setStickPic(testPath);
        giftStickHandler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void startPreview() {

        // Opens camera 1, the id onMicOff stores and returns.
        startPreview(onMicOff());
    }

}
