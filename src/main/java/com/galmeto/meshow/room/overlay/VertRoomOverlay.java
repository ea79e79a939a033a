/*
 * A vertical room overlay that keeps all of BaseRoomOverlay's behaviour and only supplies a
 * RoomInfoClickPanel as its panel through createPanel.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoClickPanel;
import com.galmeto.meshow.room.mgr.base.floor.BaseRoomOverlay;
import com.galmeto.meshow.room.mgr.base.floor.panel.OverlayPanel;

public class VertRoomOverlay extends BaseRoomOverlay {

    public VertRoomOverlay(View anchor, RoomStateListener2 listener) {
        super(anchor, listener);
    }

    @Override
    protected OverlayPanel createPanel() {
        return new RoomInfoClickPanel();
    }


}
