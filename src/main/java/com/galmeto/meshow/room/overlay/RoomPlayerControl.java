package com.galmeto.meshow.room.overlay;

/**
 * Playback control contract for a room's player.
 */
public interface RoomPlayerControl {
    void start();
    void pause();
    void stop();
    void reset();
    boolean isRunning();
    boolean isReady();
    void releasePlayer();
    void refresh();
    void prepare();

    void setMuted(boolean muteAudio);
}
