/*
 * Builds RequestInfo descriptors for a server API in which every call is identified by a numeric
 * FuncTag. Most builders start from buildBaseParams and add the FuncTag and their own fields. Many
 * also add the session userId and token, read from CommonSetting at that moment. The JSONObject is
 * then turned into text and wrapped by a factory that sets requestType: createJsonRequest gives
 * TYPE_JSON, createRequest leaves 0, and createSpecialRequest gives TYPE_SPECIAL. postDynamic is
 * the one builder that also attaches a body, made by merging a Gson-serialized bean with session
 * fields. Nothing is cached between calls, so a descriptor keeps whatever session values were
 * current when it was built.
 */
package com.galmeto.kkcommon.baseurl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.okhttp.bean.ApplyStarTalent;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.okhttp.bean.SubmitFeedbackBean;
import com.galmeto.kkcommon.struct.DynamicPostBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.SignUtil;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ApiRequests {

    /**
     * Config lookups by key share FuncTag 50001101 and differ only in the "key" field. With the
     * key fixed to "stFilterConfig", this yields the same payload and TYPE_JSON as
     * fetchJsonConfigByKey("stFilterConfig").
     */
    public static RequestInfo fetchFilterConfig() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", "stFilterConfig");
        } catch (JSONException e) {
            // JSONObject.put throws JSONException only for a null name or a non-finite double, and
            // a constant int or string cannot trigger it. This branch therefore only prints, and
            // the method still returns a request built from whatever fields were set before.
            e.printStackTrace();
        }
        // The tag goes to two places: into the payload as "FuncTag" and into RequestInfo.funcTag
        // as the id argument. Each builder in this class passes the same number to both.
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    /**
     * Sends no session fields, only the base parameters, the tag and the caller's roomId.
     */
    public static RequestInfo getVoicePartyRoomInfo(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060802);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060802);
    }

    /**
     * Paging here is named perPageCount and curPage, unlike the other paged builders, which send
     * pageIndex together with pageCount or countPerPage.
     */
    public static RequestInfo getIMAssistant(int perPageCount, int curPage, int msgType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50006104);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("perPageCount", perPageCount);
            params.put("curPage", curPage);
            params.put("msgType", msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50006104);
    }

    /**
     * The type value is sent exactly as given, with no range check.
     */
    public static RequestInfo getSayHi(int type) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001115);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001115);
    }

    /**
     * The same 50001101 config lookup as fetchFilterConfig, differing only in its fixed key.
     */
    public static RequestInfo fetchFirstRechargeGift() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", "firstRechargeGift");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    /**
     * Also a fixed-key 50001101 lookup sent as TYPE_JSON, so it matches fetchJsonConfigByKey
     * called with the same key.
     */
    public static RequestInfo fetchSenseMeConfig() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", "stSenseME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    /**
     * Sends only the base parameters and the tag, with no season, room or user field.
     */
    public static RequestInfo getCurrentSeasonInfo() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060601);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060601);
    }

    /**
     * Built through createRequest instead of createJsonRequest, so requestType stays at its
     * default 0.
     */
    public static RequestInfo getRoomStream(long roomId, boolean userActive) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 60001002);
            params.put("roomId", roomId);
            // A userId of 0 or below leaves the field out entirely rather than sending the number.
            if (CommonSetting.getInstance().getUserId() > 0) {
                params.put("userId", CommonSetting.getInstance().getUserId());
            }
            // The millisecond timestamp is added only when userActive is true. Two active requests
            // built a moment apart therefore carry different payloads, while inactive ones for the
            // same room carry identical text.
            if (userActive)
                params.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestInfo info = createRequest(NBSJSONObjectInstrumentation.toString(params), 60001002);
        // createRequest already stored 60001002 as funcTag, so this assignment leaves the same
        // value, and requestType remains 0.
        info.funcTag = 60001002;
        return info;
    }

    /**
     * Sends the caller's roomId with no session user or token.
     */
    public static RequestInfo getActorSeasonRank(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060606);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060606);
    }

    /**
     * Uses the caller's userId instead of the session one and sends no token. Page size goes as
     * "countPerPage".
     */
    public static RequestInfo getPKSeasonActorHistory(int pageIndex, int pageCount, long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060605);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", pageCount);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060605);
    }

    /**
     * This FuncTag takes "pageCount", not the "countPerPage" used by getPKSeasonActorHistory.
     */
    public static RequestInfo getVoicePartyThemes(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060805);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060805);
    }

    /**
     * Sends only the roomId with the base parameters, with no session fields.
     */
    public static RequestInfo getGameRoomConfig(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001114);
            params.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001114);
    }

    public static RequestInfo updateRoomInfo(int labelId, String roomTitle, String notice) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060801);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // roomTitle is always put; if it is null the key ends up absent, because
            // JSONObject.put with a null value removes the mapping.
            params.put("roomTitle", roomTitle);
            params.put("labelId", labelId);
            // notice is optional: null or an empty string omits the field, so an existing notice
            // is not sent as blank.
            if (!TextUtils.isEmpty(notice))
                params.put("notice", notice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060801);
    }

    public static RequestInfo reportRoomShare(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52020222);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("roomId", roomId);
            // sign runs with the FuncTag, session fields and roomId already in params, so whatever
            // it reads sees all of them. "sv" is put last and nothing is added after it.
            // submitFeedback and requestPayout follow the same order.
            params.put("sv", SignUtil.sign(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 52020222);
    }

    /**
     * Both ids come from the caller rather than the session, and no token is sent. targetUserId
     * travels as "followedId".
     */
    public static RequestInfo getUnreadCount(long sourceUserId, long targetUserId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10003014);
            params.put("userId", sourceUserId);
            params.put("followedId", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 10003014);
    }

    public static RequestInfo getFansRankingList(long userId, int slotType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011008);
            params.put("userId", userId);
            params.put("slotType", slotType);
            // offset is fixed at 30 for every call; the caller chooses only userId and slotType.
            params.put("offset", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011008);
    }

    public static RequestInfo getUnViewedUpgradeCard() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010905);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built with createRequest, so requestType stays 0. The same holds for getGroupPrestige,
        // fetchConfigByKey, getGroupConfig and fetchRecordByType.
        return createRequest(NBSJSONObjectInstrumentation.toString(params), 51010905);
    }

    public static RequestInfo getGroupPrestige(long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011919);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest(NBSJSONObjectInstrumentation.toString(params), 51011919);
    }

    /**
     * The medal info and medal detail builders send identical fields for the given userId and
     * differ only in FuncTag, 51011703 here against 51011704.
     */
    public static RequestInfo getUserMedalInfo(long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011703);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011703);
    }

    public static RequestInfo getUserMedalDetail(long userId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011704);
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011704);
    }

    /**
     * Sends only the session userId and token; the profile fetched is the session user's.
     */
    public static RequestInfo fetchUserProfile() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10005036);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 10005036);
    }

    /**
     * Token is put before userId here. The field set is the same as other session builders; only
     * the order in the text differs.
     */
    public static RequestInfo getWithDrawAccountList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020211);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020211);
    }

    /**
     * Identifies the session user only, with no paging or filter fields.
     */
    public static RequestInfo getTopPrivateSessionList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 55010003);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 55010003);
    }

    public static RequestInfo getUserContribution() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011918);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011918);
    }

    /**
     * Same session-only fields as getUnViewedUpgradeCard, but built through createJsonRequest, so
     * requestType is TYPE_JSON instead of 0.
     */
    public static RequestInfo getVoicePartyThemeList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060804);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060804);
    }

    /**
     * Splits the call into two parts. The payload JSON holds only FuncTag, without base
     * parameters. The bean, base parameters, token and userId travel in the body from
     * buildRequestBody. createPostJsonRequest marks the descriptor TYPE_JSON and stores that body.
     */
    public static RequestInfo postDynamic(DynamicPostBean postBean) {
        RequestBody body = buildRequestBody(postBean);
        JSONObject object = new JSONObject();
        try {
            object.put("FuncTag", 20000407);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createPostJsonRequest(NBSJSONObjectInstrumentation.toString(object), 20000407, body);
    }

    /**
     * Sends no session fields; the result does not depend on who is logged in when it is built.
     */
    public static RequestInfo getRankBanners() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011920);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011920);
    }

    public static RequestInfo getGroupTasks() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011917);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011917);
    }

    /**
     * Paging goes as pageIndex and pageCount, as in the group and feedback builders.
     */
    public static RequestInfo getRecommendGroups(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011901);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011901);
    }

    /**
     * Sends the same fields as getReceiveTaskReward; only the FuncTag differs, 51011905 here
     * against 51011921 there.
     */
    public static RequestInfo receiveTaskReward(long taskId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011905);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011905);
    }

    /**
     * Carries only session identity, with no task id or paging.
     */
    public static RequestInfo fetchPendingTasks() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011911);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011911);
    }

    public static RequestInfo getReceiveTaskReward(long taskId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011921);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011921);
    }

    public static RequestInfo assignUsers(long[] userIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011913);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // AppUtil joins the array using "," as separator, and the result goes as one value
            // under "assignUserIds", not as a JSON array. assignGroupUsers and assignUsersList do
            // the same for a List under FuncTags 51011912 and 51011914.
            params.put("assignUserIds", AppUtil.joinLongArray(userIds, ","));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011913);
    }

    public static RequestInfo assignGroupUsers(List<Long> userIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011912);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("assignUserIds", AppUtil.joinLongs(userIds, ","));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011912);
    }

    public static RequestInfo fetchGroupMessages(long groupId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011904);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // A groupId of 0 or less omits the field rather than sending it.
            if (groupId > 0) {
                params.put("groupId", groupId);
            }
            // startTime is the device clock in milliseconds at build time, so a descriptor reused
            // later still carries its original time.
            params.put("startTime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011904);
    }

    /**
     * Session identity only; the tag alone selects the list.
     */
    public static RequestInfo getGameCataList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51051901);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51051901);
    }

    public static RequestInfo fetchGroupMembers(int pageIndex, int pageCount, long groupId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011910);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // Same groupId rule as fetchGroupMessages: the field is sent only when the id is
            // positive. pageIndex and pageCount are always sent.
            if (groupId > 0) {
                params.put("groupId", groupId);
            }
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011910);
    }

    public static RequestInfo assignUsersList(List<Long> userIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011914);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("assignUserIds", AppUtil.joinLongs(userIds, ","));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011914);
    }

    public static RequestInfo replyFeedback(long id, String reply) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011804);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // The id is sent as "feedbackId" and reply as "content". A null reply leaves "content"
            // out, because put removes a key given null.
            params.put("feedbackId", id);
            params.put("content", reply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011804);
    }

    public static RequestInfo fetchFeedbackReplies(long feedbackId, int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011803);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // Combines a feedback id with paging; all three numbers are sent as given, including
            // zeros.
            params.put("feedbackId", feedbackId);
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011803);
    }

    /**
     * Pages through the session user's feedback with pageIndex and pageCount, with no filter
     * field.
     */
    public static RequestInfo fetchFeedbackList(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011802);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011802);
    }

    public static RequestInfo inviteActorUsers(long roomId, String userIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51110106);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // The parameter named roomId is sent under "actorId".
            params.put("actorId", roomId);
            // userIds is a string the caller has already joined; null or empty omits it, so the
            // call then carries only the actorId.
            if (!TextUtils.isEmpty(userIds))
                params.put("userIds", userIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51110106);
    }

    public static RequestInfo acceptInvite(long inviteId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011926);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("inviteId", inviteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the inviteId with session identity only.
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011926);
    }

    public static RequestInfo transferGroupOwner(long groupId, long assignUserId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011925);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // The group and the new owner both come from the caller, while the acting user is the
            // session user.
            params.put("groupId", groupId);
            params.put("assignUserId", assignUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011925);
    }

    public static RequestInfo assignUserToGroup(long assignUserId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011915);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // A single user id here, unlike the list-based assign builders, sent as
            // "assignUserId".
            params.put("assignUserId", assignUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011915);
    }

    public static RequestInfo submitFeedback(SubmitFeedbackBean feedbackBean) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52011801);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("contactType", feedbackBean.contactType);
            params.put("contactAddress", feedbackBean.contactAddress);
            params.put("description", feedbackBean.description);
            // attachments is optional: null or empty omits it. contactType, contactAddress,
            // description and type are always put.
            if (!TextUtils.isEmpty(feedbackBean.attachments))
                params.put("attachments", feedbackBean.attachments);
            params.put("type", feedbackBean.type);
            // Signed after every other field, including any attachments, is already in params.
            params.put("sv", SignUtil.sign(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 52011801);
    }

    /**
     * Sends no session fields, only the tag and base parameters.
     */
    public static RequestInfo getPropList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 10009001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 10009001);
    }

    public static RequestInfo fetchRechargeHotCity() {
        // Delegates to fetchConfigByKey, so the result keeps requestType 0 rather than TYPE_JSON.
        return fetchConfigByKey("rechargeHotCity");
    }

    /**
     * Produces the same payload as fetchJsonConfigByKey for the same key; the two differ only in
     * requestType, 0 here against TYPE_JSON there. For example, fetchConfigByKey("k") and
     * fetchJsonConfigByKey("k") give equal payload strings. A null key leaves "key" out of both.
     */
    public static RequestInfo fetchConfigByKey(String key) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    public static RequestInfo fetchJsonConfigByKey(String key) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    public static RequestInfo getRegisterPayoneer() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020212);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020212);
    }

    /**
     * Session identity only; the statistics returned belong to the session user.
     */
    public static RequestInfo getLiveStat() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020221);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020221);
    }

    /**
     * Uses the caller's userId rather than the session one and sends no token. Page size travels
     * as "countPerPage", not "pageCount".
     */
    public static RequestInfo getFriendsList(long userId, int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011005);
            params.put("userId", userId);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011005);
    }

    public static RequestInfo getGroupConfig() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011923);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest(NBSJSONObjectInstrumentation.toString(params), 51011923);
    }

    /**
     * Group join applies and group rank send the same four fields; only the FuncTag separates
     * them.
     */
    public static RequestInfo getGroupJoinApplies(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011908);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011908);
    }

    public static RequestInfo getGroupRank(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011907);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011907);
    }

    /**
     * themeId is sent as given, together with session credentials.
     */
    public static RequestInfo setRoomTheme(int themeId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060807);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("themeId", themeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060807);
    }

    /**
     * Session identity only, with no type filter, unlike fetchMessageByType.
     */
    public static RequestInfo getUserMsgShowSituation() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50006107);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50006107);
    }

    public static RequestInfo fetchMessageByType(int type) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50006108);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50006108);
    }

    public static RequestInfo purchaseTheme(long actorId, int themeId, int month) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060806);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // Caller arguments map to differently named fields with unchanged values: actorId goes
            // as "assignUserId" and month as "priceId". For example, purchaseTheme(9, 4, 3) sends
            // assignUserId 9, themeId 4 and priceId 3.
            params.put("assignUserId", actorId);
            params.put("themeId", themeId);
            params.put("priceId", month);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060806);
    }

    /**
     * Session identity only; the list is not paged, unlike getEventMedals.
     */
    public static RequestInfo fetchMedalList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011701);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011701);
    }

    public static RequestInfo setAvatarBorder(int assetId, boolean flag) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060808);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("borderId", assetId);
            // flag maps to 1 when true and 2 when false, never 0. assetId is sent under
            // "borderId".
            params.put("type", flag ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060808);
    }

    public static RequestInfo updateMedalStatus(long assetId, int operationType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011705);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // assetId goes as "medalId" and operationType as "operatorType", both unchanged.
            params.put("medalId", assetId);
            params.put("operatorType", operationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011705);
    }

    public static RequestInfo getPKSeasonRank(int page, int pageSize, long... seasonIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060603);
            params.put("pageIndex", page);
            params.put("countPerPage", pageSize);
            // Only the first season id is sent and any extra ones are ignored; no ids or a null
            // array omits "seasonId". For example, getPKSeasonRank(1, 20, 7L, 9L) sends pageIndex
            // 1, countPerPage 20 and seasonId 7.
            if (seasonIds != null && seasonIds.length > 0)
                params.put("seasonId", seasonIds[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060603);
    }

    public static RequestInfo getPKSeasonRankList(int page, int pageSize, long... seasonIds) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060602);
            params.put("pageIndex", page);
            params.put("countPerPage", pageSize);
            // Same rule as getPKSeasonRank: only seasonIds[0] is used, and none means no
            // "seasonId" field.
            if (seasonIds != null && seasonIds.length > 0)
                params.put("seasonId", seasonIds[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060602);
    }

    /**
     * Sends no session fields.
     */
    public static RequestInfo getLuckyWinInfo() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51051703);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51051703);
    }

    public static RequestInfo getGameRecords(int rankType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51051902);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // rankType is sent under "code", not under "rankType" as in getLuckyRank.
            params.put("code", rankType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51051902);
    }

    /**
     * getLuckyRank and getLuckyRankByType send identical fields and differ only in FuncTag,
     * 51051702 here against 51051701.
     */
    public static RequestInfo getLuckyRank(int rankType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51051702);
            params.put("rankType", rankType);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51051702);
    }

    public static RequestInfo getLuckyRankByType(int rankType) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51051701);
            params.put("rankType", rankType);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51051701);
    }

    /**
     * No user field; pages use pageIndex with countPerPage.
     */
    public static RequestInfo getPKSeasonHistory(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060604);
            params.put("pageIndex", pageIndex);
            params.put("countPerPage", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060604);
    }

    /**
     * Sends a page index but no page size, alongside the cityId.
     */
    public static RequestInfo getAdvanceNotice(int cityId, int pageIndex) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51060607);
            params.put("cityId", cityId);
            params.put("pageIndex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51060607);
    }

    public static RequestInfo saveGroup(SaveGroupBean saveGroupBean) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011903);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // A positive groupId is included and 0 or less leaves it out, so payloads with and
            // without a groupId both come from this one builder.
            if (saveGroupBean.groupId > 0) {
                params.put("groupId", saveGroupBean.groupId);
            }
            // The remaining bean fields are always put; any that is null ends up absent, because
            // put removes a key given null.
            params.put("label", saveGroupBean.label);
            params.put("name", saveGroupBean.name);
            params.put("portrait", saveGroupBean.portrait);
            params.put("desc", saveGroupBean.desc);
            params.put("mark", saveGroupBean.mark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011903);
    }

    public static RequestInfo fetchGroupInfo(long groupId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011902);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The only builder that goes through createSpecialRequest, so this is the only descriptor
        // whose requestType is TYPE_SPECIAL (3).
        return createSpecialRequest(NBSJSONObjectInstrumentation.toString(params), 51011902);
    }

    public static RequestInfo getStarTalentApplyParameter(int ifAgain) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020314);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // ifAgain is sent only when it is exactly 1; 0, 2 or any other value omits it, so the
            // payload never carries a value other than 1.
            if (ifAgain == 1)
                params.put("ifAgain", ifAgain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020314);
    }

    public static RequestInfo handleApply(long applyId, int accept) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011909);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("applyId", applyId);
            // accept is sent as the int "operate" exactly as given; no mapping to a boolean
            // happens here.
            params.put("operate", accept);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011909);
    }

    /**
     * Combines the caller's roomId with session identity.
     */
    public static RequestInfo getDelayRedEnvelopeList(long roomId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011102);
            params.put("roomId", roomId);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011102);
    }

    public static RequestInfo verifyExchangePassword(String value) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020218);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // The session userId is turned into decimal text and passed with value to
            // encodeCredentials. The plain value is never put into params; only the result goes
            // in, under "up".
            String code = AppUtil.encodeCredentials(String.valueOf(CommonSetting.getInstance().getUserId()), value);
            params.put("up", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020218);
    }

    public static RequestInfo getFilterSensitiveWords(String content) {
        JSONObject params = buildBaseParams();
        try {
            // Sends userId without a token, unlike most builders that use the session user.
            params.put("FuncTag", 51090206);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51090206);
    }

    /**
     * Session identity only, with no task id.
     */
    public static RequestInfo fetchTaskProgress() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011922);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011922);
    }

    public static RequestInfo getGroupNews(long groupId, int pageIndex, int pageCount, int task) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011924);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
            // task is sent under "type". groupId is always put here, even when it is 0, unlike
            // fetchGroupMessages, which drops ids that are not positive.
            params.put("type", task);
            params.put("groupId", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011924);
    }

    /**
     * Sends no session fields.
     */
    public static RequestInfo getGroupLabels() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011916);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011916);
    }

    public static RequestInfo fetchRecordByType(int type) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011305);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest(NBSJSONObjectInstrumentation.toString(params), 51011305);
    }

    /**
     * A fixed-key 50001101 lookup like fetchFilterConfig, sent as TYPE_JSON.
     */
    public static RequestInfo fetchEmojiConfig() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", "multiInteractRoomEmojiConfig");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    /**
     * Same lookup shape as fetchEmojiConfig with a different fixed key.
     */
    public static RequestInfo fetchRoomLabelConfig() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 50001101);
            params.put("key", "multiInteractRoomLabelConfig");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 50001101);
    }

    public static RequestInfo applyStarTalent(ApplyStarTalent starTalent) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020315);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            // Every bean field is put unconditionally; a null one ends up absent because put
            // removes the key.
            params.put("starTypeId", starTalent.starTypeId);
            params.put("videoUrl", starTalent.videoUrl);
            params.put("selfIntroduction", starTalent.selfIntroduction);
            params.put("pictureUrls", starTalent.pictureUrls);
            params.put("contactWay", starTalent.contactWay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020315);
    }

    /**
     * Paged with pageIndex and pageCount, unlike fetchMedalList, which takes no paging.
     */
    public static RequestInfo getEventMedals(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011702);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011702);
    }

    public static RequestInfo changePassword(String value) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020214);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // Same encoding as verifyExchangePassword: it is derived from the session userId at build time.
            String code = AppUtil.encodeCredentials(String.valueOf(CommonSetting.getInstance().getUserId()), value);
            params.put("up", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020214);
    }

    public static RequestInfo submitRequestParam(String key, String value) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51010906);
            // Sends the caller's key and value under "requestKey" and "requestValue", with no
            // session fields.
            params.put("requestKey", key);
            params.put("requestValue", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51010906);
    }

    /**
     * Sends no session fields.
     */
    public static RequestInfo getRoomPasters() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020401);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020401);
    }

    public static RequestInfo requestPayout(long userId, long amount, String password) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52020215);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // The userId parameter is the payee, sent as "payeeId", while "userId" holds the
            // session user. The amount goes as "kbi".
            params.put("payeeId", userId);
            params.put("kbi", amount);
            String code = AppUtil.encodeCredentials(String.valueOf(CommonSetting.getInstance().getUserId()), password);
            params.put("up", code);
            // Signed last, after "up", so the encoded credential is already in params when sign
            // runs.
            params.put("sv", SignUtil.sign(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 52020215);
    }

    public static RequestInfo getPasswordAndAccountStatus() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020213);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020213);
    }

    /**
     * Session identity only.
     */
    public static RequestInfo getBadgeRedPoint() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011706);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011706);
    }

    public static RequestInfo getWhiteListAndExchangeParameters() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020217);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // The "up" value is taken from CommonSetting as stored, not computed here from a
            // password as in verifyExchangePassword and requestPayout.
            params.put("up", CommonSetting.getInstance().getEncodedCredentials());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020217);
    }

    /**
     * Pages contribution ranking with pageIndex and pageCount for the session user.
     */
    public static RequestInfo getContributionRank(int pageIndex, int pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51011906);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51011906);
    }

    public static RequestInfo getPayoutRecords(long pageIndex, long pageCount) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 51020216);
            params.put("token", CommonSetting.getInstance().getToken());
            params.put("userId", CommonSetting.getInstance().getUserId());
            // Page index and count are longs here, while the other paged builders take ints;
            // JSONObject stores them as long numbers.
            params.put("pageIndex", pageIndex);
            params.put("pageCount", pageCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 51020216);
    }

    public static RequestInfo fetchChatMessages(long targetUserId, int lastReadId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 52020224);
            // A targetUserId of exactly 0 omits "toUserId", while a negative id is still sent.
            // lastReadId follows the same zero rule for "msgId". For example, fetchChatMessages(0,
            // 15) sends msgId 15 and no toUserId.
            if (targetUserId != 0)
                params.put("toUserId", targetUserId);
            if (lastReadId != 0)
                params.put("msgId", lastReadId);
            params.put("userId", CommonSetting.getInstance().getUserId());
            params.put("token", CommonSetting.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 52020224);
    }

    /**
     * Returns the fields the JSON builders start from: platform fixed at 2, the server type as
     * "a", the channel as "c", the version code as "v" and the language as "l". Each call makes a
     * new JSONObject, so builders can add fields without affecting one another.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("platform", 2);
            params.put("a", AppSettings.serverType);
            // The channel is sent as an int only when it is non-empty. A non-numeric channel id
            // makes Integer.valueOf throw NumberFormatException, which the JSONException catch
            // does not handle, so it reaches the caller.
            if (!TextUtils.isEmpty(CommonSetting.getInstance().getChannelId()))
                params.put("c", Integer.valueOf(CommonSetting.getInstance().getChannelId()));
            params.put("v", AppUtil.getVersionCode());
            params.put("l", CommonSetting.getInstance().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds a map rather than JSON, and its fields differ from buildBaseParams. The server type
     * goes under "appId" instead of "a", and there is no language. userId is always present, even
     * when it is 0, unlike getRoomStream, which drops a userId of 0 or less.
     */
    public static Map<String, Object> buildCommonParams(long roomId, boolean bFlag) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("roomId", roomId);
        // Same channel rule as buildBaseParams, including the NumberFormatException for
        // non-numeric text. A HashMap keeps no field order.
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getChannelId()))
            params.put("c", Integer.valueOf(CommonSetting.getInstance().getChannelId()));
        params.put("v", AppUtil.getVersionCode());
        params.put("userId", CommonSetting.getInstance().getUserId());
        params.put("platform", 2);
        params.put("appId", AppSettings.serverType);
        // bFlag adds the current millisecond time, like getRoomStream does when userActive is
        // true.
        if (bFlag)
            params.put("time", System.currentTimeMillis());
        return params;
    }

    /**
     * Sends no session fields.
     */
    public static RequestInfo getRoomGameList() {
        JSONObject params = buildBaseParams();
        try {
            params.put("FuncTag", 80001001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createJsonRequest(NBSJSONObjectInstrumentation.toString(params), 80001001);
    }

    private static RequestBody buildRequestBody(Object post) {
        // Session fields are put on a fresh base-params object and then merged into the bean, so
        // on a name clash the session value wins. The body text is fixed at build time.
        JSONObject session = buildBaseParams();
        try {
            session.put("token", CommonSetting.getInstance().getToken());
            session.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is declared as JSON in UTF-8.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObj = mergeJsonObjects(post, session);
        return RequestBody.create(mediaType, NBSJSONObjectInstrumentation.toString(jsonObj));
    }

    // Serializes the bean to JSON and copies every field of otherObject into it.
    private static JSONObject mergeJsonObjects(Object jsonObject, JSONObject otherObject) {
        GsonBuilder builder = new GsonBuilder();
        // HTML escaping is off, so characters such as <, > and & stay literal in the text instead
        // of becoming unicode escapes. Gson's default still leaves null fields out.
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        JSONObject finalPostObj = null;
        try {
            // The Gson text is parsed back into a JSONObject so that session keys can be added to
            // it by name.
            finalPostObj = NBSJSONObjectInstrumentation.init(NBSGsonInstrumentation.toJson(gson, jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator iterator = otherObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                // put replaces an existing key, so a bean field with the same name as a session
                // field is overwritten. For example, a bean serialized with "userId": 5 and a
                // session userId of 42 ends up with 42.
                finalPostObj.put(key, otherObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // only the field names are logged, the merged body carries the session token
        Logger.logVerbose("RtRequestBuild", "post lll jsonMerge keys = " + finalPostObj.names());
        return finalPostObj;
    }

    private static RequestInfo createSpecialRequest(String param, int id) {
        // Used only by fetchGroupInfo; it starts from createRequest and then overrides requestType
        // to TYPE_SPECIAL.
        RequestInfo requestInfo = createRequest(param, id);
        requestInfo.requestType = RequestInfo.TYPE_SPECIAL;
        return requestInfo;
    }

    private static RequestInfo createJsonRequest(String param, int id) {
        // Most builders end here; requestType is set to TYPE_JSON after the descriptor is created.
        RequestInfo requestInfo = createRequest(param, id);
        requestInfo.requestType = RequestInfo.TYPE_JSON;
        return requestInfo;
    }

    private static RequestInfo createPostJsonRequest(String param, int id, RequestBody body) {
        // Used only by postDynamic; it keeps the body passed in and sets TYPE_JSON.
        RequestInfo requestInfo = createPostRequest(param, id, body);
        requestInfo.requestType = RequestInfo.TYPE_JSON;
        return requestInfo;
    }

    /**
     * Leaves requestType at its default 0; the JSON and special factories overwrite it afterward.
     */
    private static RequestInfo createRequest(String param, int id) {
        return RequestInfo.create(param, id);
    }

    private static RequestInfo createPostRequest(String param, int id, RequestBody body) {
        return RequestInfo.createWithBody(param, id, body);
    }

    /**
     * Holds one built call: the payload text, the FuncTag, a request type chosen by the factory
     * used, and for posts a body. Fields are package-private and the factories set them directly
     * after construction.
     */
    static class RequestInfo {
        String payload;
        int funcTag;
        boolean isFormPost;
        /**
         * Starts true; nothing in this class changes it.
         */
        boolean shouldRetry = true;
        /**
         * 0 marks descriptors built through createRequest alone, without a JSON or special
         * override.
         */
        int requestType = 0;
        RequestBody requestBody;

        /**
         * The factories copy these into requestType: 1 from createJsonRequest and
         * createPostJsonRequest, and 3 from createSpecialRequest.
         */
        static int TYPE_JSON = 1;
        static int TYPE_SPECIAL = 3;

        private RequestInfo(String param, int funcTag) {
            // Delegates with a null body, so only createWithBody yields a descriptor that carries
            // one.
            this(param, funcTag, null);
        }

        public static RequestInfo create(String param, int funcTag) {
            return new RequestInfo(param, funcTag);
        }

        public static RequestInfo createWithBody(String param, int funcTag, RequestBody body) {
            return new RequestInfo(param, funcTag, body);
        }

        private RequestInfo(String param, int funcTag, RequestBody body) {
            // A null or empty payload is only logged; construction still goes on and stores it as
            // given.
            if (TextUtils.isEmpty(param)) {
                Logger.logError("RtRequestBuild", "GET request param is null!!");
            }

            this.payload = param;
            this.funcTag = funcTag;
            this.requestBody = body;
        }
    }

}
