package com.galmeto.meshow.room.sns.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.meshow.struct.RoomSayHiInfo;
import com.galmeto.meshow.struct.SayHiInfo;
import com.galmeto.meshow.struct.WeekGiftChangedInfo;

/**
 * The socket listener of the push room: every message goes on to the room's listener, and the push
 * fragment takes the week gift, say-hi counts and greetings of its room through the hooks here.
 */
public class PushMessageListener extends SocketListenerWrapper {

    protected final int roomType;

    public PushMessageListener(MessageListener listener, int roomType) {
        super(listener);
        this.roomType = roomType;
    }

    /** The rank of a week gift of an actor changed. */
    public void onWeekGiftChanged(WeekGiftChangedInfo changedInfo) {
    }

    /** The say-hi counts of the room changed. */
    public void onSayHi(SayHiInfo info) {
    }

    /** A greeting sent to the room. */
    public void onRoomSayHi(RoomSayHiInfo info) {
    }
}
