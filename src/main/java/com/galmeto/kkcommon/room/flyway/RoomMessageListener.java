/*
 * Defines a room-message callback; ListenerForwarder relays a UserInfo to it, pulling all four
 * arguments from that object.
 */
package com.galmeto.kkcommon.room.flyway;

import com.galmeto.meshow.struct.UserInfo;

public interface RoomMessageListener {

    void onRoomMessage(final String msg, final long senderId, boolean fromRoom, final UserInfo nickProperty);

    class ListenerForwarder {

        RoomMessageListener listener;

        public ListenerForwarder(RoomMessageListener listener) {
            this.listener = listener;
        }

        /**
         * Does nothing when no listener was given.
         */
        public void dispatch(UserInfo msg) {
            if (listener != null)
                listener.onRoomMessage(msg.getProvince(), msg.getSessionStart(), msg.isVerified(), msg);
        }

    }
}
