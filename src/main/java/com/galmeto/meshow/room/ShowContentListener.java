package com.galmeto.meshow.room;

/**
 * Told when the H5 game of the room asks for the room's content to show again (RoomH5GameLayout).
 */
public interface ShowContentListener {
    void onShowContent();
}
