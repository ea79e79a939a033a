/*
 * Brings the app's shared services up in two phases and takes them down again, keeping all of its
 * state in static fields. initWithoutPermissions runs first. It writes screen metrics into
 * AppEnvironment and AppSettings, loads the native library, initialises CommonSetting and
 * AppConfigManager, aligns the stored language with the device locale and loads the video
 * libraries. initAfterPermissions then prepares storage, arranges for analytics to start once a
 * loaded config enables them, and queues a log prune and optional upload on TaskExecutor. That log
 * step reads CommonSetting, so the first phase must already have run. releaseResources clears
 * session-level state, cancels downloads and flushes analytics.
 */
package com.galmeto.kkcommon;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galmeto.analytics.KKAgent;
import com.galmeto.analytics.UploadMode;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.cfg.ConfigDownloader;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.manager.SnsShareHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.LocaleHelper.LocaleUtils;
import com.galmeto.kkcommon.util.LogFileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.video.VideoManager;

import java.io.File;
import java.util.Locale;

/**
 * Holds only static members, so every caller in the process shares the same values.
 */
public class AppInitializer {
    private static final String TAG = "l";
    /**
     * Read and written through the synchronized getter and setter, and set back to 0 by
     * releaseResources. This is a different field from AppSettings.cacheExpireMinutes, which
     * initWithoutPermissions sets for server type 1.
     */
    private static long cacheExpireMinutes = 0L;
    public static boolean debugMode = false;
    public static long timeoutMillis = 2000L;

    /** When the app last went to the background (ms), 0 while it is in front. */
    private static long backgroundTime;

    public static long getBackgroundTime() {
        return backgroundTime;
    }

    public static void setBackgroundTime(long time) {
        backgroundTime = time;
    }

    /** Whether a user was logged in when the app last went to the background. */
    private static boolean loginOnBackground;

    public static void setLoginOnBackground(boolean loggedIn) {
        loginOnBackground = loggedIn;
    }

    private static void cleanupLogsAsync() {
        // The file work is handed to TaskExecutor, so this method returns without waiting for the
        // prune or the upload.
        TaskExecutor.getInstance().execute(() -> {
            try {
                File logDir = new File(AppEnvironment.customLogDir);
                if (logDir.exists() && logDir.isDirectory()) {
                    File[] logFiles = logDir.listFiles();
                    // listFiles gives null when the directory cannot be listed, and the loop is
                    // then skipped instead of throwing.
                    if (logFiles != null) {
                        for (int i = 0; i < logFiles.length; i++) {
                            long diff = AppUtil.daysBetween(System.currentTimeMillis(), logFiles[i].lastModified());
                            // Only files with a day gap above 2 are removed: a gap of 3 deletes
                            // the file, while a gap of exactly 2 keeps it. The result of delete is
                            // ignored, so a file that cannot be removed simply stays.
                            if (diff > 2) {
                                logFiles[i].delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure anywhere in the prune is printed and swallowed, so the upload check
                // below still runs.
                e.printStackTrace();
            }
            // Starts an upload only if none is running. initAnalytics reads the log setting
            // directly, so it does not depend on the flag set next.
            if (CommonSetting.getInstance().isLogEnabled() && !LogFileManager.isRunning()) {
                // Setting this flag also makes initAnalytics turn on KKAgent debug logging if it
                // runs after this point.
                AppSettings.isStatisticsEnabled = true;
                LogFileManager.LogUploadConfig config = new LogFileManager.LogUploadConfig();
                config.setEnabled(true);
                config.setDirectory(AppEnvironment.customLogDir);
                config.setPrefix("sk_log");
                LogFileManager.upload(config);
            }
        });
    }

    private static void flushAndDestroyAnalytics() {
        // Pending events are sent only when KKAgent reports it was initialised, but onDestroy is
        // called in both cases.
        if (KKAgent.isInit()) {
            KKAgent.sendAllData();
        }
        KKAgent.onDestroy();
    }

    public static synchronized long getCacheExpireMinutes() {
        return cacheExpireMinutes;
    }

    public static void initAfterPermissions(final Context context, int configResId) {
        Logger.logInfo(TAG, "==initAfterPermissions==");
        // Runs before the log cleanup queued at the end of this method, which opens
        // AppEnvironment.customLogDir.
        AppEnvironment.initStorage(configResId);
        // The listener is set before the downloader is wired to AppConfigManager, so a config
        // delivered that way already finds it in place. Analytics start only when that config has
        // analytics enabled, and every later load that passes the check calls initAnalytics again.
        AppConfigManager.getInstance().setChangeListener(new AppConfigManager.OnConfigLoadedListener() {
            @Override
            public void onLoaded() {
                if (AppConfigManager.getInstance().getAppConfig().isAnalyticsEnabled()) {
                    initAnalytics(context);
                }
            }
        });
        // The server's current config, which the manager takes and hands to the listener above.
        new ConfigDownloader(context).setListener(AppConfigManager.getInstance());
        // The returned instance is discarded; the call only makes sure the DownloadManager
        // singleton exists at this point.
        DownloadManager.getInstance();
        cleanupLogsAsync();
    }

    /**
     * Analytics upload constantly to the KK analytics URL. Debug logging is added when either the
     * statistics flag or the log setting is on.
     */
    private static void initAnalytics(Context context) {
        KKAgent.init(context, UploadMode.constantly);
        KKAgent.setServerUrl(ServerUrl.KK_ANALYTICS_URL.getUrl());
        KKAgent.setAnalyticOn(true);
        if (AppSettings.isStatisticsEnabled || CommonSetting.getInstance().isLogEnabled()) {
            KKAgent.setDebugLogOn(true);
        }
    }

    private static void syncAppLanguage() {
        // Builds a key such as "vi_VN" from the language and the country, or just the language
        // when the country is empty.
        Locale sysLocale = LocaleUtils.getCurrentLocale();
        String sysLan = sysLocale.getLanguage();
        String country = sysLocale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            sysLan = sysLan + "_" + country;
        }
        Logger.logVerbose(TAG, "init sys language lan = " + sysLan);
        Logger.logVerbose(TAG, "init app language lan = " + CommonSetting.getInstance().whisperAll());
        // Only "in_ID" and "vi_VN" are kept as the app language; every other key maps to "en",
        // including "vi" with no country. Example: a device on "en_US" with "in_ID" stored clears
        // the cache and saves "en".
        switch(sysLan) {
            case "in_ID":
            case "vi_VN":
                // The cache is cleared and the language saved only when the stored value differs,
                // so a relaunch with an unchanged locale does no file work.
                if (!CommonSetting.getInstance().whisperAll().equals(sysLan)) {
                    clearLanguageCache();
                    CommonSetting.getInstance().saveDefLanguage(sysLan);
                }
                break;
            default:
                if (!CommonSetting.getInstance().whisperAll().equals("en")) {
                    clearLanguageCache();
                    CommonSetting.getInstance().saveDefLanguage("en");
                }
        }
    }

    private static void clearLanguageCache() {
        // Runs on every language change: it deletes the whole gift cache directory and resets the
        // send-phone-info flag to false.
        AppUtil.deleteRecursive(new File(AppEnvironment.giftCacheDir));
        CommonSetting.getInstance().setSendPhoneInfo(false);
    }

    public static void initWithoutPermissions(Context context, int configResId, boolean show) {
        Logger.logInfo(TAG, "==initNoNeedPermissions==");
        // Fills the screen metrics first; the same values are computed again further down in this
        // method.
        initParameters(context);
        loadNativeLibrary(context);
        // CommonSetting has to be initialised before syncAppLanguage, which reads and writes it
        // through getInstance.
        CommonSetting.initialize(context);
        AppConfigManager.init(context);
        syncAppLanguage();
        VideoManager.getInstance().loadLibraries();
        // Server type 1 overrides the cache expiry and the game chat room; every other server type
        // keeps the existing values.
        if (AppSettings.serverType == 1) {
            AppSettings.cacheExpireMinutes = 10080;
            AppEnvironment.gameChatRoom = "meshow.chatroom";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppEnvironment.screenDensity = dm.density;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Width always takes the shorter side and height the longer, whatever the orientation. For
        // example, 1920x1080 in landscape gives deviceWidth 1080 and fallbackHeight 1920, and so
        // does 1080x1920 in portrait.
        if (widthPixels > heightPixels) {
            AppEnvironment.deviceWidth = heightPixels;
            AppEnvironment.fallbackHeight = widthPixels;
        } else {
            AppEnvironment.deviceWidth = widthPixels;
            AppEnvironment.fallbackHeight = heightPixels;
        }
        AppEnvironment.density = dm.density;
        AppEnvironment.screenWidth = AppEnvironment.deviceWidth;
        AppSettings.screenWidth = AppEnvironment.deviceWidth;
        AppEnvironment.screenHeight = AppEnvironment.fallbackHeight;
        AppEnvironment.deviceHeight = AppEnvironment.fallbackHeight;
        AppEnvironment.realHeight = AppEnvironment.getWindowHeight();
        // Unlike initParameters, this pass also records the navigation bar height and the
        // navigation bar width.
        AppEnvironment.heightOffset = AppUtil.getNavigationBarHeight(context);
        AppEnvironment.minHeight = AppUtil.getNavigationBarWidth(context);
        // The status bar height is filled only while the field is still 0. initParameters has
        // already tried once, so this branch is reached only when that first attempt left 0.
        if (AppEnvironment.fixedWidth == 0 && context != null) {
            AppEnvironment.fixedWidth = AppUtil.getStatusBarHeightSafe(context);
            Logger.logInfo(TAG, "statusBarHeight = " + AppEnvironment.fixedWidth);
        }
        Logger.logInfo(TAG, "==initNoNeedPermissions end==");
    }

    private static void initParameters(Context context) {
        Logger.logInfo(TAG, ">>>initParameters<<<<");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppEnvironment.screenDensity = dm.density;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        if (widthPixels > heightPixels) {
            AppEnvironment.deviceWidth = heightPixels;
            AppEnvironment.fallbackHeight = widthPixels;
        } else {
            AppEnvironment.deviceWidth = widthPixels;
            AppEnvironment.fallbackHeight = heightPixels;
        }
        AppEnvironment.density = dm.density;
        AppEnvironment.screenWidth = AppEnvironment.deviceWidth;
        AppSettings.screenWidth = AppEnvironment.deviceWidth;
        AppEnvironment.screenHeight = AppEnvironment.fallbackHeight;
        AppEnvironment.deviceHeight = AppEnvironment.fallbackHeight;
        AppEnvironment.realHeight = AppEnvironment.getWindowHeight();
        if (AppEnvironment.fixedWidth == 0 && context != null) {
            AppEnvironment.fixedWidth = AppUtil.getStatusBarHeightSafe(context);
            Logger.logInfo(TAG, "statusBarHeight = " + AppEnvironment.fixedWidth);
        }
    }

    private static void loadNativeLibrary(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        Logger.logDebug(TAG, "loadSo , SDK Version: " + apiLevel);
        // System.loadLibrary throws UnsatisfiedLinkError when the library is absent. Nothing here
        // catches it, so initWithoutPermissions stops before CommonSetting is initialised.
        System.loadLibrary("magic");
    }

    public static synchronized void onSwitchChanged(boolean enabled) {
    }

    public static synchronized void setCacheExpireMinutes(long minutes) {
        cacheExpireMinutes = minutes;
    }

    public static void releaseResources() {
        // Tears down in a fixed order: callbacks, session, downloads, sharing and video first,
        // then the analytics flush, and last the cache expiry reset to 0.
        CallbackManager.getInstance().clear();
        CommonSetting.resetSession();
        DownloadManager.getInstance().cancelAll();
        SnsShareHelper.getInstance().release();
        VideoManager.getInstance().reset();
        flushAndDestroyAnalytics();
        cacheExpireMinutes = 0L;
    }
}
