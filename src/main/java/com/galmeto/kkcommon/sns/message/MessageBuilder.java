package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the messages a room sends on its socket: one JSON object each, its kind in "MsgTag".
 * A request carries the tag of the answer that InMessageThread, MessageFilter and
 * RoomMessageHandler read for it, so the server answers under the same tag.
 */
public class MessageBuilder {

    private static final String TAG = "MessageBuilder";

    /** Room info: its actor and state (RoomInfoParser, BaseRoomHandler, RoomStartHandler). */
    static final int ROOM_INFO = 10010204;
    /** Entering the room; answered with the room's mode and info (RoomInfoHandler). */
    static final int ENTER_ROOM = 10010250;
    /** A member's card (MessageFilter, RoomDataCache.resolve). */
    static final int MEMBER = 10010320;
    /** The gift list of the room. */
    static final int GIFT_LIST = 10010239;
    /** A seat user's profile (RoomUserParser). */
    static final int SEAT_USER_INFO = 10010321;
    /** Asking for a seat (SeatRequestParser). */
    static final int SEAT_REQUEST = 10010317;
    /** A user taking a seat (SeatUserParser, onSeatOccupied). */
    static final int SEAT_TAKE = 10010414;
    /** A mic's open or muted state (MicStateParser). */
    static final int MIC_STATE = 10010415;
    /** A user leaving a seat (SeatLeaveParser). */
    static final int SEAT_LEAVE = 10010416;
    /** A user leaving the seats (UserLeaveParser). */
    static final int SEAT_USER_LEAVE = 10010417;
    /** A seated user moving to an empty seat, the room then hearing the seats refreshed (chosen here). */
    static final int SEAT_CHANGE = 10010418;
    /** The own seat request withdrawn (MessageWrapper: onMicRequestCancelled). */
    static final int SEAT_REQUEST_CANCEL = 10010422;
    /** The seat list again, refreshed (SeatListRefreshParser). */
    static final int SEAT_LIST_REFRESH = 10010429;
    /** The rank list of the room (RankListParser). */
    static final int RANK_LIST = 10010433;
    /** An invitation to a seat (SeatInviteParser). */
    static final int SEAT_INVITE = 10010434;
    /** A seat's own state: locked, closed, its setting, its mic switch (MicSiteParser). */
    static final int SEAT_STATE = 10010505;
    /** Whether a seat may be taken without asking (SeatApplyParser). */
    static final int SEAT_APPLY_MODE = 10010406;
    /** A message handed on whole (onRaw): an emoji played on a seat. */
    static final int RAW = 10010373;

    static final int RANK_STAR = 1;
    static final int RANK_RICH = 2;

    /** A message of this kind; its fields are put in by the caller. */
    static JSONObject message(int msgTag) {
        JSONObject o = new JSONObject();
        try {
            o.put("MsgTag", msgTag);
        } catch (JSONException e) {
            Logger.logWarning(TAG, "message " + msgTag + ": " + e.getMessage());
        }
        return o;
    }

    /** The message with the fields, given as name, value, name, value... */
    public static String build(int msgTag, Object... fields) {
        JSONObject o = message(msgTag);
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                o.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            Logger.logWarning(TAG, "message " + msgTag + ": " + e.getMessage());
        }
        return o.toString();
    }

    /** The room the socket was opened for; 0 when there is no connection. */
    public static long roomId() {
        SocketManager manager = SocketManager.getInstance();
        return manager == null || manager.connection == null ? 0 : manager.connection.getRoomId();
    }

    static int roomSource() {
        SocketManager manager = SocketManager.getInstance();
        return manager == null || manager.connection == null ? 0 : manager.connection.getRoomSource();
    }

    /** Enters the room of the socket as the logged-in user. */
    public static String getEnterRoomMessage() {
        CommonSetting setting = CommonSetting.getInstance();
        return build(ENTER_ROOM, "roomId", roomId(), "roomSource", roomSource(),
                "userId", setting.getUserId(), "token", setting.getToken());
    }

    public static String createRoomInfoRequest() {
        return build(ROOM_INFO, "roomId", roomId());
    }

    public static String createGiftListRequest() {
        return build(GIFT_LIST, "roomId", roomId());
    }

    public static String buildGiftListMessage() {
        return createGiftListRequest();
    }

    /** Asks for the card of the member userId. */
    public static String createRoomJoinRequest(long userId) {
        return build(MEMBER, "userId", userId);
    }

    public static String buildUserInfoRequest(long userId) {
        return build(SEAT_USER_INFO, "userId", userId);
    }

    public static String buildSeatRequest(int index, int liveMode, long userId) {
        return build(SEAT_REQUEST, "index", index, "liveMode", liveMode, "userId", userId);
    }

    /** The mic switch of seat index (MultipleVideoManager.onMicToggled: 1 closes it, 0 opens it). */
    public static String buildSeatSwitch(int index, int micSwitch) {
        return build(SEAT_STATE, "index", index, "switch", micSwitch);
    }

    /**
     * Withdraws the user's own seat request: the request button's second tap and leaving a room
     * while asking send it (MultipleVideoManager, MultipleAudienceManager.onRoomChange).
     */
    public static String buildSnapshotRequest() {
        return build(SEAT_REQUEST_CANCEL, "roomId", roomId());
    }

    /** The user on seat fromIndex moves to the empty seat toIndex (VoicePartySeatPanel.changeSeat). */
    public static String buildSeatKick(long userId, int fromIndex, int toIndex) {
        return build(SEAT_CHANGE, "userId", userId, "fromIndex", fromIndex, "toIndex", toIndex);
    }

    public static String buildMicList() {
        return build(SEAT_LIST_REFRESH, "roomId", roomId());
    }

    public static String buildSeatLock(int index) {
        return build(SEAT_STATE, "index", index, "lock", 1);
    }

    public static String buildSeatInvite(long inviteeId, int tag) {
        return build(SEAT_INVITE, "userId", inviteeId, "tag", tag);
    }

    public static String buildSeatClose(int index) {
        return build(SEAT_STATE, "index", index, "close", 1);
    }

    public static String buildSeatMute(int index, int mute) {
        return build(MIC_STATE, "index", index, "mute", mute);
    }

    public static String buildSeatSetting(int index, int state) {
        return build(SEAT_STATE, "index", index, "state", state);
    }

    public static String buildSeatUserSwitch(long userId, int index) {
        return build(SEAT_TAKE, "userId", userId, "index", index);
    }

    public static String buildSeatUserRemove(long userId) {
        return build(SEAT_USER_LEAVE, "userId", userId);
    }

    /** The emoji (its id, type and animation) that the user on seat sortNo plays. */
    public static String buildEmojiPlay(long userId, long sortNo, int emojType, VoicePartyEmojConfigBean.ValueBean emoj) {
        return build(RAW, "userId", userId, "sortNo", sortNo, "emojType", emojType,
                "emojId", emoj == null ? 0 : emoj.id, "animation", emoj == null ? null : emoj.animation);
    }

    /** 1 opens the seats to all, 0 makes users ask first. */
    public static String buildFreeMicToggle(int open) {
        return build(SEAT_APPLY_MODE, "open", open);
    }

    public static String starRankRequest() {
        return build(RANK_LIST, "roomId", roomId(), "rankType", RANK_STAR);
    }

    public static String richRankRequest() {
        return build(RANK_LIST, "roomId", roomId(), "rankType", RANK_RICH);
    }
}
