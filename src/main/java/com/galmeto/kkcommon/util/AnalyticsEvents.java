/*
 * Builds streaming analytics events as JSON and hands them to KKAgent. Each report method asks
 * buildEvent for a shared envelope: event type, app version, fixed engine numbers, the id passed
 * as userId, a 1/0 actor flag, optional stream and CDN address, clock time, mapped network type, a
 * random seq and a process-wide counter. It then attaches its own fields as a nested object under
 * EventConst.DATA and sends the event through sendEventInTime or sendEvent, both of which
 * initialise the agent on demand. Most Agora reports first return when the app config's
 * isAgoraApmUpload flag is off; the push, pull, socket and CDN check reports have no such check.
 */
package com.galmeto.kkcommon.util;

import android.text.TextUtils;

import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.CommonSetting;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>统计事件</p>
 */
public class AnalyticsEvents {

    /**
     * Counter shared by all events in the process; buildEvent reads and increments it under the
     * class lock, so the first event gets countId 0, the next 1, and so on. It restarts at 0 with
     * each new process and, being an int, wraps to negative after Integer.MAX_VALUE.
     */
    private static int eventCounter;

    /**
     * Drops the event silently when the name is null or empty or params is null, so a null
     * returned by buildEvent never reaches the agent. The report methods use it for most event
     * types; network quality, pull speed, bitrate changes and the two code-rate reports go through
     * sendEvent instead.
     */
    public static void sendEventInTime(String event, JSONObject params) {
        if (TextUtils.isEmpty(event) || null == params) {
            return;
        }

        // Initialises the agent through the application singleton on first need, so callers do not
        // have to set up the agent before their first report.
        if (!KKAgent.isInit()) {
            KKCommonApplication.getInstance().initKKAgent();
        }

        KKAgent.onEventInTime(event, params);
    }

    /**
     * Same guards and lazy initialisation as sendEventInTime; the only difference is that the
     * event goes to KKAgent.onEvent.
     */
    public static void sendEvent(String event, JSONObject params) {
        if (TextUtils.isEmpty(event) || null == params) {
            return;
        }
        if (!KKAgent.isInit()) {
            KKCommonApplication.getInstance().initKKAgent();
        }
        KKAgent.onEvent(event, params);
    }

    /**
     * Read from the current app config on every call, so a changed config applies from the next
     * report onward.
     */
    private static boolean isEnabled() {
        return AppConfigManager.getInstance().getAppConfig().isAgoraApmUpload();
    }

    /**
     * Returns null if any put throws JSONException, and every caller checks for null before adding
     * data or sending. Some callers reuse these parameters for other values: the break and buffer
     * checks put a room id in userId and an RTMP address in cdnNodeIp.
     */
    private static JSONObject buildEvent(String type, long userId, boolean isActor, String stream, String cdnNodeIp) {
        JSONObject event = null;
        try {
            event = new JSONObject();
            event.put(EventConst.EVENT_TYPE, type);
            event.put("AppVersionName", CommonSetting.getInstance().getAppVersionName());
            event.put("AppVersionCode", CommonSetting.getInstance().getAppVersionCode());
            // The three engine numbers are fixed literals written into every event, not values
            // read from any engine.
            event.put("KKEngineVersion", 20190329);
            event.put("AgoraEngineVersion", 20190329);
            event.put("IJKEngineVersion", 20180402);
            event.put("userId", userId);
            event.put(EventConst.IS_ACTOR, isActor ? 1 : 0);
            // Stream and CDN address are left out entirely when null or empty instead of being
            // written as empty strings, so consumers must treat both keys as optional.
            if (!TextUtils.isEmpty(stream)) {
                event.put("stream", stream);
            }
            if (!TextUtils.isEmpty(cdnNodeIp)) {
                event.put("cdnNodeIp", cdnNodeIp);
            }
            // Wall-clock milliseconds taken when the envelope is built.
            event.put(EventConst.TIME, System.currentTimeMillis());

            event.put("netType", getNetworkType());
            // A fresh random UUID per event, so two events stay distinguishable even when countId
            // repeats after a restart.
            event.put(EventConst.SEQ, UUID.randomUUID());
            int countId;
            // The lock keeps two threads that report at once from reading the same value and
            // losing an increment.
            synchronized (AnalyticsEvents.class) {
                countId = eventCounter++;
            }
            event.put("countId", countId);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return event;
    }

    // maps the app's network type to the value reported in "netType"
    private static int getNetworkType(){
        // Any code other than 0 to 4 from AppUtil, including negatives, leaves the default 10. For
        // example, code 1 reports 5 and code 3 reports 1, while codes 0 and 2 keep their own
        // value.
        int networkType = 10;
        int type = AppUtil.getCurrentNetworkType();
        switch (type){
            case 0:{
                networkType = 0;
            } break;
            case 1:{
                networkType = 5;
            } break;
            case 2:{
                networkType = 2;
            } break;
            case 3:{
                networkType = 1;
            } break;
            case 4:{
                networkType = 3;
            } break;
        }
        return networkType;
    }

    // agora

    public static void reportConnectionInterrupted(long userId, boolean isActor,
                                                   String stream, String channelId) {
        // The config check comes first, so nothing is built or sent while Agora upload is off. The
        // stream goes into the envelope and the CDN slot stays null; a null channelId is dropped
        // by JSONObject.put, which removes the key rather than storing null.
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agora_connection_interrupted", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            event.put(EventConst.DATA, data);
            // The same literal serves as EVENT_TYPE in the envelope and as the agent event name;
            // every report method here keeps the two equal.
            sendEventInTime("agora_connection_interrupted", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as reportConnectionInterrupted, differing only in the event type.
     */
    public static void reportConnectionLost(long userId, boolean isActor, String stream, String channelId) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agora_connection_lost", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            event.put(EventConst.DATA, data);
            sendEventInTime("agora_connection_lost", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the error code beside the channel id; the code is reported as received, with no
     * mapping.
     */
    public static void reportAgoraError(long userId, boolean isActor, String stream, String channelId, int errorCode) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agora_error", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("agora_error_code", errorCode);
            event.put(EventConst.DATA, data);
            sendEventInTime("agora_error", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter order differs from the connection reports: channelId comes before stream. The
     * remote user id is stored under remote_user_id in the data object.
     */
    public static void reportFirstFrame(long userId, boolean isActor, String channelId, long remoteUserId, String stream) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agoraFristFrame", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("remote_user_id", remoteUserId);
            event.put(EventConst.DATA, data);
            sendEventInTime("agoraFristFrame", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportJoinChannelSuccess(long userId, boolean isActor, String stream, String channelId) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agoraJoinChannelSuccess", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            event.put(EventConst.DATA, data);
            sendEventInTime("agoraJoinChannelSuccess", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No stream is passed, so the envelope has no stream key, and the event goes through sendEvent
     * rather than sendEventInTime. The tx and rx quality values are reported as received.
     */
    public static void reportNetworkQuality(long userId, boolean isActor, String channelId,
                                             int txQuality, int rxQuality) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agora_network_quality", userId, isActor, null, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("agora_tx_quality", txQuality);
            data.put("agora_rx_quality", rxQuality);
            event.put(EventConst.DATA, data);
            sendEvent("agora_network_quality", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other Agora reports, this one has no isEnabled check, so it is sent whatever the
     * config flag says, and isActor is always 1.
     */
    public static void reportAgoraPushIpInfo(long userId, String stream, String localNodeIp,
                                              String ping, String dnsServers, String cpuArchitecture) {
        try {
            JSONObject event = buildEvent("agora_push_ip_info", userId, true, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("local_node_ip", localNodeIp);
            data.put("ping_kktv9_result", ping);
            data.put("dns_servers", dnsServers);
            data.put("cpuArchitecture", cpuArchitecture);
            event.put(EventConst.DATA, data);
            sendEventInTime("agora_push_ip_info", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as reportFirstFrame under a different type; reportUserOffline below follows the
     * same pattern.
     */
    public static void reportUserJoined(long userId, boolean isActor, String channelId, long remoteUserId, String stream) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agoraUserJoined", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("remote_user_id", remoteUserId);
            event.put(EventConst.DATA, data);
            sendEventInTime("agoraUserJoined", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportUserOffline(long userId, boolean isActor, String channelId, long remoteUserId, String stream) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agoraUserOffline", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("remote_user_id", remoteUserId);
            event.put(EventConst.DATA, data);
            sendEventInTime("agoraUserOffline", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No try block is needed because buildEvent catches its own JSONException and nothing else is
     * added. The event is the envelope alone, with roomId in the userId field, the RTMP address in
     * cdnNodeIp and isActor 0.
     */
    public static void reportBreakCheck(long roomId, String stream, String rtmp) {
       JSONObject json = buildEvent("breakCheck", roomId, false, stream, rtmp);
       if (json == null) {
           return;
       }
       sendEventInTime("breakCheck", json);
    }

    /**
     * Envelope as in reportBreakCheck, plus bufferTime in the data object.
     */
    public static void reportBufferCheck(long roomId, String stream, String rtmp, long bufferTime) {
        try {
            JSONObject json = buildEvent("bufferCheck", roomId, false, stream, rtmp);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("bufferTime", bufferTime);
            json.put(EventConst.DATA, data);
            sendEventInTime("bufferCheck", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reported with isActor 0; status, first frame time and connect time are copied
     * unchanged into the data object.
     */
    public static void reportFirstScreen(long userId, String stream, String cdnNodeIp, long firstFrameTime,
                                          long connectTime, int status) {
        try {
            JSONObject json = buildEvent("firstScreen", userId, false, stream, cdnNodeIp);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("first_frame_time", firstFrameTime);
            data.put("connectTime", connectTime);
            json.put(EventConst.DATA, data);
            sendEventInTime("firstScreen", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent through sendEvent with isActor 0 and the speed as an int under pullSpeed.
     */
    public static void reportPullNetworkSpeed(long userId, String stream, String cdnNodeIp, int pullSpeed) {
        try {
            JSONObject json = buildEvent("pullNetworkSpeed", userId, false, stream, cdnNodeIp);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("pullSpeed", pullSpeed);
            json.put(EventConst.DATA, data);
            sendEvent("pullNetworkSpeed", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The envelope has isActor 1 and no stream or CDN keys; the socket address goes into the data
     * object as socket_url.
     */
    public static void reportPingPushSocket(long userId, String socket, String localNodeIp,
                                             String ping, String dnsServers) {
        try {
            JSONObject json = buildEvent("ping_push_socket", userId, true, null, null);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("socket_url", socket);
            data.put("local_node_ip", localNodeIp);
            data.put("ping_socket_result", ping);
            data.put("dns_servers", dnsServers);
            json.put(EventConst.DATA, data);
            sendEventInTime("ping_push_socket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from reportPingPushSocket in its type and in carrying roomId inside the data object,
     * while userId stays in the envelope.
     */
    public static void reportPingSocket(long userId, long roomId, String socket, String ping,
                                         String localNodeIp, String dnsServers) {
        try {
            JSONObject json = buildEvent("ping_socket", userId, true, null, null);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("socket_url", socket);
            data.put("ping_socket_result", ping);
            data.put("roomId", roomId);
            data.put("local_node_ip", localNodeIp);
            data.put("dns_servers", dnsServers);
            json.put(EventConst.DATA, data);
            sendEventInTime("ping_socket", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isBW selects the type: true reports bitrateDown and false reports bitrateRecover. The event
     * is the envelope alone with isActor 1, sent through sendEvent.
     */
    public static void reportBitrateChange(long userId, boolean isBW, String stream, String cdnNodeIp) {
        JSONObject json = buildEvent(isBW ? "bitrateDown" : "bitrateRecover",
                userId, true, stream, cdnNodeIp);
        if (json == null) {
            return;
        }
        sendEvent(isBW ? "bitrateDown" : "bitrateRecover", json);
    }

    /**
     * frameRate is stored under fpsTime and lossPkt under lossPacketNum.
     */
    public static void reportPushCodeRate(long userId, String stream, String cdnNodeIp, int codeRate,
                                           int frameRate, int lossPkt, String cpuName, String CPUTotalUsage,
                                           String CPUAppUsage, String memUsage) {
        try {
            JSONObject json = buildEvent("push_code_rate", userId, true, stream, cdnNodeIp);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("codeRate", codeRate);
            data.put("fpsTime", frameRate);
            data.put("lossPacketNum", lossPkt);
            data.put("cpuName", cpuName);
            data.put("cpuTotalUsage", CPUTotalUsage);
            data.put("cpuAppUsage", CPUAppUsage);
            // memUsage is the only string here forced to "" when null or empty, so memInfo is
            // always present, while a null cpuName or usage string drops its key.
            data.put("memInfo", TextUtils.isEmpty(memUsage) ? "" : memUsage);
            json.put(EventConst.DATA, data);
            sendEvent("push_code_rate", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the same data fields as reportAgoraPushIpInfo, but also records the CDN address in
     * the envelope and uses the push_ip_info type.
     */
    public static void reportPushIpInfo(long userId, String stream, String cdnNodeIp, String localNodeIp,
                                         String ping, String dnsServers, String cpuArchitecture) {
        try {
            JSONObject json = buildEvent("push_ip_info", userId, true, stream, cdnNodeIp);
            if (json == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("local_node_ip", localNodeIp);
            data.put("ping_kktv9_result", ping);
            data.put("dns_servers", dnsServers);
            data.put("cpuArchitecture", cpuArchitecture);
            json.put(EventConst.DATA, data);
            sendEventInTime("push_ip_info", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Envelope only, with isActor 1.
     */
    public static void reportPushNetworkBlock(long userId, String stream, String cdnNodeIp) {
        JSONObject json = buildEvent("pushNetworkBlock", userId, true, stream, cdnNodeIp);
        if (json == null) {
            return;
        }
        sendEventInTime("pushNetworkBlock", json);
    }

    /**
     * Generic sender for callers that choose their own type; isActor is always 1 and the type
     * doubles as the agent event name. NullSafe.ifPresent skips sending when buildEvent returned
     * null.
     */
    public static void reportEvent(String type, long userId, String stream, String cdnNodeIp) {
        JSONObject json = buildEvent(type, userId, true, stream, cdnNodeIp);

        NullSafe.ifPresent(json, j -> sendEventInTime(type, json));

    }

    /**
     * Every counter is copied unchanged under an agora_ prefix; only channelId and cpuName are not
     * prefixed, and the two CPU usages are doubles. Sent through sendEvent after the usual config
     * check.
     */
    public static void reportAgoraCodeRateInfo(long userId, boolean isActor, String stream,
                                                String channelId, int totalDuration, int txBytes, int rxBytes,
                                                int txKBitRate, int rxKBitRate, int txAudioKBitRate,
                                                int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                                                int lastmileDelay, String cpuName, double cpuTotalUsage,
                                                double cpuAppUsage) {
        try {
            if (!isEnabled()) {
                return;
            }
            JSONObject event = buildEvent("agoraCodeRateInfo", userId, isActor, stream, null);
            if (event == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("channelId", channelId);
            data.put("agora_totalDuration", totalDuration);
            data.put("agora_txBytes", txBytes);
            data.put("agora_rxBytes", rxBytes);
            data.put("agora_txKBitRate", txKBitRate);
            data.put("agora_rxKBitRate", rxKBitRate);
            data.put("agora_txAudioKBitRate", txAudioKBitRate);
            data.put("agora_rxAudioKBitRate", rxAudioKBitRate);
            data.put("agora_txVideoKBitRate", txVideoKBitRate);
            data.put("agora_rxVideoKBitRate", rxVideoKBitRate);
            data.put("agora_lastmileDelay", lastmileDelay);
            data.put("cpuName", cpuName);
            data.put("agora_cpuTotalUsage", cpuTotalUsage);
            data.put("agora_cpuAppUsage", cpuAppUsage);
            event.put(EventConst.DATA, data);
            sendEvent("agoraCodeRateInfo", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
