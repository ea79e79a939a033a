/*
 * Pair of callbacks for when a room panel shows or hides.
 */
package com.galmeto.meshow.room.overlay;

public interface RoomPanelListener {
    void onShow();
    void onHide();
}
