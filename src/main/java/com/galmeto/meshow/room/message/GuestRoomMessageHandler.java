package com.galmeto.meshow.room.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.meshow.room.parser.RankListResult;

/**
 * The socket listener of a landscape guest (rank) room: every message goes on to the room's
 * listener, and the room shows the rank panel, the rank list and its own ranking through the
 * callbacks here.
 */
public abstract class GuestRoomMessageHandler extends SocketListenerWrapper {

    public GuestRoomMessageHandler(MessageListener listener) {
        super(listener);
    }

    public abstract void onRankPanelUpdated(RankListResult rankList);

    public abstract void onRankListReceived(RankListResult rankList);

    public abstract void onRankUpdated(long rank, long score);
}
