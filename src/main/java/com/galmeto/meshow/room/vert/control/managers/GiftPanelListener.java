package com.galmeto.meshow.room.vert.control.managers;

import com.galmeto.meshow.room.gift.GiftQueueItem;
import com.galmeto.meshow.room.overlay.PkPropsController;

/**
 * What the gift panel of a vertical room asks of its room, under the room's names. The gift panels
 * take it as their PkPropsController: each of that controller's calls is answered here by the
 * room's method of the same role.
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

    @Override
    default boolean isEnabled() {
        return needLogin();
    }

    @Override
    default boolean isShowing() {
        return isActive();
    }

    @Override
    default void show() {
        onPanelShow();
    }

    @Override
    default boolean isRunning() {
        return isGiftMode();
    }

    @Override
    default void setMuted(boolean muted) {
        onBottomStateChanged(muted);
    }

    @Override
    default void start() {
        onChatGiftShow();
    }

    @Override
    default void stop() {
        onChatGiftHide();
    }

    @Override
    default void setListener(com.galmeto.meshow.room.GiftQueue.Listener listener) {
    }

    @Override
    default void reset() {
        onReconnect();
    }

    @Override
    default void release() {
    }

    @Override
    default void onPanelHidden() {
        onPanelHide();
    }

    @Override
    default void onComboEnd(GiftQueueItem result) {
        onGiftQueued(result);
    }
}
