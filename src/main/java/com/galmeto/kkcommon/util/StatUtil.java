/*
 * A thin static front that passes each page/action event, with an optional key-value pair,
 * parameter list or id, straight to EventReporter.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Statistics of the app's own screens and pushes, handed to EventReporter.
 */
public class StatUtil {

    public static void onEvent(String page, String action) {
        EventReporter.onEvent(page, action);
    }

    public static void onEvent(Context context, String page, String action) {
        EventReporter.onEvent(context, page, action);
    }

    public static void onEventWithKeyValue(String page, String action, String key, String value) {
        EventReporter.onEventWithParam(page, action, key, value);
    }

    /**
     * kv is passed on unchanged.
     */
    public static void onEventWithParams(String page, String action, String... kv) {
        EventReporter.onEventWithParams(page, action, kv);
    }

    /**
     * The id goes to EventReporter.report with null as the fourth argument.
     */
    public static void onEventWithId(String page, String action, long id) {
        EventReporter.report(page, action, id, null);
    }
}
