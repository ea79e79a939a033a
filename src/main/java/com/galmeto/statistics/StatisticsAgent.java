/*
 * A single shared instance holds the session fields set through init and the setters. onEvent
 * reads them all at call time, so events sent before init carry zeros and nulls. Each event
 * becomes a JSON object with the page, the action and these fields, passed to KKAgent.onEvent
 * under the name page_action.
 */
package com.galmeto.statistics;

import android.content.Context;

import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONObject;

/**
 * Stand-in for the statistics agent: it records the app's session facts and hands each page
 * event, while the switch allows it, to KKAgent's queue.
 */
public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final StatisticsAgent instance = new StatisticsAgent();

    private StatisticsSwitch statisticsSwitch;
    private long userId;
    private String deviceId;
    private int loginState;
    private String startTime;
    private String platform;
    private int channel;
    private int versionCode;
    private boolean debugMode;
    /**
     * True until setAppForeground says otherwise, so events before any report count as foreground.
     */
    private boolean foreground = true;
    private String checkUrl;
    private String uploadUrl;

    public static StatisticsAgent getInstance() {
        return instance;
    }

    /**
     * Overwrites every session field at once; calling it again replaces all the earlier values.
     */
    public void init(StatisticsSwitch statisticsSwitch, long userId, Context context, String deviceId,
                     int loginState, String startTime, String platform, int channel, int versionCode) {
        this.statisticsSwitch = statisticsSwitch;
        this.userId = userId;
        this.deviceId = deviceId;
        this.loginState = loginState;
        this.startTime = startTime;
        this.platform = platform;
        this.channel = channel;
        this.versionCode = versionCode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setUploadUrls(String checkUrl, String uploadUrl) {
        this.checkUrl = checkUrl;
        this.uploadUrl = uploadUrl;
    }

    public void setAppForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void onEvent(String page, String action) {
        // A null switch lets events through; only a switch that is set and reports disabled drops
        // them.
        if (statisticsSwitch != null && !statisticsSwitch.isEnabled()) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("page", page);
            event.put("action", action);
            event.put("userId", userId);
            event.put("deviceId", deviceId);
            event.put("login", loginState);
            event.put("start", startTime);
            event.put("platform", platform);
            event.put("channel", channel);
            event.put("v", versionCode);
            event.put("foreground", foreground);
        } catch (Exception e) {
            Logger.logWarning(TAG, "onEvent " + e);
            return;
        }
        // The upload URL is used here only in this debug log line.
        if (debugMode) {
            Logger.logDebug(TAG, "onEvent " + event + " -> " + uploadUrl);
        }
        // Page "room" with action "enter" goes out as the event name "room_enter", carrying the
        // full object.
        KKAgent.onEvent(page + "_" + action, event);
    }
}
