package com.galmeto.meshow.room.overlay;

/**
 * Playback control contract for a room's player, and the room's answers to its bottom line
 * (BottomLineManager): whether the public and the private chat may open and their opening, the
 * gift panel, the games, the share, a tap on the first-charge entry, the first-charge pop and the
 * recharge dialog.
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

    boolean canPublicChat();

    void showPublicChat();

    boolean canPrivateChat();

    void showPrivateChat();

    void showGiftPanel();

    void showGame();

    void share();

    void onFirstChargeClick(boolean firstChargeEnabled);

    void showFirstChargePop();

    void showRechargeDialog();
}
