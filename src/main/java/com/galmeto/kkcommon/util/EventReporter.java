/*
 * Every public method, whatever its name, ends in one call to send, after pairs or map has turned
 * its extra arguments into a JSON object; forms that take a Context send the same event as those
 * without. send drops a report with neither page nor action, records the page of a page-show
 * action in a static field, and builds a JSON event from page, action, user id, wall-clock time
 * and any non-empty params. It logs that event and hands it to KKAgent under the name page_action.
 * The page lookups only read that field, so they return their argument until some page-show report
 * has been sent.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.CommonSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * User-action statistics. Every event is a page (a page code or name) and an action (an event
 * code or name), with optional key/value parameters; it goes to KKAgent as one JSON event. Action
 * "99" means the page is shown: the reporter keeps that page as the current one, which the
 * page-code lookups read back.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    /** Action of a page being shown. */
    private static final String PAGE_SHOW = "99";

    /**
     * Set only in send, when a page-show action arrives with a non-empty page, and never cleared
     * here, so after the first page show every lookup ignores its default until another page
     * replaces it.
     */
    private static String currentPage;

    // ---- the one path every report takes ----

    private static void send(String page, String action, JSONObject params) {
        // A report is dropped only when both page and action are empty or null; with one of them
        // present it is still sent, e.g. page null and action "click" goes out named "null_click".
        if (TextUtils.isEmpty(page) && TextUtils.isEmpty(action)) {
            return;
        }
        // The current page changes before the JSON is built, so it is updated even if building
        // fails below; a show with an empty page leaves the old page in place.
        if (PAGE_SHOW.equals(action) && !TextUtils.isEmpty(page)) {
            currentPage = page;
        }
        JSONObject event = new JSONObject();
        try {
            // org.json put with a null value removes the key, so a null page or action is absent
            // from the JSON while the event name below still spells it "null".
            event.put("page", page);
            event.put("action", action);
            // Read from CommonSetting on every send, so each event carries the user id held at
            // that moment.
            event.put("userId", CommonSetting.getInstance().getUserId());
            event.put("time", System.currentTimeMillis());
            // An empty parameter object is left out, so a report with no pairs, or with only one
            // dangling key, has no params key at all.
            if (params != null && params.length() > 0) {
                event.put("params", params);
            }
        } catch (JSONException e) {
            // If any put fails, the event is only logged as a warning and nothing is sent; no
            // partial event goes out.
            Logger.logWarning(TAG, "send " + e);
            return;
        }
        Logger.logDebug(TAG, "event " + event);
        // The event name joins page and action with an underscore, e.g. page "300" and action "99"
        // give "300_99", and the full JSON goes with it as the payload.
        KKAgent.onEvent(page + "_" + action, event);
    }

    /**
     * Turns alternating keys and values into JSON: ("id", 5, "pos", "2") gives {"id":5,"pos":"2"}.
     * The loop stops when no value follows a key, so an odd count drops the last key; a null key
     * becomes the text "null", and a later duplicate key overwrites the earlier one.
     */
    private static JSONObject pairs(Object... kv) {
        JSONObject o = new JSONObject();
        if (kv == null) {
            return o;
        }
        for (int i = 0; i + 1 < kv.length; i += 2) {
            try {
                // A null value is stored as JSONObject.NULL so the key stays in the output as JSON
                // null instead of being removed by put.
                o.put(String.valueOf(kv[i]), kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return o;
    }

    /**
     * Copies a map into JSON in the map's iteration order; a null map gives an empty object, which
     * send then omits, and an entry that put rejects is skipped while the rest are kept.
     */
    private static JSONObject map(Map<String, ?> params) {
        JSONObject o = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                try {
                    o.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return o;
    }

    // ---- page codes ----

    /** The page shown last, or the given default when none was reported. */
    public static String getCurrentPage(String defaultPage) {
        return currentPage != null ? currentPage : defaultPage;
    }

    /**
     * Like each lookup down to getEventId, this only forwards to getCurrentPage, so all of them
     * return the same string for the same argument.
     */
    public static String resolvePageCode(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getPageCode(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getPageKey(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getPageName(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String buildPageKey(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getEventCode(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getStatId(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    public static String getEventId(String defaultPage) {
        return getCurrentPage(defaultPage);
    }

    // ---- page and action ----

    public static void report(String page, String action) {
        send(page, action, null);
    }

    /**
     * Sends the same event as report(page, action); only page and action reach send.
     */
    public static void report(Context context, String page, String action) {
        send(page, action, null);
    }

    /**
     * The cast passes the String array as the whole varargs list of pairs rather than as one
     * element, so kv is read as alternating keys and values.
     */
    public static void report(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void report(String page, String action, Map<String, ?> params) {
        send(page, action, map(params));
    }

    /**
     * Sends id, extra and pos; an extra or position of null still appears, as JSON null.
     */
    public static void report(Context context, String page, String action, long id, String extra, String position) {
        send(page, action, pairs("id", id, "extra", extra, "pos", position));
    }

    public static void report(String page, String action, long id, String extra) {
        send(page, action, pairs("id", id, "extra", extra));
    }

    /**
     * The reportEvent overloads mirror the report overloads one for one and build identical
     * events.
     */
    public static void reportEvent(String page, String action) {
        send(page, action, null);
    }

    public static void reportEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportEvent(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportEvent(String page, String action, Map<String, ?> params) {
        send(page, action, map(params));
    }

    public static void reportEvent(String page, String action, long id, String extra) {
        send(page, action, pairs("id", id, "extra", extra));
    }

    public static void reportEvent(Context context, String page, String action, long id, String extra, String position) {
        send(page, action, pairs("id", id, "extra", extra, "pos", position));
    }

    /**
     * Apart from the id form just below, every method from here to trackEvent sends page and
     * action with no parameters, so any of them with action "99" moves the current page.
     */
    public static void onEvent(String page, String action) {
        send(page, action, null);
    }

    public static void onEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void onEvent(Context context, String page, String action, long id) {
        send(page, action, pairs("id", id));
    }

    public static void sendEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void onContextEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void onClickEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportEventWithContext(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportWithContext(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportClick(String page, String action) {
        send(page, action, null);
    }

    public static void reportClick(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportClick(Context context, String page, String action, long id, String extra, String position) {
        send(page, action, pairs("id", id, "extra", extra, "pos", position));
    }

    public static void reportPage(String page, String action) {
        send(page, action, null);
    }

    public static void reportPage(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportPageEvent(String page, String action) {
        send(page, action, null);
    }

    public static void reportPageEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    /**
     * The action still comes from the caller; the page becomes current only when that action is
     * "99".
     */
    public static void reportPageShow(String page, String action) {
        send(page, action, null);
    }

    public static void reportAction(String page, String action) {
        send(page, action, null);
    }

    public static void reportAction(Context context, String page, String action) {
        send(page, action, null);
    }

    public static void reportSimpleEvent(String page, String action) {
        send(page, action, null);
    }

    public static void track(String page, String action) {
        send(page, action, null);
    }

    public static void trackEvent(String page, String action) {
        send(page, action, null);
    }

    public static void trackEvent(Context context, String page, String action) {
        send(page, action, null);
    }

    // ---- with parameters ----

    public static void reportWithParams(String page, String action, String... kv) {
        // Each varargs form in this group reads kv as key, value, key, value; ("k1", "v1", "k2")
        // sends only k1.
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportWithParams(String page, String action, Map<String, ?> params) {
        send(page, action, map(params));
    }

    public static void reportEventWithParams(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportEventWithParams(String page, String action, Map<String, ?> params) {
        send(page, action, map(params));
    }

    public static void reportWithMap(String page, String action, Map<String, ?> params) {
        send(page, action, map(params));
    }

    /**
     * The single-pair forms here put key and value as one entry; a null key is stored as the key
     * "null".
     */
    public static void reportWithParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void reportEventWithParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    /**
     * With no key given, the value goes under "value", as in the value group below.
     */
    public static void reportEventWithParam(String page, String action, String value) {
        send(page, action, pairs("value", value));
    }

    public static void reportEventParams(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void reportParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void reportParams(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportKeyValues(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportEventWithArgs(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportClickWithParams(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void reportWithExtra(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void reportWithExtras(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void onEventWithParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    /** A setting switched on or off, with its value. */
    public static void onEventWithParam(String page, String action, boolean on, String value) {
        // The switch state goes in as a JSON boolean under "on", e.g. {"on":true,"value":"x"}.
        send(page, action, pairs("on", on, "value", value));
    }

    public static void onEventWithParams(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    public static void trackWithParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void trackEventWithParam(String page, String action, String key, String value) {
        send(page, action, pairs(key, value));
    }

    public static void trackEventWithParams(String page, String action, String... kv) {
        send(page, action, pairs((Object[]) kv));
    }

    // ---- with a value ----

    public static void reportEventValue(String page, String action, String value) {
        // Each string-value form stores it under "value"; a null value is kept as JSON null rather
        // than dropped.
        send(page, action, pairs("value", value));
    }

    public static void onEventWithValue(String page, String action, String value) {
        send(page, action, pairs("value", value));
    }

    public static void trackEventWithValue(String page, String action, String value) {
        send(page, action, pairs("value", value));
    }

    public static void trackWithValue(String page, String action, String value) {
        send(page, action, pairs("value", value));
    }

    /**
     * The int is boxed and stored as a JSON number, not a string.
     */
    public static void reportValue(Context context, String page, String action, int value) {
        send(page, action, pairs("value", value));
    }

    // ---- with a room, user or item ----

    public static void reportEventDetail(Context context, String page, String action, long roomId, String channel, String position) {
        // Room forms send roomId as a number alongside the channel and pos strings.
        send(page, action, pairs("roomId", roomId, "channel", channel, "pos", position));
    }

    public static void reportRoomClick(Context context, String page, String action, long roomId, String channel, String position) {
        send(page, action, pairs("roomId", roomId, "channel", channel, "pos", position));
    }

    /**
     * This form carries extra where its six-argument twin carries channel and pos.
     */
    public static void reportRoomEvent(String page, String action, long roomId, String extra) {
        send(page, action, pairs("roomId", roomId, "extra", extra));
    }

    public static void reportRoomEvent(Context context, String page, String action, long roomId, String channel, String position) {
        send(page, action, pairs("roomId", roomId, "channel", channel, "pos", position));
    }

    public static void onEventWithRoom(Context context, String page, String action, long roomId, String channel, String position) {
        send(page, action, pairs("roomId", roomId, "channel", channel, "pos", position));
    }

    public static void reportWithId(Context context, String page, String action, long id, String extra, String position) {
        send(page, action, pairs("id", id, "extra", extra, "pos", position));
    }

    public static void reportWithRoomId(Context context, String page, String action, long roomId) {
        send(page, action, pairs("roomId", roomId));
    }

    /**
     * This userId goes into params, next to the top-level user id that send reads from
     * CommonSetting, so one event can hold two different user ids.
     */
    public static void reportEventWithExtra(Context context, String page, String action, long userId, String extra, String position) {
        send(page, action, pairs("userId", userId, "extra", extra, "pos", position));
    }

    public static void reportUserEvent(Context context, String page, String action, long userId) {
        send(page, action, pairs("userId", userId));
    }

    public static void reportUserEvent(Context context, String page, String action, long userId, String extra, String position) {
        send(page, action, pairs("userId", userId, "extra", extra, "pos", position));
    }

    public static void reportClickWithUser(Context context, String page, String action, long userId) {
        send(page, action, pairs("userId", userId));
    }

    public static void sendEventWithUser(Context context, String page, String action, long userId) {
        send(page, action, pairs("userId", userId));
    }

    public static void sendEventWithId(Context context, String page, String action, long id) {
        send(page, action, pairs("id", id));
    }

    public static void sendTopicEvent(Context context, String page, String action, long topicId, String extra, String position) {
        send(page, action, pairs("topicId", topicId, "extra", extra, "pos", position));
    }

    /**
     * Both position and type are ints here, so pos is a JSON number, unlike the string pos of
     * other methods.
     */
    public static void onItemEvent(Context context, String page, String action, int position, int type) {
        send(page, action, pairs("pos", position, "type", type));
    }

    /**
     * The id is an int here while the other url forms take a long; both end up as JSON numbers.
     */
    public static void reportClickWithExtra(String page, String action, int id, String url) {
        send(page, action, pairs("id", id, "url", url));
    }

    public static void reportBannerClick(String page, String action, long bannerId, String url) {
        send(page, action, pairs("bannerId", bannerId, "url", url));
    }

    public static void reportBannerClickWithContext(Context context, String page, String action, long bannerId, String url) {
        send(page, action, pairs("bannerId", bannerId, "url", url));
    }

    public static void reportContextEvent(Context context, String page, String action, long id, String url) {
        send(page, action, pairs("id", id, "url", url));
    }

    public static void onEventWithUrl(Context context, String page, String action, long id, String url) {
        send(page, action, pairs("id", id, "url", url));
    }

    /**
     * Page and action are fixed, so the event is named "300_emoticon_click"; a null emoticonId is
     * sent as JSON null.
     */
    public static void reportEmoticon(Object emoticonId) {
        send("300", "emoticon_click", pairs("emoticonId", emoticonId));
    }

    public static void reportLogin(long userId, boolean success) {
        // The outcome picks the action, so events are named "login_success" or "login_fail", with
        // the given user id in params besides the top-level one send reads from CommonSetting.
        send("login", success ? "success" : "fail", pairs("userId", userId));
    }

    /**
     * Only forwards, so both names produce identical login events.
     */
    public static void reportUserLogin(long userId, boolean success) {
        reportLogin(userId, success);
    }

    /** Time spent entering a room: until the stream played, and until the socket connected. */
    public static void reportEnterRoomCost(Context context, long roomId, long streamCost, long socketCost, int fromType) {
        // Both costs go out as the raw numbers given, under the event name "300_enter_room_cost".
        send("300", "enter_room_cost", pairs("roomId", roomId, "streamCost", streamCost, "socketCost", socketCost, "fromType", fromType));
    }
}
