/*
 * Drives a native live-push engine through its lifecycle. initEngine creates the engine; startPush
 * stores the URL and queues onMicOn on a worker thread; onMicOn configures the engine through
 * prepareEngine on first use and starts the push under pushLock. stopPush queues onStopPush on the
 * same worker. destroy stops the push, tears down and drops the engine, context and callback, then
 * shuts the worker down. Engine messages return through onPushMessage and onPreviewMessage, which
 * forward outcomes to the PushCallback, record preview and network states, and send analytics
 * reports.
 */
package com.galmeto.kkpush.preview;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AnalyticsEvents;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceInfoUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.MemoryUtil;
import com.galmeto.kkcommon.util.NetDiagnostics;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.TaskWorkerThread;

import java.util.Arrays;

public abstract class PushEngine extends PushManager implements BaseEngine.OnPushMessageListener, KKImageRenderer.OnPreviewMessageListener {

    private static final String TAG = "l";
    protected KKLiveEngine_Ex engine = null;
    protected KKPushConfig engineConfig = null;
    protected String pushUrl;
    protected String pushIp;

    protected boolean pushing = false;
    // CPU architecture info.
    protected String cpuInfo = "";
    /**
     * previewState and networkState hold the latest values from preview and push messages, and are
     * read only by the code-rate report.
     */
    private int previewState;
    private int networkState;

    /**
     * Keeps engine start, stop and teardown from overlapping between the worker thread and the
     * caller of destroy.
     */
    protected final Object pushLock = new Object();
    protected Context context;
    protected PushCallback callback;
    protected TaskWorkerThread handler;

    /**
     * Set by prepareEngine; once it is true, prepareEngine does nothing.
     */
    protected boolean engineInitialized = false;
    private boolean muted = false;

    public PushEngine(Context context, PushCallback callback) {
        // Loads the native library only when the shared setting reads false, then sets it so later
        // constructions skip the load.
        if (!CommonSetting.getInstance().isFirstInRoom()) {
            loadPushLibrary();
            CommonSetting.getInstance().setFirstInRoom(true);
        }

        this.context = context;
        this.callback = callback;
        // startPush and stopPush post their work here, so it runs off the caller's thread.
        this.handler = new TaskWorkerThread(10);

        cpuInfo = DeviceInfoUtil.getCpuArchitecture();
    }

    private static void loadPushLibrary() {
        //加载推流sdk
        System.loadLibrary("pushengine");
    }

    private void setLocalMute(boolean mute) {
        // Does nothing unless a push is running, so toggleMute before a push or after a stop
        // leaves muted unchanged and fires no callback.
        if (engine == null || !pushing) {
            return;
        }
        engine.mutedLocalStream(0, 1, mute);
        muted = mute;
        if (mute) {
            callback.onMicOff();
        } else {
            callback.onMicOn();
        }
    }

    /**
     * Configures the engine once: createEngine must already have set engine, and engineInitialized
     * makes repeat calls return early. The config is applied before createEngine; this object is
     * then registered for push and preview messages, together with the subclass's mix-texture
     * listener.
     */
    protected void prepareEngine() {
        if (engine == null || engineInitialized) {
            return;
        }

        if (engineConfig == null) {
            engineConfig = createPushConfig();
        }
        engine.configEngine(engineConfig);
        engine.createEngine();
        engine.setOnMessageListener(this, this, null, createMixTextureListener());
        engine.setIsAdaptiveBitrate(true, KKLiveEngine_Ex.AdaptiveBitrate_level.AdaptiveBitrate_2.ordinal());

        engineInitialized = true;
    }

    protected abstract KKImageRenderer.OnGetMixTextureListener createMixTextureListener();

    protected abstract void releaseRenderer();

    protected abstract KKPushConfig createPushConfig();

    protected abstract KkGLSurfaceView onPushReady();

    protected void initEngine() {
        createEngine();
    }

    /**
     * Creates the engine only if none exists. The subclass supplies the surface view and model
     * path, the beauty flag follows the shared setting, and the push config is built here for
     * prepareEngine to reuse.
     */
    protected void createEngine() {
        if (engine == null) {
            /**
             * 美颜库
             */
            engine = new KKLiveEngine_Ex(onPushReady(), context.getApplicationContext(), KKLiveEngine_Ex.Engine_Type.kkengine.ordinal(),
                    CommonSetting.getInstance().useSenseMeEngine() ? BeautyFlag.SENSEME_ENGINE : BeautyFlag.KK_ENGINE, true);
            engine.init(context, KKLiveEngine_Ex.Engine_Type.kkengine.ordinal());

            String actionModePath = getActionModelPath();
            engine.setModelPath(actionModePath,null,null, null);

            engineConfig = createPushConfig();

            Logger.logDebug(TAG, "initEngine actionModelPath = " + actionModePath);
        }
    }

    //开始推流
    protected void onMicOn() {
        // A start queued before destroy finds no context left.
        if (context == null) return;
        // network type 0 means no network
        Logger.logDebug(TAG, "onStartPush ---- mPushUrl = " + pushUrl + " ** mEngine = " + engine + " ** mIsPushing = " + pushing + " ** network none =" + (AppUtil.getNetworkType(context) == 0));

        // Priority checking
        if (TextUtils.isEmpty(pushUrl)) return;
        if (engine == null) return;
        if (pushing) return;
        if (AppUtil.getNetworkType(context) == 0) return;

        // The checks above run without the lock; engine is checked again under pushLock because
        // destroy can release it between the two.
        synchronized (pushLock) {
            if (engine == null) return;
            prepareEngine();

            int ret = engine.startPush(pushUrl, true);//开始推流
            // A nonzero return counts as a failure and leaves pushing false.
            if (ret != 0) {
                if (callback != null) {
                    callback.onPushFailed();
                }
            } else {
                pushing = true;
                pushIp = engine.getPushIp();

                // muted is cleared before setLocalMute, which only acts now that pushing is true,
                // and which reports onMicOn to the callback.
                muted = false;
                setLocalMute(false);

                Logger.logVerbose(TAG, "918918=======onStartPush ret = " + ret + ", pushUrl = " + pushUrl);
            }
        }
    }

    protected void onStopPush() {
        Logger.logDebug(TAG, "onStopPush ----  ** mIsPushing = " + pushing);

        // Returns without locking when nothing is pushing, so a second stop does nothing.
        if (!pushing || engine == null) {
            return;
        }

        synchronized (pushLock) {
            engine.stopPush();
            pushing = false;
            NullSafe.ifPresent(callback, it -> it.onPushStopped());
        }
    }

    @Override
    public void stopPush() {
        Logger.logDebug(TAG, "stopPush ---- ");
        // Queued on the worker thread, so isPushing stays true until the task runs onStopPush.
        handler.submit(new TaskWorkerThread.Task2() {
            @Override
            public void execute() {
                onStopPush();
            }
        });
    }

    @Override
    public void destroy() {
        // onStopPush locks pushLock again inside this block; this works because Java monitors are
        // reentrant.
        synchronized (pushLock) {
            onStopPush();
            releaseRenderer();
            releaseEngine();
        }
        if (handler != null) {
            handler.shutdown();
            handler = null;
        }
    }

    /**
     * Detaches the listeners before uinit and destroyEngine, then drops context and callback. With
     * engine null, later startPush and prepareEngine calls return early.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.setOnMessageListener(null, null, null, null);
            engine.uinit();
            engine.destroyEngine();
            engine = null;
        }
        if (context != null) {
            context = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    @Override
    public void toggleMute() {
        setLocalMute(!muted);
    }

    @Override
    public boolean isPushMuted() {
        return muted;
    }

    @Override
    public boolean isPushing() {
        return pushing;
    }

    @Override
    public void onPreviewMessage(int state, Object para, Object ext) {
        switch (state) {
            case 268435457: {
                // ext must be an Integer for this cast; the stored value is read only when the
                // code-rate report is sent.
                previewState = (int) ext;
                break;
            }
        }
    }

    @Override
    public void onPushMessage(int state, Object para, Object ext) {
        switch (state) {
            // Connection and push outcomes go to the callback while it is still set (releaseEngine
            // clears it), and each outcome is reported to analytics with the URL and IP.
            case 268435456: { //推流成功
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_CONNECT_SUCCESS");

                if (callback != null) {
                    callback.onConnectSuccess();
                }
                AnalyticsEvents.reportEvent("push_success", CommonSetting.getInstance().getUserId(), pushUrl, pushIp);
                break;
            }
            case 268435461: {//连接超时
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_CONNECT_TIMEOUT");
                if (callback != null) {
                    callback.onConnectTimeout();
                }
                AnalyticsEvents.reportEvent("push_connect_timeout", CommonSetting.getInstance().getUserId(), pushUrl, pushIp);
                break;
            }
            case 268435462: { //连接失败
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_CONNECT_FAILED");
                if (callback != null) {
                    callback.onConnectFailed();
                }
                AnalyticsEvents.reportEvent("push_connect_failed", CommonSetting.getInstance().getUserId(), pushUrl, pushIp);
                break;
            }
            case 268435463: {//推流失败
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_PUSH_FAILED");
                if (callback != null) {
                    callback.onPushFailed();
                }
                AnalyticsEvents.reportEvent("push_failed", CommonSetting.getInstance().getUserId(), pushUrl, pushIp);
                break;
            }
            // Bitrate rises and drops are only reported to analytics, passing false for up and
            // true for down.
            case 268435479: { //码率提升
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_BITRATE_UP");
                AnalyticsEvents.reportBitrateChange(CommonSetting.getInstance().getUserId(), false, pushUrl, pushIp);
                break;
            }
            case 268435478: {//码率调低
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_BITRATE_DOWN");

                AnalyticsEvents.reportBitrateChange(CommonSetting.getInstance().getUserId(), true, pushUrl, pushIp);
                break;
            }
            case 268435464: {                // 网络阻塞
                Logger.logDebug(TAG, "onPushMessage KKPUSH_MSG_NETWORK_BLOCK");
                if (callback != null) {
                    callback.onNetworkBlocked();
                }
                AnalyticsEvents.reportPushNetworkBlock(CommonSetting.getInstance().getUserId(), pushUrl, pushIp);
                break;
            }
            case 268435468: {
                // para must be an Integer. cpk reaches the callback only when a push URL is set,
                // but the usage report is sent in every case and carries the last preview and
                // network states seen.
                int cpk = (int) para;
                // 上报码率
                if (pushUrl != null) {
                    if (callback != null) {
                        callback.onBitrateChanged(cpk);
                    }
                }

                String cpuUsage = DeviceInfoUtil.getCpuUsage();
                String memUsage = DeviceInfoUtil.getMemoryUsage(android.os.Process.myPid());
                String availMem = DeviceInfoUtil.getAvailableMemory();

                //获取总内存
                String totalMem = MemoryUtil.getTotalMemory();
                AnalyticsEvents.reportPushCodeRate(CommonSetting.getInstance().getUserId(), pushUrl, pushIp, cpk, previewState, networkState, availMem, cpuUsage, memUsage, totalMem);

                break;
            }

            case 268435476:
                // Saved for the next code-rate report.
                networkState = (int) para;
                break;
        }
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // Returns -1 without touching the engine when there is no engine, the path is empty, or no
        // file exists at the path.
        if (engine == null || TextUtils.isEmpty(filePath) || !AppUtil.fileExists(filePath)) {
            return -1;
        }

        return engine.startAudioMixing(filePath, loopback, replace, cycle);
    }

    @Override
    public int stopAudioMixing() {
        // Also returns -1 when there is no engine.
        if (engine == null) {
            return -1;
        }

        return engine.stopAudioMixing();
    }

    @Override
    public void startPush(String pushUrl) {
        Logger.logDebug(TAG, "startPush ---- pushUrl = " + pushUrl + " ** mIsPushing = " + pushing + " ** mEngine = " + engine);

        if (TextUtils.isEmpty(pushUrl)) return;
        if (engine == null) return;
        if (pushing) return;

        // Stored before queueing, because onMicOn in the worker task reads this field rather than
        // the argument.
        this.pushUrl = pushUrl;
        // Taken on the caller's thread, so the diagnostics still have an application context if
        // destroy clears context before the task runs.
        final Context appContext = context.getApplicationContext();
        handler.submit(new TaskWorkerThread.Task2() {
            @Override
            public void execute() {
                // The diagnostics below run even when onMicOn returned early, so pushIp may be
                // null or left over from an earlier push.
                onMicOn();

                String localNodeIp = NetDiagnostics.getLocalNodeIp();
                String pingResult = NetDiagnostics.ping("ingest.example");
                String dnsServers = Arrays.toString(NetDiagnostics.getDnsServers(appContext));
                long userId = CommonSetting.getInstance().getUserId();
                AnalyticsEvents.reportPushIpInfo(userId, PushEngine.this.pushUrl, pushIp, localNodeIp, pingResult, dnsServers, cpuInfo);

                Logger.logDebug(TAG, "onStartPush localNodeIp = " + localNodeIp + " mPushUrl = " + PushEngine.this.pushUrl + " ping ingest.example result = " + pingResult + " dnsServers = " + dnsServers + " mCpuArchitectureInfo = " + cpuInfo);
            }
        });
    }
}
