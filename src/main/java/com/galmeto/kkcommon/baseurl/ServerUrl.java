package com.galmeto.kkcommon.baseurl;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;

/**
 * Each entry holds four URLs. getUrl picks one from the environment flags and reads them on every
 * call, so a change to the flags applies to the next request.
 */
public enum ServerUrl {

    DOMAIN_API(
            "http://203.0.113.10:9890/",
            "https://api.service.example/",
            "http://lb.service.example:9099/",
            "http://203.0.113.20:9090/"
    ),

    HTTP_CHARGE_API(
            "http://203.0.113.30:91/api8m/s0?params=",
            "https://api8.service.example/api8/s0?params=",
            "https://api8.service.example/api8/s0?params=",
            "http://203.0.113.20:9191/api8/s0?params="
    ),

    DOMAIN_SOCKET(
            "http://203.0.113.10:11005/",
            "http://into.service.example/",
            "http://into.service.example/",
            "http://203.0.113.20:81/"
    );

    public String defaultUrl;
    public String fallbackUrl;
    public String betaUrl;
    public String devUrl;

    ServerUrl(String defaultUrl, String fallbackUrl, String betaUrl, String devUrl) {
        this.defaultUrl = defaultUrl;
        this.fallbackUrl = fallbackUrl;
        this.betaUrl = betaUrl;
        this.devUrl = devUrl;
    }

    static ArrayMap<String, ServerUrl> urlMap;

    /**
     * In test mode this returns devUrl when previewing and devUrl is non-empty, otherwise
     * defaultUrl. Outside test mode it returns betaUrl in debug mode when betaUrl is non-empty,
     * otherwise fallbackUrl. For example, test mode off and debug mode on selects betaUrl. The
     * setting meshow.server then sends it to the stand-in (pointAtServer).
     */
    public String getUrl() {
        return pointAtServer(envUrl());
    }

    /**
     * With the system property meshow.server set (e.g. http://127.0.0.1:8080, the stand-in in
     * stubs/standin/server), every http(s) address goes to that server, its path and query kept.
     */
    public static String pointAtServer(String url) {
        String server = System.getProperty("meshow.server");
        if (TextUtils.isEmpty(server) || url == null || !url.matches("(?s)https?://.*")) return url;
        return server + url.replaceFirst("^https?://[^/?]*", "");
    }

    private String envUrl() {
        if (EnvConfig.isTestMode) {
            if(AppSettings.isPreview && !TextUtils.isEmpty(devUrl)) {
                return devUrl;
            }
            return defaultUrl;
        } else {
            if (AppSettings.isDebugMode && !TextUtils.isEmpty(betaUrl)) {
                return betaUrl;
            }
            return fallbackUrl;
        }
    }

    /**
     * Keys match the enum names. HTTP_CHARGE_API is absent, so a urlName header cannot select it.
     */
    public static ArrayMap<String, ServerUrl> getUrlMap() {
        if(urlMap == null) {
            urlMap = new ArrayMap<>();
            urlMap.put("DOMAIN_API", DOMAIN_API);
            urlMap.put("DOMAIN_SOCKET", DOMAIN_SOCKET);
        }
        return urlMap;
    }
}
