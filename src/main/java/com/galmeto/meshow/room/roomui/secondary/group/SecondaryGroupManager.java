package com.galmeto.meshow.room.roomui.secondary.group;

import com.galmeto.meshow.room.fragment2.RoomListenerDispatcher;

/**
 * Shared dispatcher of the secondary (type 2, horizontal) room views, kept apart from
 * VertGroupManager's so that each screen type hears only its own views.
 */
public class SecondaryGroupManager extends RoomListenerDispatcher {

    static SecondaryGroupManager instance;

    public static SecondaryGroupManager getInstance() {
        if (instance == null) {
            instance = new SecondaryGroupManager();
        }
        return instance;
    }
}
