package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (ad attribution, not to be had here). It keeps the listener it is
 * given and tracks nothing; no conversion data ever comes, so the listener is told that the
 * conversion failed when tracking starts. The AppsFlyer id is random and lives for the process.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void startTracking(Application application) {
        if (listener != null) {
            listener.onInstallConversionFailure("no attribution service");
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
