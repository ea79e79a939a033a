package com.galmeto.bangim.core.conversation;

import java.net.URI;

/**
 * Where the IM server is: the host and port of the server setting (the system property
 * "meshow.server", the same address that the app's HTTP requests go to); "localhost" and 443
 * while the setting is absent or unreadable.
 */
public class ImEndpoint {

    public static final String host;
    public static final int port;

    static {
        String h = "localhost";
        int p = 443;
        String setting = System.getProperty("meshow.server");
        if (setting != null) {
            try {
                URI uri = URI.create(setting);
                if (uri.getHost() != null) h = uri.getHost();
                if (uri.getPort() > 0) p = uri.getPort();
            } catch (IllegalArgumentException ignored) {
                // keeps the defaults
            }
        }
        host = h;
        port = p;
    }
}
