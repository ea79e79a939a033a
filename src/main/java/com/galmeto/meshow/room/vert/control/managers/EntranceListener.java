package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.PanelCloseCallback;

/**
 * A tap on the room's entrance (an activity entry). The entrance presenter takes it as its
 * PanelCloseCallback: accepting the entrance's panel is the tap.
 */
public interface EntranceListener extends PanelCloseCallback {
    void onEntranceClick();

    @Override
    default void onAccept() {
        onEntranceClick();
    }

    /** Closing the panel needs nothing of the room. */
    @Override
    default void onClose() {
    }
}
