package com.galmeto.meshow.room.overlay;

/**
 * Timing callbacks: onStart when timing begins, then onTick with the current second.
 */
public interface RoomTimeListener {
    void onStart();

    void onTick(long currentSecond);
}
