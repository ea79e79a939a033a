package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.CommonSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * A follow or unfollow that succeeded: kept as the user's follow state (CommonSetting.isFollowing)
 * and told to the registered listeners.
 */
public class FollowNotifier {

    public interface Listener {
        /** followed: whether the user follows now the user whose room is roomId (the same id). */
        void onFollowChanged(boolean followed, long roomId);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static synchronized void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public static synchronized void notifyFollowChanged(boolean followed, long roomId) {
        CommonSetting.getInstance().setFollowing(roomId, followed);
        for (Listener l : new ArrayList<>(listeners)) {
            l.onFollowChanged(followed, roomId);
        }
    }
}
