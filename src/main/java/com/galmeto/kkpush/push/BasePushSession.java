/*
 * Runs one live push session over an engine that subclasses supply, together with its config,
 * mix-texture listener and extra cleanup, while this base applies fixed audio settings and drives
 * start, stop, mute and audio mixing. Calls must come in order: construct, init (config, then
 * engine, then EventBus registration), optionally setAppIdAndChannelId, then startPush and
 * stopPush, and destroy last. The flags engineReady, pushing and joined are shared state that gate
 * most engine-facing methods, which return early or -1 until the engine exists. Engine callbacks
 * arrive through AGEventHandler and become PushListener calls plus analytics reports.
 */
package com.galmeto.kkpush.push;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.engine.agroa.AGEventHandler;
import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.AnalyticsEvents;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceInfoUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NetworkDiagnostics;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.TaskWorkerThread;
import com.galmeto.kkpush.preview.PushManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推流会话基类，封装引擎配置、启停推流、麦克风/相机/混音等公共实现。
 */
public abstract class BasePushSession extends PushManager implements AGEventHandler, KKImageRenderer.OnPreviewMessageListener {
    private static final String TAG = "j";

    protected Context context;
    protected PushListener listener;
    protected boolean configReady = false;
    protected KKPushConfig config;
    protected KKLiveEngine_Ex engine;
    /**
     * Starts at 1 and nothing in this class changes it, so isLiveMode returns true unless a
     * subclass assigns another value.
     */
    protected int roomMode = 1;
    protected long userId = -1;
    protected String appId = null;
    protected String channelId = null;
    protected String tag = "";
    /**
     * Holds the URL only for a room owner and null for other roles; onRtcStats forwards bitrate
     * only while it is non-null, and all analytics reports but the network-quality one pass it
     * along.
     */
    protected String pushUrl;
    protected boolean engineReady = false;
    /**
     * Set by startPush whatever the engine returns and cleared by stopPush; setPushMuted does
     * nothing while it is false.
     */
    protected boolean pushing = false;
    /**
     * Set only in onJoinChannelSuccess and cleared by stopPush; isJoinedChannel and isInChannel
     * report it.
     */
    protected boolean joined = false;
    protected boolean paused = false;
    /**
     * Tracks setPushMuted alone; setLocalAudioState sends the same engine call but changes only
     * audioMuted, so the two flags can disagree.
     */
    protected boolean pushMuted = false;
    protected boolean roomOwnerMode = false;
    protected boolean videoMuted = false;
    protected boolean audioMuted = false;
    protected String cpuArchitecture = "";
    /**
     * Created in the constructor and shut down and nulled in destroy; startPush hands it the
     * network diagnostics instead of running them inline.
     */
    protected TaskWorkerThread taskQueue;

    public BasePushSession(Context appContext, long userId, boolean roleMode, PushListener listener) {
        // The native library is loaded only while the shared firstInRoom flag is false; setting
        // the flag right after means later sessions that see it set skip System.loadLibrary.
        if (!CommonSetting.getInstance().isFirstInRoom()) {
            loadNativeLibrary();
            CommonSetting.getInstance().setFirstInRoom(true);
        }

        this.context = appContext;
        this.userId = userId;
        this.roomOwnerMode = roleMode;
        this.listener = listener;
        // Nothing engine-related is built here; until init runs, engineReady is false and
        // startPush, stopPush, restartEngine and setAppIdAndChannelId all return early.
        taskQueue = new TaskWorkerThread(10);
        cpuArchitecture = DeviceInfoUtil.getCpuArchitecture();
    }

    private static void loadNativeLibrary() {
        System.loadLibrary("pushengine");
    }

    /**
     * 子类创建引擎配置
     */
    protected abstract KKPushConfig createConfig();

    /**
     * 子类创建直播引擎
     */
    protected abstract KKLiveEngine_Ex createLiveEngine();

    /**
     * 是否需要在推流前创建引擎
     */
    protected abstract boolean shouldCreateEngine();

    /**
     * 创建混合纹理监听器，在启动推流时传给引擎
     */
    protected abstract KKImageRenderer.OnGetMixTextureListener createMixTextureListener();

    /**
     * 释放引擎前由子类追加清理
     */
    protected abstract void releaseSubclassResources();

    public void init() {
        Logger.logDebug(TAG, "init() **** ");
        // Config must come first because initEngine creates the engine only when config is
        // non-null; EventBus registration comes last, after the engine exists.
        initConfig();
        initEngine();
        EventBusHelper.register(this);
    }

    private void initConfig() {
        Logger.logDebug(TAG, "initConfig() **** ");
        // This builds a fresh config on every call, so setAppIdAndChannelId replaces the previous config
        // object.
        config = createConfig();
        if (config != null) {
            // Fixed audio settings are reapplied to every fresh config: echo cancellation on,
            // 50000 audio bitrate, 2 channels and a 48000 Hz sample rate, with profile and
            // scenario value 3 passed through as they stand.
            config.setAudioAec(true);
            config.setAudioBitRate(50000);
            config.setAudioChannel(2);
            config.setAudioSampleRate(48000);
            config.setAudioprofile_Agora(3);
            config.setAudioscenario_Agora(3);
        }

        // configReady becomes true only once appId and channelId are both non-empty. At
        // construction both are null, so the first call from init leaves it false. Only
        // releaseEngine clears it.
        if (config != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
            configReady = true;
        }
    }

    private void initEngine() {
        Logger.logDebug(TAG, "initEngine ******* mConfig = " + config + " *** mEngine = " + engine);

        // The engine is created at most once per session. If createConfig returns null, no engine
        // is made and engineReady stays false, so start, stop and setAppIdAndChannelId return early.
        if (engine == null && config != null) {
            engine = createLiveEngine();
            // The engine is initialised with the application context of the stored context and the
            // ordinal of the agoraengine type; the model path then goes in with three null
            // arguments before the config is applied.
            engine.init(context.getApplicationContext(), KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal());
            String modelPath = getActionModelPath();
            engine.setModelPath(modelPath, null, null, null);
            engine.configEngine(config);
            engineReady = true;
            Logger.logDebug(TAG, "initEngine actionModelPath = " + modelPath);
        }
    }

    public boolean isLiveMode() {
        return roomMode == 1;
    }

    @Override
    public void startPush(String url) {
        Logger.logDebug(TAG, "startPush()  ****   mIsEngineInited = " + engineReady
                + " *** mIsRoomOwnerMode = " + roomOwnerMode + " *** pushUrl = " + url + " *** channelId = " + (config == null ? null : config.getChannelName()));
        if (!engineReady) {
            return;
        }

        // Room owners must give a URL: an owner with an empty or null url returns before the
        // engine is touched, while any other role goes on and passes a null URL and a false owner
        // flag to the engine.
        if (roomOwnerMode && TextUtils.isEmpty(url)) {
            return;
        }
        // The subclass decides on each start whether createEngine runs here; restartEngine calls
        // it without asking.
        if (shouldCreateEngine()) {
            engine.createEngine();
        }
        // Handlers are attached before startPush so callbacks raised during start are received.
        // stopPush removes this handler again.
        engine.getEngineEventHandler().addEventHandler(this);
        // A new mix-texture listener is requested from the subclass on every start.
        engine.setOnMessageListener(this, null, null, createMixTextureListener());

        pushUrl = roomOwnerMode ? url : null;
        int ret = engine.startPush(roomOwnerMode ? url : null, roomOwnerMode);
        Logger.logDebug(TAG, "startPush() 2  ****   ret = " + ret);
        // pushing is set whatever startPush returns. isJoinedChannel instead follows the joined flag
        // set by onJoinChannelSuccess.
        pushing = true;

        // The task reads the pushUrl field when it runs rather than when it is submitted, then
        // collects the local IP, a ping result for a fixed host and the DNS servers, and reports
        // them with the CPU architecture.
        taskQueue.submit(new TaskWorkerThread.Task2() {
            @Override
            public void execute() {
                String localNodeIp = NetworkDiagnostics.getLocalIp();
                String nodeIp = NetworkDiagnostics.ping("push.streaming.example");
                String dns = Arrays.toString(NetworkDiagnostics.getDnsServers(context.getApplicationContext()));
                AnalyticsEvents.reportAgoraPushIpInfo(CommonSetting.getInstance().getUserId(), pushUrl, localNodeIp, nodeIp, dns, cpuArchitecture);
                Logger.logDebug(TAG, "onStartPush localNodeIp = " + localNodeIp + " mPushUrl = " + pushUrl + " ping push.streaming.example result = " + nodeIp + " dnsServers = " + dns + " mCpuArchitectureInfo = " + cpuArchitecture);
            }
        });
    }

    @Override
    public void stopPush() {
        Logger.logDebug(TAG, "stopPush()  ****  ** ");
        if (!engineReady) {
            return;
        }

        // joined and pushing are cleared and the handler detached only when the engine is ready;
        // onPushStopped reaches the listener only if it is still set.
        engine.stopPush();
        joined = false;
        pushing = false;
        engine.getEngineEventHandler().removeEventHandler(this);

        NullSafe.ifPresent(listener, l -> l.onPushStopped());
    }

    public boolean isJoinedChannel() {
        return joined;
    }

    /**
     * The form the mic rooms ask in; same as isJoinedChannel.
     */
    public boolean isInChannel() {
        return isJoinedChannel();
    }

    /**
     * The sticker path that the mic rooms hand on; onPushUrl shows it.
     */
    public void setPushUrl(String path) {
        onPushUrl(path);
    }

    /**
     * Hands the current config, with new channel ids or role, to the engine again and recreates
     * it.
     */
    public void restartEngine() {
        if (!engineReady) {
            return;
        }
        // Unlike startPush, this ignores shouldCreateEngine and always calls createEngine after
        // reapplying the config.
        engine.configEngine(config);
        engine.createEngine();
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    // RTC：0 静音，1 恢复
    public void setLocalAudioState(int type) {
        // Only the engine reference is checked, not engineReady; a type other than 0 or 1 changes
        // nothing. The engine call matches setPushMuted's, but pushMuted and the listener are left
        // untouched.
        if (engine == null) {
            return;
        }
        if (type == 0) {
            audioMuted = true;
            engine.mutedLocalStream(0, 1, true);
        } else if (type == 1) {
            audioMuted = false;
            engine.mutedLocalStream(0, 1, false);
        }
    }

    // RTC：0 关闭摄像头，1 打开摄像头
    public void setLocalVideoState(int type) {
        // Same pattern as setLocalAudioState, using stream arguments 1 and 2 and the videoMuted
        // flag; other type values are ignored.
        if (engine == null) {
            return;
        }
        if (type == 0) {
            videoMuted = true;
            engine.mutedLocalStream(1, 2, true);
        } else if (type == 1) {
            videoMuted = false;
            engine.mutedLocalStream(1, 2, false);
        }
    }
    
    public void setLocalStreamMuted(int streamType, int streamValue, boolean muted) {
        if (engine != null) {
            // Type 0 updates audioMuted and type 1 videoMuted; any other type is still sent to the
            // engine with no flag changed. Example: (2, 5, true) reaches mutedLocalStream and
            // leaves both flags as they were.
            if (streamType == 0) {
                audioMuted = muted;
            } else if (streamType == 1) {
                videoMuted = muted;
            }
            engine.mutedLocalStream(streamType, streamValue, muted);
        }
    }
    
    public void setRemoteStreamMuted(int uid, boolean audioMuted, int streamType, boolean videoMuted) {
        if (engine != null) {
            engine.mutedRemoteStream(uid, audioMuted, streamType, videoMuted);
        }
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        if (engine == null) {
            return -1;
        }
        // Returns the engine's result for volume type 0; setEngineVolume below makes the same call
        // for any type but drops the result.
        return engine.setVolume(0, volume);
    }

    public void setEngineVolume(int type, int volume) {
        if (engine != null) {
            engine.setVolume(type, volume);
        }
    }

    @Override
    public boolean isConfigInited() {
        return configReady;
    }

    @Override
    public boolean isPushing() {
        return pushing;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // Returns -1 when there is no engine, the path is null or empty, or no file exists there;
        // otherwise the engine's own result.
        if (engine != null && !TextUtils.isEmpty(filePath) && AppUtil.fileExists(filePath)) {
            return engine.startAudioMixing(filePath, loopback, replace, cycle);
        } else {
            return -1;
        }

    }

    @Override
    public int stopAudioMixing() {
        // These three mixing controls share the rule of -1 when no engine exists and otherwise
        // pass the engine's result through.
        return engine == null ? -1 : engine.stopAudioMixing();
    }

    @Override
    public int pauseAudioMixing() {
        return engine == null ? -1 : engine.pauseAudioMixing();
    }

    @Override
    public int resumeAudioMixing() {
        return engine == null ? -1 : engine.resumeAudioMixing();
    }

    public void setPushMuted(boolean muted) {
        // Muting applies only while the engine is ready and pushing. After releaseEngine,
        // engineReady is false, so the listener is never reached once cleared.
        if (!engineReady || !pushing) {
            return;
        }
        // Because toggleMute flips pushMuted, a call stopped by the gate above leaves the flag as
        // it was, so toggling again asks for the same state. Example: pushMuted false and not
        // pushing, toggleMute calls setPushMuted(true), which returns and leaves pushMuted false.
        engine.mutedLocalStream(0, 1, muted);
        pushMuted = muted;
        if (muted) {
            listener.onMicOff();
        } else {
            listener.onMicOn();
        }
    }

    @Override
    public boolean isPushMuted() {
        return pushMuted;
    }

    @Override
    public void toggleMute() {
        setPushMuted(!pushMuted);
    }

    @Override
    public void setAppIdAndChannelId(String appId, String channelId) {
        Logger.logDebug(TAG, "setAppIdAndChannelId *** appId = " + appId + " *** channelId = " + channelId + " *** mIsEngineInited = " + engineReady);
        // Ids that arrive before init has created the engine are dropped and never applied.
        if (!engineReady) return;

        // The ids are stored before initConfig so the rebuilt config can set configReady once both
        // are non-empty; the new config goes to the engine here, but the engine is only recreated
        // by restartEngine, or by the next startPush when shouldCreateEngine holds.
        this.appId = appId;
        this.channelId = channelId;
        initConfig();

        engine.configEngine(config);
        Logger.logDebug(TAG, "setAppId *** 2   mChannelId = " + this.channelId);
    }

    protected void releaseEngine() {
        Logger.logDebug(TAG, "releaseEngine()  ****  ** ");
        // configReady is cleared even when no engine exists. With listener set to null afterwards,
        // the null-checked callbacks below stop notifying, and the task queue stays alive until
        // destroy shuts it down.
        configReady = false;
        if (engine != null) {
            engine.destroyEngine();
            engine.uinit();
            engineReady = false;
            engine = null;
        }
        if (context != null) {
            context = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void destroy() {
        Logger.logDebug(TAG, "clear()  ****  ** ");
        // Teardown order matters. EventBus events stop first. stopPush still needs the engine and
        // engineReady. Subclass cleanup runs before the engine is released, and the task queue
        // shuts down last.
        EventBusHelper.unregister(this);
        stopPush();
        releaseSubclassResources();
        releaseEngine();
        if (taskQueue != null) {
            taskQueue.shutdown();
            taskQueue = null;
        }
    }

    // ==================== AGEventHandler 回调 ====================

    @Override
    public void onWarning(int err) {
        Logger.logDebug(TAG, "onWarning code = " + err);
    }

    @Override
    public void onError(int err) {
        Logger.logDebug(TAG, "onError *** errcode = " + err);

        if (listener != null) {
            // Codes 1, 10, 20, 22 and 154 all report the network as down, 151 and 152 as up, a few
            // single codes get their own callback and any other value goes to onError; the
            // analytics report runs even without a listener. Example: err 152 calls
            // onNetworkStateChanged(true) and then reports 152.
            if (err == 1 || err == 10 || err == 20 || err == 22) {
                listener.onNetworkStateChanged(false);
            } else if (err == 102) {
                listener.onPublishFailed();
            } else if (err == 105) {
                listener.onStreamReconnecting();
            } else if (err == 107) {
                listener.onDeviceError();
            } else if (err == 154) {
                listener.onNetworkStateChanged(false);
            } else if (err == 151 || err == 152) {
                listener.onNetworkStateChanged(true);
            } else if (err == 1001) {
                listener.onCameraError();
            } else if (err == 1002) {
                listener.onLoadMediaEngineFailed();
            } else if (err == 1003) {
                listener.onConnectionBad();
            } else {
                listener.onError(err);
            }
        }

        AnalyticsEvents.reportAgoraError(CommonSetting.getInstance().getUserId(), roomOwnerMode, pushUrl, channelId, err);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Logger.logDebug(TAG, "onJoinChannelSuccess()  ****  ** uid = " + uid + " ** channel = " + channel);
        // joined is set before the listener hears of the join, so isJoinedChannel already returns
        // true inside onJoinSuccess.
        joined = true;
        if (listener != null) {
            listener.onJoinSuccess(channel, uid);
        }
        AnalyticsEvents.reportJoinChannelSuccess(uid, roomOwnerMode, pushUrl, channel);
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        if (stats != null) {
            // Integer division by 8: a txKBitRate of 1000 gives 125 and 7 gives 0. Only sessions
            // holding a pushUrl, that is room owners after startPush, forward it to the listener,
            // while the analytics report is sent for any non-null stats.
            int bitrate = stats.txKBitRate / 8;
            if (pushUrl != null && listener != null) {
                listener.onBitrateChanged(bitrate);
            }
            String cpuInfo = DeviceInfoUtil.getCpuInfo();
            AnalyticsEvents.reportAgoraCodeRateInfo(CommonSetting.getInstance().getUserId(), roomOwnerMode, pushUrl, channelId,
                    stats.totalDuration, stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate,
                    stats.txAudioKBitRate, stats.rxAudioKBitRate, stats.txVideoKBitRate, stats.rxVideoKBitRate,
                    stats.lastmileDelay, cpuInfo, stats.cpuTotalUsage, stats.cpuAppUsage);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        Logger.logDebug(TAG, "onUserMuteAudio i = " + uid + "  b = " + muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        // Only 710, 711 and 713 map to the playing, paused and finished callbacks; any other state
        // goes to onAudioMixingError together with the error code.
        switch (state) {
            case 710:
                NullSafe.ifPresent(listener, l -> l.onAudioMixingPlaying());
                break;
            case 711:
                NullSafe.ifPresent(listener, l -> l.onAudioMixingPaused());
                break;
            case 713:
                NullSafe.ifPresent(listener, l -> l.onAudioMixingFinished());
                break;
            default:
                NullSafe.ifPresent(listener, l -> l.onAudioMixingError(state, errorCode));
                break;
        }
    }

    @Override
    public void onPreviewMessage(int messageId, Object message1, Object message2) {
        Logger.logDebug(TAG, "onPushMessage *** msg_id = " + messageId);
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakerInfos, int totalVolume) {
        if (listener != null) {
            listener.onAudioVolumeIndication(speakerInfos, totalVolume);
        }
    }

    @Override
    public void onConnectionInterrupted() {
        Logger.logDebug(TAG, "===============  onConnectionInterrupted  =================");
        if (listener != null) {
            listener.onConnectionInterrupted();
        }
        AnalyticsEvents.reportConnectionInterrupted(CommonSetting.getInstance().getUserId(), roomOwnerMode, pushUrl, channelId);
    }

    @Override
    public void onConnectionLost() {
        Logger.logDebug(TAG, "===============  onConnectionLost  =================");
        if (listener != null) {
            listener.onConnectionLost();
        }
        AnalyticsEvents.reportConnectionLost(CommonSetting.getInstance().getUserId(), roomOwnerMode, pushUrl, channelId);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int dim) {
        Logger.logDebug(TAG, "onFirstRemoteVideoDecoded()  ****  ** uid = " + uid + " ** width = " + width + " ** height = " + height + " ** elapsed = " + dim);
        AnalyticsEvents.reportFirstFrame(CommonSetting.getInstance().getUserId(), roomOwnerMode, channelId, uid, pushUrl);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Logger.logDebug(TAG, "onUserJoined()  ****  ** uid = " + uid + " ** elapsed = " + elapsed);
        if (listener != null) {
            listener.onUserJoined(uid);
        }
        AnalyticsEvents.reportUserJoined(CommonSetting.getInstance().getUserId(), roomOwnerMode, channelId, uid, pushUrl);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Logger.logDebug(TAG, "onUserOffline()  ****  ** uid = " + uid + " ** reason = " + reason);
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
        AnalyticsEvents.reportUserOffline(CommonSetting.getInstance().getUserId(), roomOwnerMode, channelId, uid, pushUrl);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {

    }

    @Override
    public void onStreamPublished(String url, int error) {
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // The owner flag is reported only for the uid equal to the stored user id; any other uid
        // is reported as false. Example: uid 5, user id 5 and an owner session report true, while
        // uid 6 reports false.
        AnalyticsEvents.reportNetworkQuality((long) uid,
                uid == CommonSetting.getInstance().getUserId() ? roomOwnerMode : false,
                channelId, txQuality, rxQuality);
    }

    // ==================== EventBus ====================

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        // Both events mute remote audio for uid 0 with stream type 0 and differ only in the video
        // flag: -65513 passes true, -65512 passes false. Other types are ignored, and the handler
        // runs on the main thread.
        switch (event.type) {
            case -65513:
                setRemoteStreamMuted(0, true, 0, true);
                Logger.logVerbose(TAG, "mutedRemoteStream true");
                break;
            case -65512:
                setRemoteStreamMuted(0, true, 0, false);
                Logger.logVerbose(TAG, "mutedRemoteStream false");
                break;
            default:
                break;
        }
    }
}
