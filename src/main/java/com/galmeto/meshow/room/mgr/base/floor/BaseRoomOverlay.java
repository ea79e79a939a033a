package com.galmeto.meshow.room.mgr.base.floor;

import android.view.View;

import com.galmeto.meshow.room.mgr.base.floor.panel.OverlayPanel;
import com.galmeto.meshow.room.overlay.RoomStateListener2;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;

/**
 * A room overlay whose panel (an OverlayPanel, made by the subclass) is bound to the anchor view
 * with the listener given.
 */
public abstract class BaseRoomOverlay extends ToolbarPresenter<OverlayPanel> {

    public BaseRoomOverlay(View anchor, RoomStateListener2 listener) {
        super(anchor, listener);
    }

    @Override
    protected abstract OverlayPanel createPanel();
}
