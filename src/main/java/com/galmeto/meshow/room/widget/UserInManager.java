package com.galmeto.meshow.room.widget;

import com.galmeto.meshow.room.chat.UserInMessage;

import java.util.LinkedList;

/**
 * The entrances waiting for the room's entrance banner, in the order they came. The banner asks
 * hasPending to cut a plain entrance short when others wait.
 */
public class UserInManager {

    private final LinkedList<UserInMessage> pending = new LinkedList<>();

    public void add(UserInMessage item) {
        pending.add(item);
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    /** The oldest waiting entrance, taken off the queue; null when none waits. */
    public UserInMessage poll() {
        return pending.poll();
    }

    public void clear() {
        pending.clear();
    }
}
