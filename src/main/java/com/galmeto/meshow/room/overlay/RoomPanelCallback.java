package com.galmeto.meshow.room.overlay;

/**
 * Three lifecycle callbacks for a room panel (prepare, start and stop) and the taps on its header's
 * title, avatar and follow button.
 */
public interface RoomPanelCallback {
    void onPrepare();
    void onStart();
    void onStop();
    void onTitleClick();
    void onAvatarClick();
    void onFollowClick();

}
