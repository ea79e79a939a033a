package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm payment SDK's log helper (obfuscated name a_2; the SDK is a payment
 * service and is not served here): b(tag, message) writes a debug line to the Android log.
 */
public class a_2 {
    public static void b(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
