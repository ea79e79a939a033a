package com.galmeto.meshow.room.sns.message;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;

import java.util.ArrayList;

/**
 * The socket listener of a vertical room: every message goes on to the room's listener, and the
 * room takes the heat of its seats through the hook here.
 */
public class ListMessageWrapper extends SocketListenerWrapper {

    public ListMessageWrapper(MessageListener listener) {
        super(listener);
    }

    /** The heat of each seat's user (userIds[i] has heats[i]). */
    public void onHeatListUpdated(ArrayList<Long> userIds, ArrayList<Integer> heats) {
    }
}
