package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm payment SDK's logger (the SDK is a payment service and is not served
 * here): writes debug lines to the Android log.
 */
public class Logger {
    public static void log(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
