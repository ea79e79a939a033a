package com.galmeto.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the analytics agent: it keeps the app's events in a queue and posts them, as one
 * JSON array, to the analytics server that the app sets. Nothing is sent while analytics is off
 * or no server is set.
 */
public class KKAgent {
    private static final String TAG = "KKAgent";

    private static Context context;
    private static UploadMode mode = UploadMode.onRequest;
    private static String serverUrl;
    private static boolean analyticOn;
    private static boolean debugLog;
    private static final List<JSONObject> queue = new ArrayList<>();
    private static ExecutorService executor;

    public static synchronized void init(Context ctx, UploadMode uploadMode) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mode = uploadMode;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static synchronized boolean isInit() {
        return context != null;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setAnalyticOn(boolean on) {
        analyticOn = on;
    }

    public static void setDebugLogOn(boolean on) {
        debugLog = on;
    }

    /** Queues the event; in constant mode the queue is sent at once. */
    public static void onEvent(String name, JSONObject event) {
        synchronized (KKAgent.class) {
            if (!analyticOn || event == null) {
                return;
            }
            try {
                event.put("name", name);
            } catch (Exception ignored) {
            }
            queue.add(event);
        }
        if (debugLog) {
            Logger.logDebug(TAG, "onEvent " + name + " " + event);
        }
        if (mode == UploadMode.constantly) {
            sendAllData();
        }
    }

    /** Queues the event and sends the queue at once, whatever the upload mode. */
    public static void onEventInTime(String name, JSONObject event) {
        onEvent(name, event);
        if (mode != UploadMode.constantly) {
            sendAllData();
        }
    }

    /** Posts every queued event to the server; the queue is emptied once the server took them. */
    public static void sendAllData() {
        final List<JSONObject> batch;
        final String url;
        synchronized (KKAgent.class) {
            if (queue.isEmpty() || TextUtils.isEmpty(serverUrl) || executor == null) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
            url = serverUrl;
        }
        executor.execute(() -> {
            if (!post(url, new JSONArray(batch).toString())) {
                synchronized (KKAgent.class) {
                    queue.addAll(0, batch);
                }
            }
        });
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            Logger.logWarning(TAG, "upload failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static synchronized void onDestroy() {
        queue.clear();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        context = null;
    }
}
