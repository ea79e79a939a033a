package com.galmeto.meshow.room.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;

import java.util.ArrayList;

/**
 * The socket listener of a landscape rank room: every message goes on to the room's listener, and
 * the room's rank list takes the changed entries (ids and their values) through onRankChanged.
 */
public abstract class RankRoomMessageHandler extends SocketListenerWrapper {

    public RankRoomMessageHandler(MessageListener listener) {
        super(listener);
    }

    public abstract void onRankChanged(ArrayList<Long> ids, ArrayList<Integer> values);
}
