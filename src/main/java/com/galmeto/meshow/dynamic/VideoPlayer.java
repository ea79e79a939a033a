/*
 * Playback control contract: start, pause, seek and reset, position and duration as longs, and
 * state checks from ready and buffering to finished.
 */
package com.galmeto.meshow.dynamic;

public interface VideoPlayer {

    void release();

    long getCurrentPosition();

    long getDuration();

    void start();

    void pause();

    boolean isPlaying();

    boolean isPaused();

    boolean isFinished();

    boolean isBuffering();

    boolean isReady();

    void reset();

    void seekTo(long position);

}
