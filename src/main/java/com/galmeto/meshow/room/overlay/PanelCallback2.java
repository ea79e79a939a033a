package com.galmeto.meshow.room.overlay;

/**
 * Adds a showing-flag setter and a reset call to RoomStateListener2.
 */
public interface PanelCallback2 extends RoomStateListener2 {

    void setShowing(boolean showing);

    void reset();
}
