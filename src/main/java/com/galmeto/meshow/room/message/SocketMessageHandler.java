package com.galmeto.meshow.room.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.VoicePartyInComeListInfo;
import com.galmeto.meshow.struct.VoicePartyThemeChangeInfo;

/**
 * The socket listener of a voice party, as its room and its push side use it: every
 * MessageListener callback goes on to the listener it wraps, and the voice party's own events
 * (seats, mic users and balances, income list, theme, say-hi, kicks, levels) reach the overrides of
 * the side that shows them; each side overrides only those it shows.
 */
public class SocketMessageHandler extends SocketListenerWrapper {

    public SocketMessageHandler(MessageListener listener) {
        super(listener);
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
