/*
 * Callback for a panel that is either accepted or closed.
 */
package com.galmeto.meshow.room.overlay;

public interface PanelCloseCallback {

    void onAccept();

    void onClose();
}
