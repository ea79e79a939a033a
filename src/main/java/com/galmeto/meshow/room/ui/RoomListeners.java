package com.galmeto.meshow.room.ui;

import com.galmeto.meshow.room.overlay.RoomEventView;

/**
 * The room listener roles under the name the overlays and the push bar use: every nested role of
 * RoomEventView (SwitchListener, VisibilityListener, SeatListener, LifecycleListener,
 * ActionPanelListener, ...) is reached as RoomListeners.X, so RoomListenerDispatcher reaches the
 * views that implement them.
 */
public interface RoomListeners extends RoomEventView {
}
