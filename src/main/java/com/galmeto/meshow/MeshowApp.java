/*
 * Application class that sets the app up in two stages and tears it down on exit. onCreate
 * initializes settings and leak detection, registers the activity callbacks, runs the common
 * initializer, starts the monitoring and attribution agents, and creates the AppStatusManager.
 * init, guarded by the initialized flag, does the rest once: local settings, modules, a background
 * task that installs an HTTP cache and preloads data, statistics, the IM stack and the status
 * receivers. init must run after onCreate, because it uses appHelper, which only onCreate assigns.
 * onAppExit undoes init's work only if init ran, and in every case clears image memory and
 * schedules removal of the HTTP cache.
 */
package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.galmeto.bangim.BangImApp;
import com.galmeto.bangim.ImFlags;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.core.chat.ChatSessionManager;
import com.galmeto.bangim.core.chat.ServerConfig;
import com.galmeto.bangim.im.manager.ConversationManager;
import com.galmeto.bangim.core.conversation.ImEndpoint;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.room.chat.ChatMessageCache;
import com.galmeto.kkcommon.room.chat.ChatResourceLoader;
import com.galmeto.kkcommon.room.chat.ChatUserCache;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.user.BangUserManager;
import com.galmeto.kkcommon.util.ActivityLeakCleaner;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.BreakRecordDownloader;
import com.galmeto.kkcommon.util.FileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.im.ImNotifyFilter;
import com.galmeto.meshow.main.TransReceiver;
import com.galmeto.meshow.main.home.HomeCacheManager;
import com.galmeto.meshow.room.entry.AppContext;
import com.galmeto.meshow.room.stats.StatsEnabler;
import com.galmeto.meshow.roombridge.RoomEntryBridge;
import com.galmeto.meshow.util.AppStatusBroadcastReceiver;
import com.galmeto.meshow.util.AppStatusManager;
import com.galmeto.statistics.StatisticsAgent;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@NBSInstrumented
public class MeshowApp extends KKCommonApplication {

    /**
     * Set near the start of init, so later calls return early. onAppExit resets it, which lets
     * init run again.
     */
    public boolean initialized = false;
    private AppStatusManager appHelper;
    private AppStatusBroadcastReceiver statusReceiver;
    private TransReceiver transReceiver;

    /**
     * Only onActivityDestroyed does any work. After each activity is destroyed, it clears the
     * static views and contexts held by ActivityLeakCleaner.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.logDebug("MeshowApp", "onActivityDestroyed activity = " + activity);
            ActivityLeakCleaner.clearStaticViews();
            ActivityLeakCleaner.clearStaticContexts();
        }
    };

    private void initAppsFlyer() {
        // Every callback only logs; no conversion or attribution data is stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Logger.logVerbose("MeshowApp", "appsflyer onInstallConversionDataLoaded");
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Logger.logVerbose("MeshowApp", "appsflyer  onInstallConversionFailure " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Logger.logVerbose("MeshowApp", "appsflyer  onAppOpenAttribution");

            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.logVerbose("MeshowApp", "appsflyer onAttributionFailure " + s);

            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        // Tracking starts only after the library has been initialized with the listener above.
        AppsFlyerLib.getInstance().startTracking(this);
    }

    private void initModules() {
        // The room entry bridge is created before payment is initialized.
        RoomEntryBridge.create();
        com.galmeto.fillmoney.payment.PaymentInitializer.init();
    }

    public void onAppExit() {

        Logger.logWarning("MeshowApp", ">>123====MeshowApp onAppExit<<");

        // Cleared before teardown, so a second exit skips this block and releases nothing twice.
        if (initialized) {
            initialized = false;
            releaseCommon();
            RequestDispatcher.getInstance().cancelAll();
            // appHelper is the instance onCreate created.
            appHelper.stopAppStatusMonitor();
            // The receivers are nulled after release, so later exits do not unregister them again.
            if (statusReceiver != null) {
                statusReceiver.unregister();
                statusReceiver = null;
            }

            if (transReceiver != null) {
                transReceiver.release();
                transReceiver = null;
            }
            AppContext.release();

            ModuleRegistry.reset();

            StModelChecker.getInstance().release();

            AppInitializer.releaseResources();

            DynamicPublishManager.shutdown();
            AudioFocusManager.getInstance().abandonFocus();

            BangUserManager.getInstance().release();
            ChatSessionManager.release();
            ConversationManager.release();
            StrangerManager.getInstance().clear();
            ChatMessageCache.getInstance().clear();
            ChatUserCache.getInstance().clear();
            if (HomeCacheManager.getInstance() != null) {
                HomeCacheManager.getInstance().release();
            }
        }

        // Runs whether or not init ran. A failure here is printed and does not stop the cache
        // cleanup below.
        try {
            ImageLoader.get(this).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a worker thread, the installed cache, if any, is closed before its directory is
        // deleted. This is the same cacheDir/http directory that init installs the cache into.
        TaskExecutor.getInstance().execute(() -> {
            HttpResponseCache installedCache = HttpResponseCache.getInstalled();
            if (installedCache != null) {
                try {
                    installedCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppUtil.deleteRecursive(new File(AppEnvironment.cacheDir, "http"));
        });
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The instrumentation begin and end calls wrap super.attachBaseContext.
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    @Override
    public void exit() {
        // The superclass exit runs first, then this class's teardown.
        super.exit();
        onAppExit();

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void init(Context base) {
        Logger.logWarning("MeshowApp", ">>123===MeshowApp init 0");
        // A repeated call, or one made while init is still running on the same thread, returns
        // here, because the flag is set before the other steps run.
        if (initialized) {
            return;
        }

        // step 0.
        LocalSettings.init(this);

        // step 1. 初始化一些对象
        initialized = true;
        Logger.logWarning("MeshowApp", ">>123===MeshowApp init 1");
        // The app instance is passed with the value 1, where onCreate passes 2 to
        // initWithoutPermissions.
        AppInitializer.initAfterPermissions(this, 1);
        DynamicPublishManager.init(base);
        initModules();
        Logger.logWarning("MeshowApp", ">>123====init 3");
        // step 2. 预加载数据
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // onAppExit closes and deletes this same directory.
                File httpCacheDir = new File(AppEnvironment.cacheDir, "http");

                // HTTP 响应缓存，128MiB
                try {
                    // The size limit is 128 × 1024 × 1024 = 134,217,728 bytes. If install fails,
                    // the error is printed and preloading goes on without a cache.
                    HttpResponseCache.install(httpCacheDir, 128 * 1024 * 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int version = AppUtil.getVersionCode();
                // Config is marked not ready when the stored version code differs from the
                // installed one, for example stored 120 against installed 121.
                if (LocalSettings.getInstance().getVersionCode() != version) {
                    LocalSettings.getInstance().setConfigReady(false);
                }
                String channelSource = AppUtil.loadChannelSource(MeshowApp.this);
                String lastChannel = LocalSettings.getInstance().getChannelId();
                // A missing stored channel always resets the config flag. Because equals is called
                // on lastChannel, a null channelSource also counts as a change whenever a channel
                // was stored.
                if (null == lastChannel || !lastChannel.equals(channelSource)) {
                    LocalSettings.getInstance().setConfigReady(false);
                }

                PushConfig.init(MeshowApp.this);

                //初始化 AudioFocusManager
                AudioFocusManager.getInstance().init(getApplicationContext());
                BangUserManager bangUserManager = BangUserManager.getInstance();
                bangUserManager.init(MeshowApp.this.getApplicationContext());
                // The user manager is given the application context before it loads.
                bangUserManager.load();

                // 使用前初始化一下
                ChatResourceLoader.init(base);
                // Preloading follows ChatResourceLoader.init on the same context.
                ChatResourceLoader.preload(base);

                StModelChecker.getInstance().init(null);

                // 内容预加载
                FileManager.getInstance().preload();
                AppUtil.preloadAppData();

                BreakRecordDownloader.getInstance().fetchBreakRecords();
            }
        });
        // The user id is read from LocalSettings on the calling thread, when this line runs.
        StatisticsAgent.getInstance().init(new StatsEnabler(), LocalSettings.getInstance().getUserId(), base, AppUtil.getUniqueDeviceId(base),
                AppUtil.getLoginState(), AppUtil.getTimestampString(), "1", 1, AppUtil.getVersionCode());
        // Runs after the statistics agent has been initialized.
        AppSettings.updateStatisticsUpload();

        ImFlags.enabled = true;

        // 初始化IM环境
        BangImApp.setServer(ImEndpoint.host, Integer.parseInt(ServerConfig.IM_SERVER.getPort()));
        // Runs after setServer. The port string there is parsed with Integer.parseInt, which
        // throws NumberFormatException if it is not a number; init would then stop with
        // initialized already true.
        BangImApp.init(this);
        ChatManager.getInstance().init(this);
        ImNotifyFilter.registerDefault();
        ChatSessionManager.init();
        ConversationManager.init();

        statusReceiver = new AppStatusBroadcastReceiver(getApplicationContext());
        transReceiver = new TransReceiver(getApplicationContext());
        // Throws NullPointerException if init runs before onCreate has assigned appHelper.
        appHelper.startAppStatusMonitor();
        initCommon();
        HomeCacheManager.init();
        com.facebook.FacebookSdk.sdkInitialize(this);
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        Logger.logWarning("MeshowApp", ">>123====MeshowApp init 2");
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();

        super.onCreate();
        // Runs before the analyzer check, so the leak analyzer process also gets these settings.
        AppSettings.init(2, Boolean.FALSE);

        // In LeakCanary's analyzer process, onCreate closes the instrumentation bracket and
        // returns, skipping all the setup below, appHelper included.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            NBSAppInstrumentation.applicationCreateEndIns();
            return;
        }
        com.squareup.leakcanary.LeakCanary.install(this);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        Logger.logWarning("MeshowApp", ">>>>>>>>>>>onCreate<<<<<<<<<<<<<");
        Logger.logWarning("MeshowApp", "123====onCreate 1 this = " + this);


        AppInitializer.initWithoutPermissions(this, 2, false);

        Logger.logWarning("MeshowApp", "123====onCreate 2 this = " + this);

        // Loads and initializes the AsyncTask class on the thread running onCreate; any Throwable
        // is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).startInApplication(this);
        initAppsFlyer();

        // Created last; init depends on this instance.
        appHelper = new AppStatusManager();
        // Ends the instrumentation bracket on the normal path; the analyzer path ends it
        // separately above.
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    @Override
    public void onTerminate() {
        Logger.logWarning("MeshowApp", ">>>>123====MeshowApp onTerminate<<<<");

        // Teardown runs before super.onTerminate, and the activity callbacks are unregistered only
        // after that.
        exit();

        super.onTerminate();
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
