/*
 * Room menu holder whose panel is a GuardExitPanel built by createPanel. It changes only back
 * handling; room changes and every other call go to RoomVisitRecorder.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardExitPanel;
import com.galmeto.meshow.room.fragment2.VertRoomFragment;

public class RoomMenuPopupHolder extends RoomVisitRecorder<GuardExitPanel> {

    public RoomMenuPopupHolder(RoomStateController listener, Context context, View panelHosts, VertRoomFragment.RoomToolbarActions roomEvent) {
        super(listener, context, panelHosts, roomEvent);
    }

    @Override
    public void onNewRoom(LiveRoomInfo room) {
        super.onNewRoom(room);
    }

    @Override
    public boolean handleBack(boolean exit) {
        // On exit the result comes only from content.hideGuide and the superclass handler is
        // skipped; otherwise the superclass decides.
        if (exit) {
            return content.hideGuide();
        } else {
            return super.handleBack(false);
        }
    }

    @Override
    protected GuardExitPanel createPanel() {
        return new GuardExitPanel();
    }
}
