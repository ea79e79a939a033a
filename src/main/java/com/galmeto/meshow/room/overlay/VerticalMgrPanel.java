/*
 * Room menu popup holder whose panel is a GuardExitPanel, with the guard button hidden as soon as
 * the holder is built.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardExitPanel;
import com.galmeto.meshow.room.fragment2.VertRoomFragment;

public class VerticalMgrPanel extends RoomMenuPopupHolder {

    public VerticalMgrPanel(RoomStateController stateController, Context context, View rootView, VertRoomFragment.RoomToolbarActions listener) {
        super(stateController,context, rootView, listener);
        // The cast assumes content came from createPanel below, which always returns a
        // GuardExitPanel.
        if(content != null){
            ((GuardExitPanel)content).hideGuardButton();
        }
    }

    @Override
    protected GuardExitPanel createPanel() {
        // Returns a new panel on each call.
        return new GuardExitPanel();
    }
}
