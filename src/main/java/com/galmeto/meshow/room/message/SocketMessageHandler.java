package com.galmeto.meshow.room.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.galmeto.meshow.struct.VoicePartyThemeChangeInfo;

import org.json.JSONObject;

/**
 * The socket listener of a voice party, as its room and its push side use it: every
 * MessageListener callback goes on to the listener it wraps, and the voice party's own events
 * (seats, mic users and balances, income list, theme, say-hi, kicks, levels) reach the overrides of
 * the side that shows them; each side overrides only those it shows. The seat messages that the
 * wrapped listener leaves unhandled (a mic's user, a mic's balance, the room's balance) are read
 * here, from keys named as the callbacks' parameters; the code names no tag for them, so the tags
 * were chosen for the stand-in.
 */
public class SocketMessageHandler extends SocketListenerWrapper {
    /** A mic's user and the price it sits at ("userId", "roomMode", "micIndex", "curPrice"). */
    static final int MIC_USER = 10010437;
    /** What a mic has taken in ("micIndex", "balance"). */
    static final int MIC_BALANCE = 10010438;
    /** The room's balance and what is left of its round ("anchorId", "balance", "roomMode", "tLeft", "uLeft"). */
    static final int ROOM_BALANCE = 10010439;

    public SocketMessageHandler(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        switch (tag) {
            case MIC_USER:
                onMicUserUpdate(obj.optLong("userId"), obj.optInt("roomMode"), obj.optInt("micIndex"), obj.optLong("curPrice"));
                return true;
            case MIC_BALANCE:
                onMicBalanceUpdate(obj.optInt("micIndex"), obj.optLong("balance"));
                return true;
            case ROOM_BALANCE:
                onRoomBalanceUpdate(obj.optLong("anchorId"), obj.optLong("balance"), obj.optInt("roomMode"),
                        obj.optInt("tLeft"), obj.optInt("uLeft"));
                return true;
            default:
                return false;
        }
    }

    /** A gift or announcement on a mic. */
    public void onMicEvent(MicEvent event) {
    }

    /** Members came to or left the room. */
    public void onSeatEvent(SeatEvent event) {
    }

    public void onSayHi(SayHiInfo info) {
    }

    /** The answer to kicking a user off a seat. */
    public void onKickResult(int result, long anchorId) {
    }

    public void onLevelUpdate(int userId, int charmLevel, int roomLevel, int consumeLevel) {
    }

    protected void onSeatStatus(long anchorId, int seatIndex, int status, long contributeValue) {
    }

    protected void onSeatOrder(long roomId, long anchorId, int seatShowS, int seatShowType, int handsUp) {
    }

    protected void onSeatUpdate(int seatIndex, long userId) {
    }

    protected void onMicUserUpdate(long userId, int roomMode, int micIndex, long curPrice) {
    }

    protected void onMicBalanceUpdate(int micIndex, long balance) {
    }

    protected void onRoomBalanceUpdate(long anchorId, long balance, int roomMode, int tLeft, int uLeft) {
    }

    protected void onIncomeList(VoicePartyInComeListInfo listInfo) {
    }

    protected void onThemeChange(VoicePartyThemeChangeInfo info) {
    }
}
