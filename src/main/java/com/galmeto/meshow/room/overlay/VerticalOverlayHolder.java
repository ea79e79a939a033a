/*
 * Vertical-room overlay that builds a ClickablePanel as its content and otherwise follows
 * RoomVisitRecorder. On back, when the caller says not to go back, the panel is asked to hide its
 * guide; otherwise the base class decides.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.UI.vert.mgr.view.ClickablePanel;

public class VerticalOverlayHolder extends RoomVisitRecorder<ClickablePanel> {

    public VerticalOverlayHolder(RoomStateController room, Context context, View rootView, RoomStateListener2 lifecycleListener) {
        super(room, context, rootView, lifecycleListener);
    }

    @Override
    public boolean handleBack(boolean shouldNotBack) {
        if (shouldNotBack) {
            // The panel's answer is returned as it is, so the base handler is skipped even when no
            // guide was hidden.
            return content.hideGuide();
        }
        return super.handleBack(shouldNotBack);
    }

    @Override
    protected ClickablePanel createPanel() {
        return new ClickablePanel();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
    }
}
