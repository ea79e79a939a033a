package com.galmeto.meshow.room.vert.control.managers;

/**
 * A tap on the room's entrance (an activity entry).
 */
public interface EntranceListener {
    void onEntranceClick();
}
