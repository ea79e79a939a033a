/*
 * Gives the socket broadcaster PushRoomManager's live listener array, one wrapped listener per
 * room type, read from the singleton on every call.
 */
package com.galmeto.kkpush.event.listener;

import android.util.SparseArray;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerBroadcaster;
import com.galmeto.kkpush.room.PushRoomManager;

public class RoomListenerProvider extends SocketListenerBroadcaster {
    @Override
    public SparseArray<MessageListener> getConnections() {
        return PushRoomManager.getInstance().getListeners();
    }
}
