package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.gift.GiftQueueItem;
import com.galmeto.meshow.room.overlay.PkPropsController;

/**
 * What the gift panel of a vertical room asks of its room. The gift panels take it as their
 * PkPropsController.
 */
public interface GiftPanelListener extends PkPropsController {
    /** Returns true when the user must sign in before sending. */
    boolean needLogin();

    /** Whether the room is on screen. */
    boolean isActive();

    void onPanelShow();

    boolean isGiftMode();

    void onBottomStateChanged(boolean shown);

    void onReconnect();

    void onChatGiftShow();

    void onGiftQueued(GiftQueueItem item);

    void onPanelHide();

    void onChatGiftHide();
}
