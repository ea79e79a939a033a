package com.galmeto.meshow.room.roomui.secondary.group;

import com.galmeto.meshow.room.fragment2.RoomListenerDispatcher;
import com.galmeto.meshow.room.overlay.RoomEventView;

import java.util.ArrayList;
import java.util.List;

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

    /** Makes the group's listener list (once) and enters the group; detach releases it. */
    public static void attach(int group) {
        List<RoomEventView> listeners = getInstance().listenersByGroup.get(group);
        if (listeners == null) {
            listeners = new ArrayList<>();
            getInstance().listenersByGroup.put(group, listeners);
        }
        getInstance().enterGroup(group);
    }

    /** Releases one hold on the group; the last one destroys its listeners and clears the list. */
    public static void detach(int group) {
        List<RoomEventView> listeners = getInstance().listenersByGroup.get(group);
        if (listeners != null && getInstance().releaseGroup(group)) {
            getInstance().destroyGroup(group);
            listeners.clear();
        }
    }
}
