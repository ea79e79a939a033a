package com.galmeto.meshow.room.overlay;

/**
 * Adds a showing-flag setter, a reset call and the gift, exit and more taps to RoomStateListener2.
 */
public interface PanelCallback2 extends RoomStateListener2 {

    void setShowing(boolean showing);

    void reset();

    void onGiftClick();

    void onExitClick();

    void onMoreClick();
}
