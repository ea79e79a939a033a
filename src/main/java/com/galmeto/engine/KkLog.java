package com.galmeto.engine;

import android.util.Log;

/**
 * Log output of the push engine. Messages go to logcat under the engine's tag, with the caller's
 * tag in front of the message.
 */
public class KkLog {
    private static final String TAG = "KKEngine";

    public static void error(String tag, String msg) {
        if (msg == null) return;
        Log.e(TAG, tag + " " + msg);
    }
}
