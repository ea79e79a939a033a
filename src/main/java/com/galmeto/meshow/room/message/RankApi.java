package com.galmeto.meshow.room.message;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The room's socket requests of the rank, seat, wheel, paster, PK and invitation views, in the
 * form of MessageBuilder (one JSON object, its kind in "MsgTag"), and the actor rank's address.
 * Where RoomMessageHandler reads an answer, the request carries that answer's tag.
 */
public class RankApi {

    private static final String TAG = "RankApi";

    /** The seat list (RoomMessageHandler: onSeatListUpdated). */
    static final int SEAT_LIST = 10010428;
    /** The seat list again, refreshed (onSeatListRefreshed). */
    static final int SEAT_LIST_REFRESH = 10010429;
    /** The open and muted state of the mics (onMicStateChanged). */
    static final int MIC_STATE = 10010415;
    /** The profiles of a list of users (onRoomUserReceived). */
    static final int USER_INFO = 10010321;
    /** The pasters the actor shows on the video (onPastersReceived). */
    static final int PASTERS = 10010374;
    /** The state of the PK (onPkInfoUpdated). */
    static final int PK_INFO = 10010509;
    /** The wheel: its state (onWheelStatusReceived), a start, a player and a join. */
    static final int WHEEL_STATUS = 10010703;
    static final int WHEEL_START = 10010701;
    static final int WHEEL_USER = 10010707;
    static final int WHEEL_JOIN = 10010708;
    /** The room's programme turn that the actor jumps to (onProgRoomChanged). */
    static final int PROGRAM = 10010812;
    /**
     * The room's rank lists (CommonApi's room rank too), answered through the room's request to
     * RankMessageListener (chosen: the code names none; getLuckyRank's 51051702 is the home
     * leaderboard, which has no room).
     */
    static final int ARTIST_RANK = 10003040;
    static final int RANK_STAR = 1;

    public static String buildRefreshRequest() {
        return MessageBuilder.build(SEAT_LIST_REFRESH, "roomId", MessageBuilder.roomId());
    }

    public static String buildOpenRequest() {
        return MessageBuilder.build(SEAT_LIST, "roomId", MessageBuilder.roomId());
    }

    public static String buildOpenDetailRequest() {
        return MessageBuilder.build(MIC_STATE, "roomId", MessageBuilder.roomId());
    }

    /** The profiles of the users, their ids joined by commas. */
    public static String joinUserIds(ArrayList<Long> userIds) {
        StringBuilder ids = new StringBuilder();
        if (userIds != null) {
            for (Long id : userIds) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
        }
        return MessageBuilder.build(USER_INFO, "userIds", ids.toString());
    }

    /**
     * The answer to an invitation (tag 10010315, a VIP offer, or 10010318, a nickname): status 1
     * refused, 2 done, 3 failed, for the inviter and the invitation's order.
     */
    public static String buildReplyMessage(int msgTag, int status, long inviterId, String orderId) {
        return MessageBuilder.build(msgTag, "status", status, "inviterId", inviterId, "orderId", orderId);
    }

    public static String buildResultMessage(int msgTag, int status, long inviterId, String inviteInfo) {
        return buildReplyMessage(msgTag, status, inviterId, inviteInfo);
    }

    public static String buildPkQueryMessage() {
        return MessageBuilder.build(PK_INFO, "roomId", MessageBuilder.roomId());
    }

    public static String buildStartMessage(long actorId, long nickname, int gender) {
        return MessageBuilder.build(WHEEL_START, "actorId", actorId, "nickname", nickname, "gender", gender);
    }

    public static String buildUserMessage(long userId) {
        return MessageBuilder.build(WHEEL_USER, "userId", userId);
    }

    public static String buildJoinMessage(long userId) {
        return MessageBuilder.build(WHEEL_JOIN, "userId", userId);
    }

    public static String buildStatusMessage() {
        return MessageBuilder.build(WHEEL_STATUS, "roomId", MessageBuilder.roomId());
    }

    /** The pasters chosen, each with its id, place and text. */
    public static String buildPasterMessage(ArrayList<PasterInfo> pasters) {
        JSONArray list = new JSONArray();
        try {
            for (PasterInfo paster : pasters) {
                JSONObject o = new JSONObject();
                o.put("id", paster.id);
                o.put("posX", (double) paster.posX);
                o.put("posY", (double) paster.posY);
                o.put("text", paster.defaultText);
                list.put(o);
            }
        } catch (JSONException e) {
            Logger.logWarning(TAG, "pasters: " + e.getMessage());
        }
        return MessageBuilder.build(PASTERS, "roomId", MessageBuilder.roomId(), "pasters", list);
    }

    /** The actor's programme turn of the given type. */
    public static String createIntent(int type) {
        return MessageBuilder.build(PROGRAM, "roomId", MessageBuilder.roomId(), "type", type);
    }

    /** The address of the actors' rank list of the room. */
    public static String getArtistRankUrl() {
        JSONObject params = new JSONObject();
        try {
            params.put("FuncTag", ARTIST_RANK);
            params.put("platform", 2);
            params.put("rankType", RANK_STAR);
            params.put("roomId", MessageBuilder.roomId());
            params.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            Logger.logWarning(TAG, "rank url: " + e.getMessage());
        }
        try {
            return ServerUrl.HTTP_SERVER.getUrl() + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return ServerUrl.HTTP_SERVER.getUrl() + params;
        }
    }
}
