/*
 * getDnsServers reads the active network's link properties, getLocalIp defers to AppUtil, and
 * pingHost runs the system ping command. Each result is text meant for diagnostics output, and a
 * missing network gives an empty answer rather than null.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Network facts for diagnostics: the DNS servers in use, the device's local address, and a ping.
 */
public class NetworkUtils {

    public static String[] getDnsServers(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            // With no active network, or no link properties for it, the result is an empty array.
            LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
            if (lp != null) {
                for (InetAddress address : lp.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        }
        return servers.toArray(new String[0]);
    }

    public static String getLocalIp() {
        return AppUtil.getLocalIpAddress();
    }

    /** Three pings of the host; their output, or the error when the ping can't run. */
    public static String pingHost(String host) {
        StringBuilder sb = new StringBuilder();
        try {
            // -c 3 sends three echo requests and -w 5 ends the run after five seconds at most; the
            // error stream is merged in, so ping's own failure text lands in the result.
            Process p = new ProcessBuilder("ping", "-c", "3", "-w", "5", host).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // Blocks the calling thread until ping exits, which can take up to about five seconds.
            p.waitFor();
        } catch (Exception e) {
            // The exception's text is added after whatever output was already read, so partial
            // output is kept.
            sb.append(e);
        }
        return sb.toString();
    }
}
