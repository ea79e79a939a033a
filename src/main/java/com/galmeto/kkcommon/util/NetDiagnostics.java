package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Network facts for the push engine's diagnostics (see NetworkUtils).
 */
public class NetDiagnostics {

    public static String[] getDnsServers(Context context) {
        return NetworkUtils.getDnsServers(context);
    }

    public static String getLocalNodeIp() {
        return NetworkUtils.getLocalIp();
    }

    public static String ping(String host) {
        return NetworkUtils.pingHost(host);
    }
}
