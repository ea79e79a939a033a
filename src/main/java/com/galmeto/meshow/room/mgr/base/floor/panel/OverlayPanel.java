package com.galmeto.meshow.room.mgr.base.floor.panel;

import com.galmeto.meshow.room.UI.vert.mgr.view.PanelView;
import com.galmeto.meshow.room.overlay.PanelCallback2;

/**
 * The panel of a room overlay (BaseRoomOverlay): bound to the overlay's root with the panel
 * callback that its taps report to.
 */
public interface OverlayPanel extends PanelView<PanelCallback2> {
}
