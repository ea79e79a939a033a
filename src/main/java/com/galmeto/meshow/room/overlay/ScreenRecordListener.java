package com.galmeto.meshow.room.overlay;

/**
 * Told by ScreenRecordController how screen recording goes, so that the room can clear its bars
 * and quiet its gift effects while it records. The room implements the start, stop and state
 * calls; the controller's own calls hand on to them.
 */
public interface ScreenRecordListener {
    void onRecordStart();

    void onRecordStop();

    void onRecordStateChanged(boolean recording);

    /** Recording is about to start: the room clears its bars. */
    default void onRecordPrepare() {
        onRecordStart();
    }

    /** The record popup opened. */
    default void onRecordPopupShow() {
    }

    /** A capture request is pending (true) or over (false). */
    default void onScreenCaptureRequest(boolean pending) {
        onRecordStateChanged(pending);
    }
}
