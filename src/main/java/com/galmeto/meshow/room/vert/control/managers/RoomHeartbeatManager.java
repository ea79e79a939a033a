package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;

import com.galmeto.kkcommon.room.RoomStateController;

/**
 * The viewer's presence in a vertical room, kept with the session token: resumed with the room
 * and stopped when the room's views go.
 */
public class RoomHeartbeatManager {
    private final Context context;
    private final String sessionToken;
    private final RoomStateController room;
    private boolean running = true;

    public RoomHeartbeatManager(Context context, String sessionToken, RoomStateController room) {
        this.context = context;
        this.sessionToken = sessionToken;
        this.room = room;
    }

    public void resume() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
