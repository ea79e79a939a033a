package com.galmeto.kkcommon.util;

import android.content.Context;

/**
 * Share and page statistics. A share screen registers a callback while it is shown; the share
 * reports and uploads are told to it, and reported to EventReporter.
 */
public class StatisticsUtil {
    private static final String SHARE_PAGE = "21";

    /** Told of the shares reported while it is registered. */
    public abstract static class StatisticsCallback {
        public void onShareReported(boolean success, int shareType, int contentType) {
        }

        public void onUploaded(int contentType) {
        }
    }

    private static StatisticsCallback callback;

    public static void setCallback(StatisticsCallback cb) {
        callback = cb;
    }

    public static void registerCallback(StatisticsCallback cb) {
        callback = cb;
    }

    public static void removeCallback() {
        callback = null;
    }

    public static void clearCallback() {
        callback = null;
    }

    public static void unregisterCallback() {
        callback = null;
    }

    public static void reportShare(boolean success, int shareType, int contentType, String params) {
        EventReporter.reportWithParams(SHARE_PAGE, success ? "share_success" : "share_click",
                "shareType", String.valueOf(shareType), "contentType", String.valueOf(contentType), "params", params);
        if (callback != null) {
            callback.onShareReported(success, shareType, contentType);
        }
    }

    public static void onShare(boolean success, int shareType, int contentType, String params) {
        reportShare(success, shareType, contentType, params);
    }

    public static void notifyUploaded(int contentType) {
        EventReporter.reportWithParam(SHARE_PAGE, "upload_done", "contentType", String.valueOf(contentType));
        if (callback != null) {
            callback.onUploaded(contentType);
        }
    }

    /** A share link of the given type is asked for. */
    public static void requestDynamicLink(int shareType) {
        EventReporter.reportWithParam(SHARE_PAGE, "dynamic_link", "shareType", String.valueOf(shareType));
    }

    public static void report(String page, String action) {
        EventReporter.report(page, action);
    }

    public static void logAction(String page, String action) {
        EventReporter.report(page, action);
    }

    public static void logEvent(Context context, String page, String action) {
        EventReporter.report(context, page, action);
    }
}
