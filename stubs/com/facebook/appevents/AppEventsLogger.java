package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import android.util.Log;

/**
 * Stand-in for Facebook's app events (analytics, not to be had here): events are logged locally
 * and sent nowhere.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "event " + eventName);
    }
}
