package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.parser.MicSiteParser;
import com.galmeto.kkcommon.sns.message.parser.MicStateParser;
import com.galmeto.kkcommon.sns.message.parser.SeatLeaveParser;
import com.galmeto.kkcommon.sns.message.parser.SeatUserParser;
import com.galmeto.kkcommon.sns.message.parser.UserLeaveParser;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.parser.MultipleGuestListParser;
import com.galmeto.meshow.room.socket.parser.SeatRequestParser;
import com.galmeto.meshow.struct.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The socket listener of a multi-guest push room: every message goes to the room's listener first;
 * the seat messages that it leaves unhandled reach the seat results here, which the host's seat
 * manager applies: a user asking for a seat, a user taking one (the host's accept), a seat's mic
 * opened or muted, a seat's state changed (its mic switch), a user leaving a seat or taken off the
 * seats and the seat list, read by the parsers that the viewer rooms read them with. A result of 0
 * means success. Not the kkcommon.room.flyway RoomMessageListener, which is a chat callback of the
 * same name.
 */
public abstract class RoomMessageListener extends SocketListenerWrapper {
    private static final String TAG = "RoomMessageListener";

    /** A user asking for a seat (SeatRequestParser). */
    static final int SEAT_REQUEST = 10010317;
    /** A user taking a seat (SeatUserParser). */
    static final int SEAT_TAKE = 10010414;
    /** A seat's mic opened or muted (MicStateParser, with the seat's "index"). */
    static final int MIC_STATE = 10010415;
    /**
     * A seat's state changed (MicSiteParser's "micSerial", the seat's number; its "isBanSpeak" and
     * "isSilence", as the seat list names them), as a mic switch answers.
     */
    static final int SEAT_STATE = 10010505;
    /** A user leaving a seat (SeatLeaveParser). */
    static final int SEAT_LEAVE = 10010416;
    /** A user taken off the seats (UserLeaveParser). */
    static final int USER_LEAVE = 10010417;
    /** The seats, asked for and refreshed (MultipleGuestListParser, as the viewer room reads them). */
    static final int SEAT_LIST = 10010428;
    static final int SEAT_LIST_REFRESH = 10010429;

    public RoomMessageListener(MessageListener listener) {
        super(listener);
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        try {
            switch (tag) {
                case SEAT_REQUEST: {
                    SeatRequestParser parser = new SeatRequestParser(obj);
                    parser.parse();
                    onUserAdded(0, parser.getUser());
                    return true;
                }
                case SEAT_TAKE: {
                    SeatUserParser parser = new SeatUserParser(obj);
                    parser.parse();
                    // The user leaves the waiting queue, and the seat shows the user.
                    onAcceptResult(0, parser.userId);
                    onUserUpdated(0, parser.getSeat());
                    return true;
                }
                case MIC_STATE: {
                    MicStateParser parser = new MicStateParser(obj);
                    parser.parse();
                    onMicStateChanged(0, obj.optInt("index"), parser.state == 1);
                    return true;
                }
                case SEAT_STATE: {
                    MicSiteParser parser = new MicSiteParser(obj);
                    parser.parse();
                    onSeatStateChanged(0, parser.micSerial, obj.optInt("isBanSpeak"), obj.optInt("isSilence"));
                    return true;
                }
                case SEAT_LEAVE: {
                    SeatLeaveParser parser = new SeatLeaveParser(obj);
                    parser.parse();
                    onUserLeft(0, parser.userId);
                    return true;
                }
                case USER_LEAVE: {
                    UserLeaveParser parser = new UserLeaveParser(obj);
                    parser.parse();
                    onUserLeft(0, parser.userId);
                    return true;
                }
                case SEAT_LIST:
                case SEAT_LIST_REFRESH: {
                    MultipleGuestListParser parser = new MultipleGuestListParser(obj);
                    parser.parse();
                    onSeatListReceived(parser.getGuestList());
                    return true;
                }
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "tag " + tag + ": " + e.getMessage());
            return false;
        }
    }

    public abstract void onUserAdded(int result, UserInfo userInfo);

    public abstract void onUserLeft(int result, long userId);

    public abstract void onRankChanged(int result, int rank, int roomSource);

    public abstract void onRefuseResult(int result, long userId);

    public abstract void onAcceptResult(int result, long userId);

    public abstract void onUserUpdated(int result, RoomUserInfo roomUserInfo);

    public abstract void onOpenSeatResult(int result, int position);

    public abstract void onCloseSeatResult(int result, int position);

    public abstract void onSeatListReceived(List<RoomUserInfo> list);

    public abstract void onMicStateChanged(int result, int position, boolean isMicOpen);

    public abstract void onSeatStateChanged(int result, int position, int sex, int level);

    public abstract void onUserKicked(int result, int position, long userId);
}
