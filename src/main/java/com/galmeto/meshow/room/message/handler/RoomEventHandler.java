package com.galmeto.meshow.room.message.handler;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.message.parser.MicStateParser;
import com.galmeto.kkcommon.sns.message.parser.SeatLeaveParser;
import com.galmeto.kkcommon.sns.message.parser.SeatUserParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.RoomSayHiInfo;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.WeekGiftChangedInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The socket listener of a mic room: every message goes to the room's listener first; the seat
 * and mic messages that it leaves unhandled then reach the mic room's seat callbacks (a user takes
 * a seat or leaves the seats, a mic opens or is muted).
 */
public abstract class RoomEventHandler extends SocketListenerWrapper {
    private static final String TAG = "RoomEventHandler";

    /** A user took a seat (userId, position). */
    static final int SEAT_TAKE = 10010414;
    /** A user's mic state (userId, state). */
    static final int MIC_STATE = 10010415;
    /** A user left the seats (userId). */
    static final int SEAT_LEAVE = 10010416;

    protected int roomType;

    public RoomEventHandler(MessageListener listener, int roomType) {
        super(listener);
        this.roomType = roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        if (super.onUnknownMessage(tag, obj)) {
            return true;
        }
        try {
            switch (tag) {
                case SEAT_TAKE: {
                    SeatUserParser parser = new SeatUserParser(obj);
                    parser.parse();
                    onSeatUpdate(parser.userId, parser.position);
                    return true;
                }
                case MIC_STATE: {
                    MicStateParser parser = new MicStateParser(obj);
                    parser.parse();
                    onMicStatusChanged(parser.userId, parser.state);
                    return true;
                }
                case SEAT_LEAVE: {
                    SeatLeaveParser parser = new SeatLeaveParser(obj);
                    parser.parse();
                    onSeatEmpty();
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

    public abstract void onSeatClear();

    public abstract void onSeatOrder(long seat, ArrayList<Long> users, ArrayList<Long> scores);

    public abstract void onSeatUpdate(long userId, int position);

    public abstract void onSeatState(long userId, int position);

    public abstract void onSeatMute(boolean mute);

    public abstract void onSeatKick(int pos);

    public abstract void onSeatLock(int pos);

    public abstract void onSeatEmpty();

    public abstract void onSeatName(String name);

    public abstract void onSeatTitle(String title);

    /** A guest tried what only a signed-in user may do. */
    protected abstract void onLoginRequired();

    /** A notice of the room; a mic room shows none of its own unless it overrides this. */
    public void onNotice(NoticeEvent event) {
    }

    public abstract void onSayHi(RoomSayHiInfo info);

    public abstract void onSayHiInfo(SayHiInfo info);

    public abstract void onWeekGiftChanged(WeekGiftChangedInfo info);

    public abstract void onMicUserChanged(RoomMember member);

    protected abstract void onMicCoverUpdate(long userId, long coverId);

    public abstract void onMicStatusChanged(long userId, int status);
}
