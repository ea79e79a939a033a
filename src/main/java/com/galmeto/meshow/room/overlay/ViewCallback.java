package com.galmeto.meshow.room.overlay;

/**
 * Room player control plus a close callback, and the taps and questions of a landscape room's chat
 * bar: whether chat may be sent or is enabled, the input, the gift, recharge and more buttons, and
 * the bar shown, hidden, reset or its visibility changed.
 */
public interface ViewCallback extends RoomPlayerControl {
    public void onClose();

    void onHide();

    boolean canSendChat();

    void onMoreClick();

    void onReset();

    void onVisibilityChanged(boolean show);

    boolean isChatEnabled();

    void onRechargeClick();

    void onInputClick();

    void onGiftClick();

    void onShow();
}
