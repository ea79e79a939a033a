package com.galmeto.meshow.room.vert.control.managers;

/**
 * Taps on the bottom bar of a vertical room (BottomBarManager) and its first-charge entry.
 */
public interface BottomBarListener {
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
