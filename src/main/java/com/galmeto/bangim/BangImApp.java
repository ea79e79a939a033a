package com.galmeto.bangim;

import android.app.Application;
import android.content.Context;

import com.galmeto.kkcommon.util.Logger;

/**
 * Holds the IM module's context and the IM server it was told to use. The application calls
 * setServer and then init at start; the module's views read resources through getInstance.
 */
public class BangImApp {

    private static final String TAG = "BangImApp";

    private static Context context;
    private static String serverHost;
    private static int serverPort;

    public static void setServer(String host, int port) {
        serverHost = host;
        serverPort = port;
        Logger.logInfo(TAG, "im server " + host + ":" + port);
    }

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getInstance() {
        return context;
    }
}
