package com.galmeto.meshow.room.sns.message;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.parser.MicStateParser;
import com.galmeto.kkcommon.sns.message.parser.SeatLeaveParser;
import com.galmeto.kkcommon.sns.message.parser.SeatUserParser;
import com.galmeto.kkcommon.sns.message.parser.UserLeaveParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.meshow.room.parser.MultipleGuestListParser;
import com.galmeto.meshow.room.socket.parser.SeatRequestParser;
import com.galmeto.meshow.struct.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The socket listener of a multi-video room: every message goes on to the room's listener, and
 * the room keeps its seats in step through the hooks here. A result (rst) of 0 means success.
 */
public class MessageWrapper extends SocketListenerWrapper {

    /** The seats, asked for and refreshed (MultipleGuestListParser). */
    static final int SEAT_LIST = 10010428;
    static final int SEAT_LIST_REFRESH = 10010429;
    /** A user taking a seat (SeatUserParser: "userId", "position" the seat's number). */
    static final int SEAT_TAKE = 10010414;
    /** A seat's mic opened (1) or muted (0) (MicStateParser: "userId", "state"; the seat's "index", "fromUserId" who set it). */
    static final int MIC_STATE = 10010415;
    /**
     * A user leaving a seat (SeatLeaveParser: "userId", "price" the seat's) and a user taken off
     * the seats by the host (UserLeaveParser: "userId").
     */
    static final int SEAT_LEAVE = 10010416;
    static final int SEAT_USER_LEAVE = 10010417;
    /**
     * The user's own seat request kept in the queue ("rst" 0, with the user as SeatRequestParser
     * reads it) and withdrawn ("rst", "userId"); the code names no tag for them, so the tags were
     * chosen for the stand-in.
     */
    static final int SEAT_REQUEST_KEPT = 10010421;
    static final int SEAT_REQUEST_CANCEL = 10010422;

    public MessageWrapper(MessageListener listener) {
        super(listener);
    }

    /** The seat list, a seat taken, a seat's mic and a seat left, which the room's listener leaves unhandled, reach their hooks here. */
    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        if (tag == SEAT_LIST || tag == SEAT_LIST_REFRESH) {
            MultipleGuestListParser parser = new MultipleGuestListParser(obj);
            parser.parse();
            onSeatListUpdated(parser.getGuestList());
            return true;
        }
        if (tag == SEAT_TAKE) {
            SeatUserParser parser = new SeatUserParser(obj);
            parser.parse();
            onSeatUserUpdated(0, parser.getSeat());
            return true;
        }
        if (tag == MIC_STATE) {
            MicStateParser parser = new MicStateParser(obj);
            parser.parse();
            // the own mic set by another (the host) is told to the user; any other is drawn on its seat
            if (parser.userId == CommonSetting.getInstance().getUserId() && obj.optLong("fromUserId") != parser.userId) {
                onMuteStateChanged(0, parser.state == 0 ? 1 : 0);
            } else {
                onHostMuteChanged(0, obj.optInt("index"), parser.state == 0);
            }
            return true;
        }
        if (tag == SEAT_LEAVE) {
            SeatLeaveParser parser = new SeatLeaveParser(obj);
            parser.parse();
            onUserRemoved(0, obj.optInt("price"), parser.userId);
            return true;
        }
        if (tag == SEAT_USER_LEAVE) {
            UserLeaveParser parser = new UserLeaveParser(obj);
            parser.parse();
            onMicDisconnected(0, parser.userId);
            return true;
        }
        if (tag == SEAT_REQUEST_KEPT) {
            SeatRequestParser parser = new SeatRequestParser(obj);
            parser.parse();
            onMicRequested(obj.optInt("rst"), parser.getUser());
            return true;
        }
        if (tag == SEAT_REQUEST_CANCEL) {
            onMicRequestCancelled(obj.optInt("rst"), obj.optLong("userId"));
            return true;
        }
        return false;
    }

    /** The host muted (onOff 1) or unmuted the viewer. */
    public void onMuteStateChanged(int result, int onOff) {
    }

    public void onHeatChanged(int rst, int heat) {
    }

    public void onHeatsChanged(int rst, int heat1, int heat2) {
    }

    public void onMicEvent(MicEvent event) {
    }

    public void onSeatUserUpdated(int rst, RoomUserInfo info) {
    }

    public void onSeatListUpdated(List<RoomUserInfo> list) {
    }

    public void onUserLeft(int rst, long uid) {
    }

    public void onUserRemoved(int result, int costPrice, long userId) {
    }

    public void onMicRequested(int rst, UserInfo info) {
    }

    public void onMicRequestCancelled(int rst, long uid) {
    }

    public void onMicDisconnected(int rst, long uid) {
    }

    public void onSeatStateChanged(int rst, int seatId, int op, int stState) {
    }

    /** The mic of a seat (hostId: the seat's number, 0 the host's) muted or opened. */
    public void onHostMuteChanged(int rst, int hostId, boolean isMute) {
    }
}
