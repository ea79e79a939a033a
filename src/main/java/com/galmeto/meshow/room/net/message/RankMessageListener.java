package com.galmeto.meshow.room.net.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.meshow.room.parser.RankListResult;

/**
 * The socket listener of a guest (rank) room: every message goes on to the room's listener, and
 * the room shows the rank list, the gift list of the rank and its own ranking through the callbacks
 * here.
 */
public abstract class RankMessageListener extends SocketListenerWrapper {

    public RankMessageListener(MessageListener listener) {
        super(listener);
    }

    public abstract void onRankMessage(RankListResult rankListResult);

    public abstract void onGiftListMessage(RankListResult rankListResult);

    public abstract void onRankingUpdate(long roomId, long ranking);
}
