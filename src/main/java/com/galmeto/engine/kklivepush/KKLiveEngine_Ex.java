/*
 * Stand-in for the native push engine (libpushengine with its RTMP pusher, GL renderer, beauty
 * libraries and RTC channel, none of which is part of this build). It keeps the state that its
 * callers set and read back, opens the camera for the preview, and answers a push or a channel join
 * as a working engine would report a good connection: the push listener gets "connect success", the
 * channel handlers get "join success" and "leave". Nothing is encoded or sent over the network.
 */
package com.galmeto.engine.kklivepush;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.galmeto.engine.KkLog;
import com.galmeto.engine.agroa.MyEngineEventHandler;
import com.galmeto.engine.live.CameraCapture;
import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.live.LiveTranscoding;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Settings are kept in plain unsynchronized fields and are only read back. Push and join reports
 * are posted to the main looper, so they arrive after startPush returns. Mute and music reports go
 * to eventHandler at once, on the caller's thread.
 */
public class KKLiveEngine_Ex extends KKLiveEngine {
    private static final String TAG = "KKLiveEngine_Ex";

    /** kkengine pushes RTMP itself; agoraengine joins an RTC channel. */
    public enum Engine_Type {
        kkengine,
        agoraengine
    }

    public enum AdaptiveBitrate_level {
        AdaptiveBitrate_0,
        AdaptiveBitrate_1,
        AdaptiveBitrate_2
    }

    /**
     * Connect-success code of BaseEngine.OnPushMessageListener; the push listener gets it as the
     * state, with null para and ext.
     */
    private static final int MSG_CONNECT_SUCCESS = 268435456;
    /**
     * State codes handed to eventHandler.onAudioMixingStateChanged, each time with reason 0.
     */
    private static final int MIXING_PLAYING = 710;
    private static final int MIXING_PAUSED = 711;
    private static final int MIXING_STOPPED = 713;

    /**
     * startPush and stopPush post their reports here, so listeners run on the main thread;
     * destroyEngine drops any report still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one handler that gets join, leave, mute and music reports; callers reach it through
     * getEngineEventHandler.
     */
    private final MyEngineEventHandler eventHandler = new MyEngineEventHandler();

    private KkGLSurfaceView glView;
    private Context context;
    /**
     * Holds an Engine_Type ordinal (0 kkengine, 1 agoraengine). isRtcMode checks only for
     * agoraengine, so any other value, such as 2, takes the kkengine path.
     */
    private int workMode;
    private int beautyFlag;
    private boolean useBeauty;
    /**
     * Set by configEngine; an RTC startPush reads the channel name and uid from it and returns -1
     * while it is null.
     */
    private KKPushConfig config;
    private boolean created = false;

    private KKImageRenderer.OnPreviewMessageListener previewListener;
    private BaseEngine.OnPushMessageListener pushListener;
    private MAudioRecord.AudioInterface audioInterface;
    private MAudioRecord.AudioDataCallbackInterface audioDataListener;
    private KKImageRenderer.OnGetMixTextureListener mixTextureListener;

    private CameraCapture camCapture;
    /**
     * -1 until a preview starts or switchCamera runs; switchCamera treats -1 like any id other
     * than the front facing, so its first switch goes to front.
     */
    private int cameraId = -1;
    private SurfaceView previewView;
    private boolean mirror;
    private boolean flipHorizontal;
    private boolean landscape;

    /**
     * Set by a successful startPush and cleared by stopPush and destroyEngine; the queued connect
     * report checks it, so a stop before that report runs suppresses it.
     */
    private boolean pushing = false;
    private String pushUrl;
    private boolean background = false;
    private int bitrate;
    private boolean adaptiveBitrate;
    private int adaptiveLevel;

    /**
     * Each map keeps the last value per key, and a repeated key overwrites it: localMuted per
     * stream key, remoteMuted and remoteStreamTypes per remote uid, remoteViews per uid.
     */
    private final Map<Integer, Boolean> localMuted = new HashMap<>();
    private final Map<Integer, Boolean> remoteMuted = new HashMap<>();
    private final Map<Integer, Integer> volumes = new HashMap<>();
    private final Map<Integer, SurfaceView> remoteViews = new HashMap<>();
    private final Map<Integer, Integer> remoteStreamTypes = new HashMap<>();
    private LiveTranscoding transcoding;

    private String modelPath;
    private String stickPath = "";
    private String filterPath = "";
    private int filterStrength;
    private float beauty;
    private final Map<Integer, Integer> beautyParas = new HashMap<>();
    private int faceBrightLevel;
    private int faceSkinSoftenLevel;
    private String parameters;
    private boolean softEncode;
    private int processModel;
    private boolean audioProcess;
    private int effectType;
    private int voiceType;
    private boolean reverb;
    private int speakerVolume = 100;
    private boolean rtmpEnabled;
    private String rtmpUrl;
    private Bitmap snapshot;
    private boolean snapping;

    private String mixingPath;
    /**
     * A music clock. While playing, the position is elapsedRealtime minus mixingStartedAt; while
     * paused, mixingPosition holds it. A null mixingPath means no music is loaded.
     */
    private boolean mixingPlaying = false;
    private long mixingStartedAt;
    private int mixingPosition;
    private int mixingPlayoutVolume = 100;
    private int mixingPublishVolume = 100;

    /**
     * Sound id to file path. pausedEffects only ever gets ids taken from this map, and
     * unloadEffect removes an id from both.
     */
    private final Map<Integer, String> effects = new HashMap<>();
    private final Set<Integer> pausedEffects = new HashSet<>();

    /**
     * engineType becomes workMode, an Engine_Type ordinal. The view is the preview surface
     * whenever startPreview gets no view of its own.
     */
    public KKLiveEngine_Ex(KkGLSurfaceView view, Context context, int engineType, int beautyFlag, boolean useBeauty) {
        this.glView = view;
        this.context = context;
        this.workMode = engineType;
        this.beautyFlag = beautyFlag;
        this.useBeauty = useBeauty;
    }

    private boolean isRtcMode() {
        return workMode == Engine_Type.agoraengine.ordinal();
    }

    /**
     * A null context keeps the constructor's; workmode always replaces the current mode.
     */
    @Override
    public void init(Context mContext, int workmode) {
        if (mContext != null) {
            context = mContext;
        }
        workMode = workmode;
    }

    @Override
    public void createEngine() {
        created = true;
    }

    @Override
    public void configEngine(KKPushConfig config) {
        this.config = config;
    }

    @Override
    public void changedWorkMode(int workMode) {
        this.workMode = workMode;
    }

    /**
     * Releases the camera, clears pushing and drops queued reports, so a later stopPush returns -1
     * and sends no leave.
     */
    @Override
    public void destroyEngine() {
        stopPreview();
        pushing = false;
        created = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Without glView and context, a later startPreview given no view opens the camera with no
     * display surface.
     */
    @Override
    public void uinit() {
        remoteViews.clear();
        effects.clear();
        pausedEffects.clear();
        snapshot = null;
        context = null;
        glView = null;
    }

    /**
     * Only the action model path is kept.
     */
    public void setModelPath(String actionModelPath, String faceModelPath, String segmentModelPath, String extraModelPath) {
        modelPath = actionModelPath;
    }

    /**
     * Each call makes a new view that this engine does not keep; doRenderRemote registers one for
     * a uid.
     */
    @Override
    public SurfaceView createRenderView(Context mContext) {
        return new SurfaceView(mContext);
    }

    /**
     * Replaces all four listeners at once. The push listener is read when a queued report runs, so
     * a listener swapped in before then gets it.
     */
    @Override
    public void setOnMessageListener(KKImageRenderer.OnPreviewMessageListener opeml, BaseEngine.OnPushMessageListener opml,
                                     MAudioRecord.AudioInterface ai, KKImageRenderer.OnGetMixTextureListener listener) {
        previewListener = opeml;
        pushListener = opml;
        audioInterface = ai;
        mixTextureListener = listener;
    }

    @Override
    public MyEngineEventHandler getEngineEventHandler() {
        return eventHandler;
    }

    @Override
    public void setBitrateOnFly(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void setIsAdaptiveBitrate(boolean adaptive, int level) {
        adaptiveBitrate = adaptive;
        adaptiveLevel = level;
    }

    // ---- preview ----

    @Override
    public boolean startPreview(int cameraID, SurfaceView localVideoView, int renderMode, boolean isMirror) {
        // Without a view of its own, the preview goes to glView.
        SurfaceView view = localVideoView != null ? localVideoView : glView;
        // Any earlier capture is released first, so only one camera stays open.
        if (camCapture != null) {
            camCapture.releaseCamera();
        }
        camCapture = new CameraCapture(view, context);
        cameraId = cameraID;
        previewView = view;
        mirror = isMirror;
        // On false, camCapture is kept but holds no camera, so getPreviewSize returns null and
        // setFocus returns early.
        return camCapture.openCam(cameraID);
    }

    @Override
    public void stopPreview() {
        if (camCapture != null) {
            camCapture.releaseCamera();
            camCapture = null;
        }
    }

    @Override
    public CameraCapture getCamCapture() {
        return camCapture;
    }

    /**
     * Example: cameraId 1 (front) goes to 0 (back), and 0 or -1 goes to front. While a preview
     * runs, it restarts on the same view with render mode 1 and the current mirror; otherwise the
     * id is stored for the next start. The new id is returned even when the camera fails to open.
     */
    @Override
    public int switchCamera() {
        int next = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camCapture != null) {
            startPreview(next, previewView, 1, mirror);
        } else {
            cameraId = next;
        }
        return cameraId;
    }

    @Override
    public Camera.Size getPreviewSize() {
        // Read from the open camera on each call; null while none is open.
        if (camCapture == null || camCapture.getCamera() == null) {
            return null;
        }
        return camCapture.getCamera().getParameters().getPreviewSize();
    }

    @Override
    public void setPreviewSizeType(CameraCapture.PreviewSizeType sizeType) {
    }

    @Override
    public void focusOnTouch(MotionEvent event) {
        // The event's float coordinates are cut to int before setFocus.
        if (event != null) {
            setFocus((int) event.getX(), (int) event.getY());
        }
    }

    @Override
    public void setFocus(int x, int y) {
        if (camCapture == null || camCapture.getCamera() == null) {
            return;
        }
        // Starts a one-shot autofocus with no callback. Camera.autoFocus throws a RuntimeException
        // when it cannot focus, for example without a running preview; that case is logged and
        // ignored.
        try {
            camCapture.getCamera().autoFocus(null);
        } catch (RuntimeException e) {
            KkLog.error(TAG, "setFocus " + x + "," + y + " failed: " + e);
        }
    }

    @Override
    public void setFlipHorizontal(boolean flip) {
        flipHorizontal = flip;
    }

    @Override
    public void switchLand(boolean isLandscape) {
        landscape = isLandscape;
    }

    @Override
    public boolean isTextureEncodeSupported() {
        // True from API 18 up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Override
    public void setSoftEncode(boolean isSoftEncode) {
        softEncode = isSoftEncode;
    }

    @Override
    public void setProcessModel(int mode) {
        processModel = mode;
    }

    // ---- beauty and stickers ----

    @Override
    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    @Override
    public void setBeautyPara(int level, int flag) {
        beautyParas.put(flag, level);
    }

    public void setFilterPara(String path, int strength) {
        filterPath = path;
        filterStrength = strength;
    }

    @Override
    public void setStickPicNew(String path) {
        stickPath = path == null ? "" : path;
    }

    @Override
    public void setFaceBrightLevel(int level) {
        faceBrightLevel = level;
    }

    @Override
    public void setFaceSkinSoftenLevel(int level) {
        faceSkinSoftenLevel = level;
    }

    @Override
    public void setParameters(String t) {
        parameters = t;
    }

    // ---- push and channel ----

    /**
     * kkengine: needs a url, and reports connect success to the push listener. agoraengine: joins
     * the configured channel (the url is the owner's CDN address, null for others) and reports the
     * join to the channel handlers. Returns 0, or -1 without a url or config.
     */
    @Override
    public int startPush(String url, boolean b) {
        // In RTC mode the url is stored but not checked, and b is not used.
        if (isRtcMode()) {
            if (config == null) {
                return -1;
            }
            pushUrl = url;
            pushing = true;
            // Channel and uid are read now, so a config change after this call does not alter the
            // queued join report.
            final String channel = config.getChannelName();
            final int uid = config.getUid();
            // Reported with elapsed 0, after this call returns; each successful call posts its own
            // report.
            mainHandler.post(() -> eventHandler.onJoinChannelSuccess(channel, uid, 0));
            return 0;
        }
        // A null or empty url returns -1 and leaves pushing and pushUrl unchanged.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        pushUrl = url;
        pushing = true;
        // The listener and the pushing flag are read when this runs, so a stop in between sends no
        // report.
        mainHandler.post(() -> {
            BaseEngine.OnPushMessageListener l = pushListener;
            if (pushing && l != null) {
                l.onPushMessage(MSG_CONNECT_SUCCESS, null, null);
            }
        });
        return 0;
    }

    @Override
    public int stopPush() {
        // Not pushing returns -1, so a second stop sends no second leave.
        if (!pushing) {
            return -1;
        }
        pushing = false;
        // Only RTC mode reports a leave, with an empty RtcStats; a kkengine stop reports nothing.
        if (isRtcMode()) {
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            mainHandler.post(() -> eventHandler.onLeaveChannel(stats));
        }
        return 0;
    }

    /** The host that the push goes to, taken from the push url. */
    @Override
    public String getPushIp() {
        // Host only, without port or path; a url with no host part, or no push url yet, gives "".
        if (TextUtils.isEmpty(pushUrl)) {
            return "";
        }
        String host = Uri.parse(pushUrl).getHost();
        return host == null ? "" : host;
    }

    @Override
    public int setPushRtmp(boolean enabled, String url) {
        rtmpEnabled = enabled;
        rtmpUrl = url;
        return 0;
    }

    @Override
    public void enterBackGroud(boolean is) {
        background = is;
    }

    @Override
    public void pushExternalPic(Bitmap bitmap, boolean b) {
        // Kept as the snapshot, so getBmp returns it until glCapture or uinit replaces it.
        snapshot = bitmap;
    }

    @Override
    public int mutedLocalStream(int key, int value, boolean enabled) {
        localMuted.put(key, enabled);
        return 0;
    }

    @Override
    public int mutedRemoteStream(int global_uid, boolean mute, int key, boolean value) {
        // Stores the audio mute per uid, then hands mute to the handler as the audio mute and
        // value as the video mute.
        remoteMuted.put(global_uid, mute);
        eventHandler.onUserMuteAudio(global_uid, mute);
        eventHandler.onUserMuteVideo(global_uid, value);
        return 0;
    }

    @Override
    public void setRemoteVideoStreamType(int global_uid, int stream_type) {
        remoteStreamTypes.put(global_uid, stream_type);
    }

    @Override
    public void doRenderRemote(int uid, SurfaceView videoView, int renderMode) {
        // A null view unregisters the uid; renderMode is not kept.
        if (videoView == null) {
            remoteViews.remove(uid);
        } else {
            remoteViews.put(uid, videoView);
        }
    }

    @Override
    public int setLiveTranscoding(LiveTranscoding mAgoraTranscoding) {
        // Accepted only in RTC mode and only when not null; otherwise -1 and the old transcoding
        // stays.
        if (!isRtcMode() || mAgoraTranscoding == null) {
            return -1;
        }
        transcoding = mAgoraTranscoding;
        return 0;
    }

    @Override
    public int setLiveTranscoding_Ex(LiveTranscoding mAgoraTranscoding) {
        // Follows exactly the same rules as setLiveTranscoding.
        return setLiveTranscoding(mAgoraTranscoding);
    }

    @Override
    public int setVolume(int i, int id) {
        // Stored with the first argument as the key.
        volumes.put(i, id);
        return 0;
    }

    @Override
    public int setSpeakerphoneVolume(int paramInt) {
        speakerVolume = paramInt;
        return 0;
    }

    // ---- audio ----

    @Override
    public void setAudioDataCallbackInterface(MAudioRecord.AudioDataCallbackInterface listener) {
        audioDataListener = listener;
    }

    @Override
    public void setAudioProcess(boolean isAudioProcess) {
        audioProcess = isAudioProcess;
    }

    @Override
    public void setEffectType(int type, EffectParam ep) {
        effectType = type;
    }

    @Override
    public int voiceChange(int type) {
        voiceType = type;
        return 0;
    }

    @Override
    public int enableReverb(boolean enable) {
        reverb = enable;
        return 0;
    }

    @Override
    public int startAudioMixing(String musicPath, Boolean r, Boolean b, int tmp) {
        // Starts again from 0 even while music plays, and reports playing at once.
        if (TextUtils.isEmpty(musicPath)) {
            return -1;
        }
        mixingPath = musicPath;
        mixingPosition = 0;
        mixingStartedAt = SystemClock.elapsedRealtime();
        mixingPlaying = true;
        eventHandler.onAudioMixingStateChanged(MIXING_PLAYING, 0);
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        // Returns -1 when nothing plays, which includes having no music loaded.
        if (!mixingPlaying) {
            return -1;
        }
        // The position must be read before the flag is cleared, since the clock is read only while
        // playing. Example: started at 10000 ms and paused at 13500 ms gives 3500.
        mixingPosition = getAudioMixingCurrentPosition();
        mixingPlaying = false;
        eventHandler.onAudioMixingStateChanged(MIXING_PAUSED, 0);
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        if (mixingPath == null || mixingPlaying) {
            return -1;
        }
        // Backdates the start by the saved position. Example: 3500 saved and a resume at 20000
        // sets 16500, so a read at 21000 gives 4500.
        mixingStartedAt = SystemClock.elapsedRealtime() - mixingPosition;
        mixingPlaying = true;
        eventHandler.onAudioMixingStateChanged(MIXING_PLAYING, 0);
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        if (mixingPath == null) {
            return -1;
        }
        // With the path cleared, the position reads 0, the duration -1, and resume and seek return
        // -1.
        mixingPath = null;
        mixingPlaying = false;
        mixingPosition = 0;
        eventHandler.onAudioMixingStateChanged(MIXING_STOPPED, 0);
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        if (mixingPath == null) {
            return -1;
        }
        // Both fields are set, so the position reads pos whether playing or paused; it is not
        // checked against the duration.
        mixingPosition = pos;
        mixingStartedAt = SystemClock.elapsedRealtime() - pos;
        return 0;
    }

    /** Milliseconds played of the current music. */
    @Override
    public int getAudioMixingCurrentPosition() {
        if (mixingPath == null) {
            return 0;
        }
        if (!mixingPlaying) {
            return mixingPosition;
        }
        // The long difference of the clock is cut to int.
        return (int) (SystemClock.elapsedRealtime() - mixingStartedAt);
    }

    /** Length of the current music in milliseconds, read from the file; -1 when unknown. */
    @Override
    public int getAudioMixingDuration() {
        if (mixingPath == null) {
            return -1;
        }
        // The file is read on every call.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mixingPath);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as a string; a NumberFormatException from parseInt is a
            // RuntimeException, so the catch below turns it into -1.
            return d == null ? -1 : Integer.parseInt(d);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                // Errors from release are swallowed so that the value already chosen is returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        // Stored without a range check and read back by getAudioMixingPlayoutVolume; publish
        // volume works the same way.
        mixingPlayoutVolume = volume;
        return 0;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        mixingPublishVolume = volume;
        return 0;
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return mixingPlayoutVolume;
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return mixingPublishVolume;
    }

    @Override
    public int preloadEffect(int soundId, String filePath) {
        // An empty path returns -1; the same id again replaces its path.
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        effects.put(soundId, filePath);
        return 0;
    }

    @Override
    public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        // Needs a path or an id loaded before; a given path replaces the stored one, and the
        // effect is no longer paused.
        if (TextUtils.isEmpty(filePath) && !effects.containsKey(soundId)) {
            return -1;
        }
        if (!TextUtils.isEmpty(filePath)) {
            effects.put(soundId, filePath);
        }
        pausedEffects.remove(soundId);
        return 0;
    }

    @Override
    public int pauseEffect(int id) {
        // An id never loaded returns -1.
        if (!effects.containsKey(id)) {
            return -1;
        }
        pausedEffects.add(id);
        return 0;
    }

    @Override
    public int pauseAllEffects() {
        pausedEffects.addAll(effects.keySet());
        return 0;
    }

    @Override
    public int resumeEffect(int id) {
        // 0 only when the id was paused.
        return pausedEffects.remove(id) ? 0 : -1;
    }

    @Override
    public int resumeAllEffects() {
        pausedEffects.clear();
        return 0;
    }

    @Override
    public int stopEffect(int id) {
        // The path stays loaded, so a later playEffect by id alone still works; the result tells
        // whether the id is loaded.
        pausedEffects.remove(id);
        return effects.containsKey(id) ? 0 : -1;
    }

    @Override
    public int stopAllEffects() {
        // Clears the pause marks only; the loaded paths stay.
        pausedEffects.clear();
        return 0;
    }

    @Override
    public int unloadEffect(int id) {
        pausedEffects.remove(id);
        // Removes the id from both sets; an unknown id gives -1.
        return effects.remove(id) != null ? 0 : -1;
    }

    // ---- recording and snapshots ----

    /** Recording needs the native encoder, which is not here: always -1. */
    @Override
    public int startRecord(int type, String path, String filePath) {
        KkLog.error(TAG, "startRecord: no encoder in this build");
        return -1;
    }

    @Override
    public int stopRecord() {
        // Always -1, the same as startRecord.
        return -1;
    }

    @Override
    public void startSnap(boolean is) {
        snapping = is;
    }

    /**
     * Hands the callback a picture of the requested size. Without the GL renderer the picture is
     * blank.
     */
    @Override
    public boolean glCapture(SurfaceView surfaceView, BitmapReadyCallbacks cb, int width, int heigh) {
        // A zero or negative size returns false without calling the callback.
        if (width <= 0 || heigh <= 0) {
            return false;
        }
        // A new bitmap each call replaces the snapshot.
        snapshot = Bitmap.createBitmap(width, heigh, Bitmap.Config.ARGB_8888);
        if (cb != null) {
            // Called on the caller's thread before true is returned; with a null callback the
            // bitmap is still kept for getBmp.
            cb.onBitmapReady(snapshot);
        }
        return true;
    }

    @Override
    public Bitmap getBmp() {
        // The last bitmap from glCapture or pushExternalPic; null before either one and after
        // uinit.
        return snapshot;
    }
}
