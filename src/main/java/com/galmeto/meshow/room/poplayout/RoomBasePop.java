/*
 * Abstract room popup base with no content view, acting as both an EventManager listener and a
 * RoomEventView lifecycle listener.
 */
package com.galmeto.meshow.room.poplayout;

import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.meshow.room.overlay.RoomEventView;

public abstract class RoomBasePop extends BasePopup implements EventManager.Listener, RoomEventView.LifecycleListener {

    @Override
    public void onPause() {
        throw null;
    }

    @Override
    public void onResume() {
        throw null;
    }

    protected RoomBasePop() {
        super(null);
    }
}
