package com.galmeto.meshow.room.overlay;

/**
 * Timing callbacks: onStart when timing begins, then onTick with the current second. A game board
 * that the user plays for a price also tells its price (onPrice) and a tap on its recharge entry
 * (onRecharge).
 */
public interface RoomTimeListener {
    void onStart();

    void onTick(long currentSecond);

    void onPrice(long price);

    void onRecharge();
}
