package com.galmeto.meshow.room.overlay;

/**
 * Three lifecycle callbacks for a room panel: prepare, start and stop.
 */
public interface RoomPanelCallback {
    void onPrepare();
    void onStart();
    void onStop();

}
