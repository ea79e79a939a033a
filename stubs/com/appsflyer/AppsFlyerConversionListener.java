package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (ad attribution, not to be had here): the listener of
 * conversion and attribution data.
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
