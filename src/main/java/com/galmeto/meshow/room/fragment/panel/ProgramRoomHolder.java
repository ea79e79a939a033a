package com.galmeto.meshow.room.fragment.panel;

import com.galmeto.meshow.struct.UserInfo;

/**
 * Keeps the actor now on a programme room's stage, as the room's actor-info messages announce it.
 */
public class ProgramRoomHolder {

    private static ProgramRoomHolder instance;

    private UserInfo actorInfo;

    public static synchronized ProgramRoomHolder getInstance() {
        if (instance == null) {
            instance = new ProgramRoomHolder();
        }
        return instance;
    }

    public void setActorInfo(UserInfo actorInfo) {
        this.actorInfo = actorInfo;
    }
}
