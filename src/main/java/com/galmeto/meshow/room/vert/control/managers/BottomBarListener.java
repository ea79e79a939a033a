package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.overlay.RoomPlayerControl;

/**
 * Taps on the bottom bar of a vertical room (BottomBarManager) and its first-charge entry. The bar
 * (a BottomLineManager) asks and tells it as its RoomPlayerControl.
 */
public interface BottomBarListener extends RoomPlayerControl {
    void onShareClick();

    void onGiftClick();

    void onFirstChargeShow();

    void onFirstChargeHide();

    boolean onImClick();

    boolean canOpenMessage();

    void onMessageClick();

    void onMenuClick();

    void onPreGiftClick(boolean firstCharge);

    void onMoreClick();
}
