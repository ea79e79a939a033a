package com.galmeto.meshow.room.overlay;

/**
 * Told when a room's game layer is shown or hidden, and when its layout changes.
 */
public interface PanelCallback {
    void onShown();

    default void onHidden() {
    }

    default void onLayoutChanged() {
    }
}
