package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up (a sign-in service, not rebuilt here): it keeps the
 * application context and reports the Graph API version the app asks for.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static String getGraphApiVersion() {
        return "v3.0";
    }
}
