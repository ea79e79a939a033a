package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when a follow changes.
 */
public class FollowNotifier {

    public interface Listener {
        /** free: whether the followed room is free to enter; roomId: its room. */
        void onFollowChanged(boolean free, long roomId);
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

    public static synchronized void notifyFollowChanged(boolean free, long roomId) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onFollowChanged(free, roomId);
        }
    }
}
