package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.gift.GiftQueueItem;

/**
 * Visibility, running state and enabled flag are queried separately.
 */
public interface PkPropsController {
    boolean isEnabled();

    boolean isShowing();

    void show();

    boolean isRunning();

    void setMuted(boolean muted);

    void start();

    void stop();

    void setListener(GiftQueue.Listener listener);

    void reset();

    void release();

    // What the gift panel tells its room besides; a room that acts on them overrides these.

    /** The user has no coins left: the room may offer a top-up. */
    default void showRecharge() {
    }

    /** The gift panel is to be shown again (fullScreen: over the whole room). */
    default void showGiftPanel(boolean fullScreen) {
    }

    default void onPanelHidden() {
    }

    /** A combo started over the open gift panel, whose own combo button takes it (no fade-in of the room's). */
    default void onInstantCombo() {
    }

    /** A combo ended with its result. */
    default void onComboEnd(GiftQueueItem result) {
    }
}
