package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.GiftQueue;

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
}
