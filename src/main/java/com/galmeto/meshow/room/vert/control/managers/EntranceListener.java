package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.PanelCloseCallback;

/**
 * A tap on the room's entrance (an activity entry). The entrance presenter takes it as its
 * PanelCloseCallback.
 */
public interface EntranceListener extends PanelCloseCallback {
    void onEntranceClick();
}
