package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's playback callback.
 */
public interface SVGACallback {
    /** Playback paused; most callers have nothing to do then. */
    default void onPause() {
    }

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
