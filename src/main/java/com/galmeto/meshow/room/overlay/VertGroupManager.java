package com.galmeto.meshow.room.overlay;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.meshow.room.fragment2.RoomListenerDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared dispatcher that keeps room event views in lists keyed by group id.
 */
public class VertGroupManager extends RoomListenerDispatcher {

    static VertGroupManager instance;
    public static VertGroupManager getInstance() {
        if (instance == null) {
            instance = new VertGroupManager();
        }
        return instance;
    }

    public static VertGroupManager getInstanceForGroup(int group) {
        if (instance == null) {
            instance = new VertGroupManager();
        }
        // Each call overwrites groupId on the one shared instance.
        instance.groupId = group;
        return instance;
    }

    public static void initGroup(int group) {
        LogUtil.log("hsw", "fatherClass vert init group="+group);
        // Makes sure a listener list exists for the group before entering it.
        List<RoomEventView> vertListeners = getInstance().listenersByGroup.get(group);
        if (vertListeners == null) {
            vertListeners = new ArrayList<>();
            getInstance().listenersByGroup.put(group, vertListeners);
        }
        getInstance().enterGroup(group);
    }

    public static void uninitGroup(int group) {
        LogUtil.log("hsw", "fatherClass vert uninit group="+group);
        // This uses instance directly, so getInstance or initGroup must already have run.
        List<RoomEventView> vertListeners = instance.listenersByGroup.get(group);
        if (vertListeners != null) {
            boolean releaseGroup = instance.releaseGroup(group);
            // Listeners are cleared only when releaseGroup reports true, and only after
            // destroyGroup.
            if (releaseGroup) {
                instance.destroyGroup(group);
                vertListeners.clear();
            }
        }
    }
}
