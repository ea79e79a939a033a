package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Network facts for the push session's diagnostics (see NetworkUtils).
 */
public class NetworkDiagnostics {

    public static String[] getDnsServers(Context context) {
        return NetworkUtils.getDnsServers(context);
    }

    public static String getLocalIp() {
        return NetworkUtils.getLocalIp();
    }

    public static String ping(String host) {
        return NetworkUtils.pingHost(host);
    }
}
